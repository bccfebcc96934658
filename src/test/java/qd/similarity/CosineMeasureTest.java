/*
 * Checks CosineMeasure.getCosineSimilarity on parallel, partly overlapping and all-zero integer
 * vectors.
 */
package qd.similarity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CosineMeasureTest {

    @Test
    public void cosineOfVectors() {

	assertEquals(1.0, CosineMeasure.getCosineSimilarity(new int[] { 1, 2, 0 },
		new int[] { 2, 4, 0 }), 1e-9);
	// The dot product is 1 and the norms are √2 · √2 = 2, which gives 0.5.
	assertEquals(0.5, CosineMeasure.getCosineSimilarity(new int[] { 1, 1, 0 },
		new int[] { 0, 1, 1 }), 1e-9);
	// an all-zero vector gives 0 instead of dividing by zero
	assertEquals(0.0, CosineMeasure.getCosineSimilarity(new int[] { 0, 0 },
		new int[] { 1, 1 }), 0.0);
    }
}

/*
 * Checks that QDPredictor classifies a feature line with one stored model file, and that
 * QDModelLoader loads the full grid of models. Both tests read files under the data folder.
 */
package qd.model.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qd.config.StaticData;
import qd.core.QDModelLoader;

public class QDPredictorTest {

    static final String MODEL_FILE = StaticData.HOME_DIR
	    + "/qdiff-model/resampled-model/rf-iter-2-sample-9.model";

    @Test
    public void classifiesFeatureLineAsLabel() {

	// a training row of a query that finds its target file first: label "2", class index 0
	String goodQuery = "-1\t1.92 2.1972 0.5545 4.5879 5.247 0.8789 -0.0913 0 0 0.1825 0.8109 4.2616 15.5084 3.1017 4.8322 0.1829 0.9145 0.9145 1.6427 2.1972";
	QDPredictor predictor = new QDPredictor(MODEL_FILE, goodQuery);

	assertEquals(2.0, predictor.getPrediction(goodQuery), 0.0);
	// The assertion expects a line that cannot be read as numbers to give -1.0 rather than throw.
	assertEquals(-1.0, predictor.getPrediction("-1\tnot-a-number"), 0.0);
    }

    @Test
    public void loadsOneModelPerIterationAndSample() {

	QDModelLoader.loadRFModels();

	// 2 × 9 = 18 entries. The map is static, so loads by other tests reuse the same keys and the
	// size does not change.
	assertEquals(StaticData.ITERATION_COUNT * StaticData.SAMPLE_COUNT,
		QDModelLoader.rfModelMap.size());
	assertTrue(QDModelLoader.rfModelMap.get("2-9") != null);
    }
}

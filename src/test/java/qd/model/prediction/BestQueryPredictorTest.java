/*
 * Exercises BestQueryPredictor on candidate queries for one bug, using the class-level index and
 * corpus under the data folder for REPO. It also tests the choice rule on hand-built vote lists
 * that skip the models.
 */
package qd.model.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import qd.config.StaticData;
import qd.core.EntropyCalc;

public class BestQueryPredictorTest {

    static final String REPO = "eclipse.jdt.debug";

    static BestQueryPredictor classLevelPredictor() {

	HashMap<String, String> candidateMap = new HashMap<String, String>();
	candidateMap.put("mpf", "5653 Debugger uncaught exception breakpoint set debug suspend filters exception uncaught changed list error");
	candidateMap.put("base", "5653 Debugger uncaught exception");
	// The test expects this candidate to get no feature line.
	candidateMap.put("absent", "5653 Debugger ters");
	EntropyCalc entCalc = new EntropyCalc(REPO, StaticData.HOME_DIR
		+ "/lucene/index-class/" + REPO, StaticData.HOME_DIR
		+ "/corpus/norm-class/" + REPO);
	return new BestQueryPredictor(REPO, 5653, candidateMap, entCalc);
    }

    @Test
    public void collectsFeatureLinesOfKnownCandidates() {

	HashMap<String, String> candidateQDMap = classLevelPredictor()
		.getQDMetrics();

	assertEquals(2, candidateQDMap.size());
	assertFalse(candidateQDMap.containsKey("absent"));
	String[] items = candidateQDMap.get("base").split("\t");
	// The line holds 21 fields, a leading "-1" and then the twenty metrics, the same layout as the
	// feature line in QDPredictorTest.
	assertEquals(21, items.length);
	assertEquals("-1", items[0]);
    }

    @Test
    public void picksOneOfTheCandidates() {

	BestQueryPredictor bqPredictor = classLevelPredictor();

	// The result is a candidate's query text, not its key.
	assertTrue(bqPredictor.candidateMap.containsValue(bqPredictor
		.getBestQuery()));
    }

    @Test
    public void countsOnlyHighVotes() {

	// entCalc is null and the candidates are put into the package-visible map directly, because
	// determineBestQuery works only on the given predictions.
	BestQueryPredictor bqPredictor = new BestQueryPredictor(REPO, 1,
		new HashMap<String, String>(), null);
	bqPredictor.candidateMap.put("a", "1 first");
	bqPredictor.candidateMap.put("b", "1 second");

	// Values of 2.0 give a one vote and b two, so b's query wins. In the second list no value is
	// 2.0, and the expected result is null.
	assertEquals("1 second", bqPredictor.determineBestQuery(votes(
		new double[] { 2.0, -1.0 }, new double[] { 0.0, 2.0 },
		new double[] { 1.0, 2.0 })));
	// a failed prediction (-1.0) is no vote, so no candidate wins
	assertNull(bqPredictor.determineBestQuery(votes(
		new double[] { -1.0, 1.0 }, new double[] { 0.0, -1.0 })));
    }

    // one prediction map per model: the first value for "a", the second for "b"
    static ArrayList<HashMap<String, Double>> votes(double[]... models) {

	// Map.of gives an immutable map that rejects nulls, so each one is copied into a HashMap.
	ArrayList<HashMap<String, Double>> masterPredictionMap = new ArrayList<>();
	for (double[] model : models)
	    masterPredictionMap.add(new HashMap<String, Double>(
		    Map.of("a", model[0], "b", model[1])));
	return masterPredictionMap;
    }
}

/*
 * Chooses the best of several candidate search queries for one bug by majority voting across an
 * ensemble of random-forest models. getQDMetrics turns each candidate into a numeric feature line.
 * getBestQuery starts one QDPredictor thread per (iteration, sample) model over those lines and
 * waits for all of them. determineBestQuery then counts, per candidate, how many models predicted
 * the high-quality class, and returns the query text of the candidate with the most such votes.
 * The feature map is built once and handed to every predictor thread, and those threads only read
 * it.
 */
package qd.model.prediction;

import java.util.ArrayList;
import java.util.HashMap;

import qd.config.StaticData;
import qd.core.EntropyCalc;
import qd.core.QDMetricsCollector;
import qd.core.QDModelLoader;

import weka.classifiers.trees.RandomForest;

public class BestQueryPredictor {

    String repoName;
    int bugID;
    HashMap<String, String> candidateMap;
    EntropyCalc entCalc = null;
    /**
     * Only this value is counted when choosing the winner; it is compared with the class label that
     * each QDPredictor returns.
     */
    double HIGH_QUALITY_CODE = 2.0;
    double MED_QUALITY_CODE = 1.0;
    double LOW_QUALITY_CODE = 0.0;

    public BestQueryPredictor(String repoName, int bugID,
	    HashMap<String, String> candidateMap, EntropyCalc entCalc) {

	this.repoName = repoName;
	this.bugID = bugID;
	this.candidateMap = candidateMap;
	this.entCalc = entCalc;
    }

    /**
     * Candidates whose collected metrics have no entry for bugID are left out, so they get no
     * model votes and score zero later. The "-1" prefix becomes the first whitespace-separated
     * number of the line, which QDPredictor places in its ID attribute.
     */
    public HashMap<String, String> getQDMetrics() {

	HashMap<String, String> candidateQDMap = new HashMap<String, String>();

	// collect the QD metrics of each candidate query for this bug

	for (String key : candidateMap.keySet()) {

	    String searchQuery = candidateMap.get(key);
	    QDMetricsCollector qdmcoll = new QDMetricsCollector(repoName,
		    searchQuery, false, true, entCalc.indexFolder,
		    entCalc.corpusFolder, entCalc);

	    HashMap<Integer, String> qdiffMap = qdmcoll.collectQDMetrics();

	    if (qdiffMap.containsKey(bugID)) {

		String featureEntry = "-1\t" + qdiffMap.get(bugID);
		candidateQDMap.put(key, featureEntry);
	    }
	}

	return candidateQDMap;
    }

    public String getBestQuery() {

	HashMap<String, String> candidateQDMap = getQDMetrics();

	ArrayList<Thread> tcoll = new ArrayList<>();
	ArrayList<QDPredictor> qdcoll = new ArrayList<>();

	// One predictor and one thread per model file, all running at once: with ITERATION_COUNT 2 and
	// SAMPLE_COUNT 10, for example, 20 threads are started.
	for (int iteration = 1; iteration <= StaticData.ITERATION_COUNT; iteration++) {

	    for (int sample = 1; sample <= StaticData.SAMPLE_COUNT; sample++) {

		String modelFile = StaticData.HOME_DIR
			+ "/qdiff-model/resampled-model/" + "rf-iter-"
			+ iteration + "-sample-" + sample + ".model";

		// Cache key for the same model as modelFile; iteration 2, sample 9 gives "2-9" next to
		// rf-iter-2-sample-9.model.
		String modelKey = iteration + "-" + sample;

		// check if model is already present in memory. If yes, then
		// pass it to classifier
		QDPredictor predictor = null;

		// A cached forest skips the disk. Otherwise the QDPredictor constructor reads the model
		// file here on the calling thread, before its thread starts, so these loads happen one
		// after another.
		if (!QDModelLoader.rfModelMap.isEmpty()
			&& QDModelLoader.rfModelMap.containsKey(modelKey)) {
		    RandomForest rfClassifier = QDModelLoader.rfModelMap
			    .get(modelKey);
		    predictor = new QDPredictor(modelFile, candidateQDMap,
			    rfClassifier);

		} else
		    predictor = new QDPredictor(modelFile, candidateQDMap);

		Thread t = new Thread(predictor);
		tcoll.add(t);
		qdcoll.add(predictor);
		t.start();
	    }
	}

	// wait for all the threads to terminate
	int dead = 0;

	// Polls isAlive without sleeping until every thread has finished. Once isAlive has returned
	// false for a thread, its writes to predictionMap are visible here, so the maps read below are
	// complete.
	do {
	    dead = 0;

	    for (Thread t : tcoll) {

		if (!t.isAlive())
		    dead++;
	    }

	} while (dead != tcoll.size());

	ArrayList<HashMap<String, Double>> masterPredictionMap = new ArrayList<>();

	for (QDPredictor qdPredictor : qdcoll) {

	    // Entries whose prediction failed carry -1.0, which never counts as a high vote.
	    HashMap<String, Double> tempPrediction = qdPredictor
		    .getPredictedMap();
	    masterPredictionMap.add(tempPrediction);

	}

	return determineBestQuery(masterPredictionMap);
    }

    /**
     * Builds, for each candidate key, a tally of predicted class to number of models, then picks
     * the candidate with the largest count of HIGH_QUALITY_CODE. For example, with 20 models, if
     * "mp" is predicted 2.0 twelve times and "mpf" nine times, "mp" is returned.
     */
    protected String determineBestQuery(
	    ArrayList<HashMap<String, Double>> masterPredictionMap) {

	// for each candidate query, record the counts of classes assigned to
	// them

	HashMap<String, HashMap<Double, Integer>> bordaMap = new HashMap<String, HashMap<Double, Integer>>();

	for (HashMap<String, Double> predictionMap : masterPredictionMap) {

	    for (String key : predictionMap.keySet()) {

		double predictedClass = predictionMap.get(key);
		if (bordaMap.containsKey(key)) {

		    HashMap<Double, Integer> temp = bordaMap.get(key);
		    if (temp.containsKey(predictedClass)) {
			int updatedCount = temp.get(predictedClass) + 1;
			temp.put(predictedClass, updatedCount);
		    } else
			temp.put(predictedClass, 1);

		    bordaMap.put(key, temp);
		} else {

		    HashMap<Double, Integer> temp = new HashMap<Double, Integer>();
		    temp.put(predictedClass, 1);
		    bordaMap.put(key, temp);
		}
	    }
	}

	String maxCandidateKey = new String();
	int maxOccCount = 0;

	for (String candidateKey : candidateMap.keySet()) {

	    // Candidates dropped in getQDMetrics have no tally, so temp is null here and
	    // getHighPredictedCount returns 0.
	    HashMap<Double, Integer> temp = bordaMap.get(candidateKey);
	    int highCount = getHighPredictedCount(temp);

	    // The comparison is strict, so on a tie the candidate the HashMap iteration reaches first
	    // is kept. If no candidate gets any high vote, the key stays empty and the lookup returns
	    // whatever candidateMap maps the empty string to, or null if there is no such key.
	    if (highCount > maxOccCount) {

		maxOccCount = highCount;
		maxCandidateKey = candidateKey;
	    }
	}

	return candidateMap.get(maxCandidateKey);
    }

    protected int getHighPredictedCount(HashMap<Double, Integer> classPredMap) {

	// Classes are looked up as boxed Double keys, so only a prediction exactly equal to 2.0
	// counts.
	if (classPredMap != null && classPredMap.containsKey(HIGH_QUALITY_CODE))
	    return classPredMap.get(HIGH_QUALITY_CODE);

	return 0;
    }

    /**
     * Same flow as the test driver, but with seven candidates and method-level index and corpus
     * folders. It does not preload the model cache, so predictors read their model files unless
     * rfModelMap was already filled.
     */
    public static void main(String[] args) {

	long start = System.currentTimeMillis();

	HashMap<String, String> candidateMap = new HashMap<String, String>();
	String repoName = "eclipse.jdt.debug";

	int bugID = 5653;
		candidateMap.put(
			"TR",
			bugID
				+ " Debugger post default Java Throwable Uncaught exception trace Eclipse breakpoint Bug DCR Debug ger catch uncaught");
		candidateMap.put(
			"PR",
			bugID
				+ " Debugger post catch Uncaught Java trace exception Exception variables VM Bug DCR Debug ger uncaught default");
		candidateMap.put(
			"TPR",
			bugID
				+ " Debugger post Uncaught Java trace exception VM variables Eclipse catch Bug DCR Debug ger uncaught default");
		candidateMap.put(
			"TRC",
			bugID
				+ " Debugger post default exception Eclipse Throwable Uncaught Java uncaught stack Bug DCR Debug ger catch");
		candidateMap.put(
			"PRC",
			bugID
				+ " view checked click debugging Add Debugger post catch exception default Bug DCR Debug ger uncaught");
		candidateMap
			.put("TPRC",
				bugID
					+ " Debugger post view exception default Uncaught Add Eclipse Java stack Bug DCR Debug ger catch uncaught");
		candidateMap.put(
			"ALL",
			bugID
				+ " Debugger post Uncaught Java exception trace Eclipse Throwable default catch Bug DCR Debug ger uncaught");

	String indexFolder = StaticData.HOME_DIR + "/lucene/index-method/"
		+ repoName;
	String corpusFolder = StaticData.HOME_DIR + "/corpus/norm-method/"
		+ repoName;
	EntropyCalc entCalc = new EntropyCalc(repoName, indexFolder,
		corpusFolder);

	BestQueryPredictor bqPredictor = new BestQueryPredictor(repoName,
		bugID, candidateMap, entCalc);
	System.out.println(bqPredictor.getBestQuery());

	long end = System.currentTimeMillis();
	System.out.println("Time spent:" + (end - start) / 1000 + " s");
    }

}

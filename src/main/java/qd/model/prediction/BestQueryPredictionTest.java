/*
 * Runs one best-query selection for a single bug report of one repository and prints the chosen
 * query text and the elapsed time. Four candidate queries, keyed by short labels and each starting
 * with the bug ID, are scored against class-level index and corpus folders. The forest models are
 * loaded into the shared cache first, so predictors whose keys are present reuse a cached forest
 * instead of reading their model file.
 */
package qd.model.prediction;

import java.util.HashMap;

import qd.config.StaticData;
import qd.core.EntropyCalc;
import qd.core.QDModelLoader;

// Iterate through all candidates
// Collect QD metrics
// Get predictions
// List down predictions
// Take top prediction

public class BestQueryPredictionTest {
    
    public static void main(String[] args) {
	
	long start = System.currentTimeMillis();
	
	HashMap<String, String> candidateMap = new HashMap<String, String>();
	String repoName = "eclipse.jdt.debug";
	
	if (QDModelLoader.rfModelMap.isEmpty())
	    QDModelLoader.loadRFModels();
	
	int bugID = 5653;
	candidateMap.put("mpf", "5653 Debugger uncaught exception breakpoint set debug suspend filters exception uncaught changed list error");
	candidateMap.put("mp", "5653 Debugger uncaught exception breakpoint set debug filters exception suspend changed list java error");
	candidateMap.put("f", bugID + " Debugger uncaught exception debug options ters exception reference stream data filters suspend type");
	candidateMap.put("base", bugID + " Debugger uncaught exception");
	
	String indexFolder = StaticData.HOME_DIR + "/lucene/index-class/" + repoName;
	String corpusFolder = StaticData.HOME_DIR + "/corpus/norm-class/" + repoName;
	EntropyCalc entCalc = new EntropyCalc(repoName, indexFolder, corpusFolder);
	
	BestQueryPredictor bqPredictor = new BestQueryPredictor(repoName,
		bugID, candidateMap, entCalc);
	System.out.println(bqPredictor.getBestQuery());
	
	long end = System.currentTimeMillis();
	// Integer division truncates to whole seconds, so a run of 1999 ms prints 1 s.
	System.out.println("Time spent:" + (end - start) / 1000 + " s"); 
	
    }

}

/*
 * Deserialises Weka random forest models from numbered files under the data folder into one static
 * map, one model per iteration and sample, so every user shares the loaded copies.
 */
package qd.core;

import java.util.HashMap;

import qd.config.StaticData;

import weka.classifiers.trees.RandomForest;
import weka.core.SerializationHelper;

/**
 * Keeps the random forest models in memory, keyed "iteration-sample" as BestQueryPredictor looks
 * them up.
 */
public class QDModelLoader {

    public static HashMap<String, RandomForest> rfModelMap = new HashMap<String, RandomForest>();

    public static void loadRFModels() {

	for (int iteration = 1; iteration <= StaticData.ITERATION_COUNT; iteration++) {

	    for (int sample = 1; sample <= StaticData.SAMPLE_COUNT; sample++) {

		String modelFile = StaticData.HOME_DIR
			+ "/qdiff-model/resampled-model/" + "rf-iter-"
			+ iteration + "-sample-" + sample + ".model";

		try {

		    RandomForest model = (RandomForest) SerializationHelper
			    .read(modelFile);
		    // Keys run from "1-1" to "2-9", and a repeat call replaces the entries with fresh
		    // reads.
		    rfModelMap.put(iteration + "-" + sample, model);

		} catch (Exception exc) {
		    // A missing or unreadable file is printed and skipped. Its key stays absent and the
		    // remaining files still load.
		    exc.printStackTrace();
		}
	    }
	}
    }
}

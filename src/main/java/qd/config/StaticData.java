/*
 * Holds static settings that QDModelLoader reads to build model file paths and its loop bounds.
 */
package qd.config;

/**
 * Settings shared by the predictors: the data folder and how many models there are.
 */
public class StaticData {

    // the project's data folder, relative to the project root where the programs run
    public static String HOME_DIR = "data";

    // one random forest model per iteration and sample
    public static int ITERATION_COUNT = 2;
    /**
     * With these values QDModelLoader loads 2 × 9 = 18 models.
     */
    public static int SAMPLE_COUNT = 9;
}

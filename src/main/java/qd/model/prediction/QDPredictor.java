/*
 * Wraps one Weka random-forest model and classifies whitespace-separated feature lines into the
 * quality labels 2, 1 or 0. Each instance either reads the serialized model from a file or
 * receives an already loaded forest, and every constructor builds the attribute header the model
 * is applied with. When run as a thread, it classifies every entry of a key-to-features map and
 * stores the results, which getPredictedMap hands back after the thread ends. The single-line
 * constructor serves direct calls to getPrediction.
 */
package qd.model.prediction;

import java.util.HashMap;

import qd.config.StaticData;

import weka.classifiers.trees.RandomForest;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SerializationHelper;

public class QDPredictor implements Runnable {

    String modelFile;
    String featureEntry;
    HashMap<String, String> featureEntryMap;
    RandomForest rfClassifier = null;
    /**
     * An empty header with no rows; it only supplies attribute types and the class index to each
     * classified instance.
     */
    Instances metaDataset;
    /**
     * Stays null with the single-entry constructor; the map constructors start it empty and run
     * replaces it.
     */
    HashMap<String, Double> predictionMap;

    /**
     * Leaves featureEntryMap and predictionMap null, so only getPrediction applies to an object
     * built this way.
     */
    public QDPredictor(String modelFile, String featureEntry) {

	this.modelFile = modelFile;
	this.featureEntry = featureEntry;
	this.rfClassifier = loadModel();
	this.metaDataset = getModelAttributes();
    }

    public QDPredictor(String modelFile,
	    HashMap<String, String> featureEntryMap) {

	this.modelFile = modelFile;
	this.featureEntryMap = featureEntryMap;
	this.rfClassifier = loadModel();
	this.metaDataset = getModelAttributes();
	this.predictionMap = new HashMap<String, Double>();
    }

    public QDPredictor(String modelFile,
	    HashMap<String, String> featureEntryMap,
	    RandomForest rfClassifier) {

	this.modelFile = modelFile;
	this.featureEntryMap = featureEntryMap;
	this.rfClassifier = rfClassifier;
	this.metaDataset = getModelAttributes();
	this.predictionMap = new HashMap<String, Double>();
    }

    /**
     * On any read or cast failure, the stack trace is printed and null is returned. Each later
     * getPrediction call then hits the null forest, catches the exception and yields -1.0.
     */
    protected RandomForest loadModel() {

	RandomForest model = null;

	try {

	    model = (RandomForest) SerializationHelper.read(modelFile);

	} catch (Exception exc) {
	    exc.printStackTrace();
	}
	return model;
    }

    protected Instances getModelAttributes() {

	// Values are matched to attributes by position, not by name, so ID, the 20 metrics and then
	// the class must stay in this order. The capacity 21 is only an initial size.
	FastVector attributeList = new FastVector(21);
	Attribute entryID = new Attribute("ID");
	attributeList.addElement(entryID);

	Attribute avgIDF = new Attribute("avgIDF");
	attributeList.addElement(avgIDF);
	Attribute maxIDF = new Attribute("maxIDF");
	attributeList.addElement(maxIDF);
	Attribute stdIDF = new Attribute("stdIDF");
	attributeList.addElement(stdIDF);

	Attribute avgICTF = new Attribute("avgICTF");
	attributeList.addElement(avgICTF);
	Attribute maxICTF = new Attribute("maxICTF");
	attributeList.addElement(maxICTF);
	Attribute stdICTF = new Attribute("stdICTF");
	attributeList.addElement(stdICTF);

	Attribute avgEntropy = new Attribute("avgEntropy");
	attributeList.addElement(avgEntropy);
	Attribute maxEntropy = new Attribute("maxEntropy");
	attributeList.addElement(maxEntropy);
	Attribute medianEntropy = new Attribute("medianEntropy");
	attributeList.addElement(medianEntropy);
	Attribute stdEntropy = new Attribute("stdEntropy");
	attributeList.addElement(stdEntropy);

	Attribute QS = new Attribute("QS");
	attributeList.addElement(QS);
	Attribute SCS = new Attribute("SCS");
	attributeList.addElement(SCS);
	Attribute sumSCQ = new Attribute("sumSCQ");
	attributeList.addElement(sumSCQ);
	Attribute avgSCQ = new Attribute("avgSCQ");
	attributeList.addElement(avgSCQ);
	Attribute maxSCQ = new Attribute("maxSCQ");
	attributeList.addElement(maxSCQ);
	Attribute avgVAR = new Attribute("avgVAR");
	attributeList.addElement(avgVAR);
	Attribute sumVAR = new Attribute("sumVAR");
	attributeList.addElement(sumVAR);
	Attribute maxVAR = new Attribute("maxVAR");
	attributeList.addElement(maxVAR);

	Attribute avgPMI = new Attribute("avgPMI");
	attributeList.addElement(avgPMI);
	Attribute maxPMI = new Attribute("maxPMI");
	attributeList.addElement(maxPMI);

	// classifyInstance returns an index into this list; getPrediction turns it back into the label.
	FastVector fvClassVal = new FastVector(3);
	fvClassVal.addElement("2");
	fvClassVal.addElement("1");
	fvClassVal.addElement("0");
	Attribute Class = new Attribute("classlabel", fvClassVal);
	attributeList.addElement(Class);

	Instances dataset = new Instances("Testing", attributeList, 0);

	// Assign class attribute on an instances dataset
	dataset.setClass(Class);

	return dataset;

    }

    protected double getPrediction(String featureEntry) {

	double prediction = -1.0;

	try {

	    // Splitting on \\s+ accepts both the tab-separated lines from BestQueryPredictor and the
	    // space after the leading token in main. Any token that is not a number throws, and the
	    // result stays -1.0.
	    String[] items = featureEntry.split("\\s+");
	    double[] attributeValues = new double[items.length];

	    for (int index = 0; index < items.length; index++) {

		double attValue = Double.parseDouble(items[index]);
		attributeValues[index] = attValue;
	    }

	    // The parsed numbers fill attributes in order: the first (-1 from BestQueryPredictor) is
	    // the ID and the rest are the metrics. setDataset attaches the header so the forest knows
	    // each attribute's type and where the class slot is.
	    Instance instance = new Instance(0.0, attributeValues);
	    instance.setDataset(metaDataset);
	    int classIndex = (int) rfClassifier.classifyInstance(instance);
	    // The class value comes back as an index into the nominal labels, so index 0 gives "2" and
	    // then 2.0, and index 2 gives "0" and then 0.0.
	    prediction = Double.parseDouble(metaDataset.classAttribute()
		    .value(classIndex));

	    return prediction;

	} catch (Exception exc) {
	    exc.printStackTrace();
	}

	return prediction;
    }

    /**
     * Classifies each candidate in turn on the current thread; candidates that fail map to -1.0.
     */
    protected HashMap<String, Double> getPredictionMap() {

	HashMap<String, Double> predictionMap = new HashMap<String, Double>();

	for (String key : featureEntryMap.keySet()) {

	    String featureEntry = featureEntryMap.get(key);
	    double prediction = getPrediction(featureEntry);
	    predictionMap.put(key, prediction);
	}

	return predictionMap;
    }

    /**
     * Returns the map last assigned by run, so it is complete only after the thread has finished;
     * before that it is the empty map from the constructor.
     */
    public HashMap<String, Double> getPredictedMap() {

	return this.predictionMap;
    }

    /**
     * Classifies one fixed feature line with a single model read from disk, then prints the label,
     * or -1.0 on failure.
     */
    public static void main(String[] args) {

	String featureEntry = "1 0.41937478862786226\t0.8112688825760247\t0.2775399667831816\t0.024890379752464525\t0.1111111111111111\t0.040245495572797704\t-0.40293837899782364\t0.0\t-0.34112351490543696\t0.27475729535071275\t0.3191906005221932\t4918.701727477669\t14.596166487888825\t2.085166641126975\t3.185490402381222\t2.7700263394588407\t19.390184376211888\t13.250415167968427\t1.681357092527984\t13.097485468859604";

	String modelFile = StaticData.HOME_DIR
		+ "/qdiff-model/resampled-model/rf-iter-2-sample-9.model";

	QDPredictor qp = new QDPredictor(modelFile, featureEntry);

	System.out.println(qp.getPrediction(featureEntry));

    }

    @Override
    public void run() {

	// Assigns a fresh map instead of filling the constructor's one, so a reader sees either the
	// empty map or the complete one.
	predictionMap = getPredictionMap();
    }
}

/*
 * Turns one query into a tab-separated line of twenty statistics about its words in a Lucene
 * index, which is opened for each call and closed after it. collectQDMetrics analyses the query
 * text with the indexer's analyzer and keeps the words that have postings. It then builds per-word
 * lists of IDF, ICTF, entropy (through the shared EntropyCalc cache), SCQ and weight spread, plus
 * scores over word pairs and matched documents. The static helpers reduce each list to a sum,
 * mean, maximum, median or standard deviation.
 */
package qd.core;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;

/**
 * Computes the twenty query difficulty metrics of one search query, whose first word is the bug
 * ID, over a repository's index, in the order of QDPredictor's header after ID.
 */
public class QDMetricsCollector {

    String searchQuery;
    String indexFolder;
    EntropyCalc entCalc;

    public QDMetricsCollector(String repoName, String searchQuery,
	    boolean firstOption, boolean secondOption, String indexFolder,
	    String corpusFolder, EntropyCalc entCalc) {

	this.searchQuery = searchQuery;
	this.indexFolder = indexFolder;
	this.entCalc = entCalc;
    }

    /**
     * Maps the bug ID to the tab-separated metrics. Query words absent from the index are skipped;
     * a query with none in the index gives an empty map.
     */
    public HashMap<Integer, String> collectQDMetrics() {

	HashMap<Integer, String> qdiffMap = new HashMap<Integer, String>();
	// The limit of 2 splits off only the bug ID: "7 Beta gamma zzz" gives "7" and "Beta gamma
	// zzz". A non-integer first word throws NumberFormatException, which the IOException handler
	// below does not catch.
	String[] parts = searchQuery.trim().split("\\s+", 2);
	int bugID = Integer.parseInt(parts[0]);

	try (IndexReader reader = DirectoryReader.open(FSDirectory
		.open(Paths.get(indexFolder)))) {

	    double docCount = reader.numDocs();
	    double collectionSize = reader
		    .getSumTotalTermFreq(CorpusIndexer.FIELD);

	    // count the query's words, as the index analyses them, that the index holds
	    HashMap<String, Integer> queryTermMap = new HashMap<String, Integer>();
	    HashMap<String, HashMap<Integer, Integer>> postingMap = new HashMap<String, HashMap<Integer, Integer>>();
	    int queryLength = 0;
	    for (String term : analyze(parts.length > 1 ? parts[1] : "")) {

		// Each distinct word's postings are fetched once, and the stored map is reused for the
		// metrics and the PMI pairs.
		if (!postingMap.containsKey(term))
		    postingMap.put(term, EntropyCalc.getDocFreqMap(reader, term));
		if (postingMap.get(term).isEmpty())
		    continue;
		// Repeats count, so "beta beta gamma" gives beta 2 and gamma 1, with queryLength 3.
		queryTermMap.put(term, queryTermMap.getOrDefault(term, 0) + 1);
		queryLength++;
	    }

	    // Returning here means every list below has at least one value, so Collections.max never
	    // sees an empty list.
	    if (queryTermMap.isEmpty())
		return qdiffMap;

	    ArrayList<Double> idfList = new ArrayList<Double>();
	    ArrayList<Double> ictfList = new ArrayList<Double>();
	    ArrayList<Double> entropyList = new ArrayList<Double>();
	    ArrayList<Double> scqList = new ArrayList<Double>();
	    ArrayList<Double> varList = new ArrayList<Double>();
	    HashSet<Integer> matchedDocs = new HashSet<Integer>();
	    double scs = 0;

	    // Each metric is a sum, mean, maximum, median or spread, so the HashMap's iteration order
	    // does not change the results.
	    for (String term : queryTermMap.keySet()) {

		HashMap<Integer, Integer> docFreqMap = postingMap.get(term);
		// df is at least 1 because words without postings were skipped, so docCount / df never
		// divides by zero.
		double df = docFreqMap.size();
		double tf = reader.totalTermFreq(new Term(CorpusIndexer.FIELD,
			term));

		idfList.add(Math.log(docCount / df));
		ictfList.add(Math.log(collectionSize / tf));
		entropyList.add(entCalc.getEntropy(term));
		// Example: beta with tf 2 in 1 of 4 documents gives (1 + ln 2) · ln 5.
		scqList.add((1 + Math.log(tf)) * Math.log(1 + docCount / df));

		ArrayList<Double> weightList = new ArrayList<Double>();
		for (int freq : docFreqMap.values())
		    weightList.add((1 + Math.log(freq))
			    * Math.log(1 + docCount / df));
		// A word that occurs in one document has one weight, so its spread is 0.
		varList.add(getStd(weightList));

		double queryProb = queryTermMap.get(term) / (double) queryLength;
		// Adds the query share times log2 of the query share over the collection share. Example:
		// beta and gamma each 0.5, both with tf 2 of 9, give 0.5·log2(2.25) each, log2(2.25) in
		// total.
		scs += queryProb * Math.log(queryProb / (tf / collectionSize))
			/ Math.log(2);
		matchedDocs.addAll(docFreqMap.keySet());
	    }

	    // PMI over the pairs of distinct words that occur together
	    ArrayList<Double> pmiList = new ArrayList<Double>();
	    ArrayList<String> terms = new ArrayList<String>(queryTermMap.keySet());
	    for (int i = 0; i < terms.size(); i++) {

		for (int j = i + 1; j < terms.size(); j++) {

		    HashMap<Integer, Integer> first = postingMap.get(terms.get(i));
		    HashMap<Integer, Integer> second = postingMap.get(terms.get(j));
		    HashSet<Integer> common = new HashSet<Integer>(first.keySet());
		    common.retainAll(second.keySet());
		    // PMI is ln(N·|both| / (df1·df2)). Example: gamma in documents 1 and 2 and delta in
		    // document 2 give ln(4·1 / (2·1)) = ln 2.
		    if (!common.isEmpty())
			pmiList.add(Math.log(docCount * common.size()
				/ (first.size() * (double) second.size())));
		}
	    }
	    // A one-word query, or one whose words never share a document, gets a single 0, so the
	    // average and maximum are 0.
	    if (pmiList.isEmpty())
		pmiList.add(0.0);

	    // matchedDocs is never empty here. Example: beta in document 0 and gamma in documents 1
	    // and 2 give ln(4/3).
	    double qs = Math.log(docCount / matchedDocs.size());

	    // Positions are fixed: the test reads index 0 as average IDF, 4 as maximum ICTF, 6 as
	    // average entropy, 10 as QS, 11 as SCS and 19 as maximum PMI.
	    double[] metrics = { getAvg(idfList), Collections.max(idfList),
		    getStd(idfList), getAvg(ictfList),
		    Collections.max(ictfList), getStd(ictfList),
		    getAvg(entropyList), Collections.max(entropyList),
		    getMedian(entropyList), getStd(entropyList), qs, scs,
		    getSum(scqList), getAvg(scqList), Collections.max(scqList),
		    getAvg(varList), getSum(varList), Collections.max(varList),
		    getAvg(pmiList), Collections.max(pmiList) };

	    String featureEntry = "";
	    for (double metric : metrics)
		featureEntry += (featureEntry.isEmpty() ? "" : "\t") + metric;
	    qdiffMap.put(bugID, featureEntry);

	} catch (IOException exc) {
	    // The exception is printed rather than thrown, so a failure inside the try body reaches
	    // the caller only as a missing bug ID.
	    exc.printStackTrace();
	}

	return qdiffMap;
    }

    /**
     * Gives the index's terms for the text in order, repeats included.
     */
    protected static ArrayList<String> analyze(String text) throws IOException {

	ArrayList<String> terms = new ArrayList<String>();
	try (StandardAnalyzer analyzer = new StandardAnalyzer();
		TokenStream stream = analyzer.tokenStream(CorpusIndexer.FIELD,
			text)) {

	    CharTermAttribute termAttr = stream
		    .addAttribute(CharTermAttribute.class);
	    // Lucene's TokenStream contract requires reset before incrementToken and end after the
	    // last token.
	    stream.reset();
	    while (stream.incrementToken())
		terms.add(termAttr.toString());
	    stream.end();
	}
	return terms;
    }

    protected static double getSum(ArrayList<Double> values) {

	double sum = 0;
	for (double value : values)
	    sum += value;
	return sum;
    }

    protected static double getAvg(ArrayList<Double> values) {

	// An empty list gives 0/0, but every caller here passes at least one value.
	return getSum(values) / values.size();
    }

    // population standard deviation
    protected static double getStd(ArrayList<Double> values) {

	double avg = getAvg(values);
	double squares = 0;
	for (double value : values)
	    squares += (value - avg) * (value - avg);
	return Math.sqrt(squares / values.size());
    }

    protected static double getMedian(ArrayList<Double> values) {

	// Sorting a copy leaves the caller's list in its order. An even count averages the two middle
	// values: [1, 2, 3, 4] gives 2.5.
	ArrayList<Double> sorted = new ArrayList<Double>(values);
	Collections.sort(sorted);
	int middle = sorted.size() / 2;
	if (sorted.size() % 2 == 1)
	    return sorted.get(middle);
	return (sorted.get(middle - 1) + sorted.get(middle)) / 2;
    }
}

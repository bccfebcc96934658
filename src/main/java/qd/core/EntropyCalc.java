/*
 * Computes and caches a per-term entropy from a Lucene index. The reader is opened on the first
 * uncached request and kept open for later ones. getDocFreqMap supplies each document's count of
 * the term, and getEntropy turns those counts into shares of the term's total frequency.
 */
package qd.core;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * Entropy of a term over a repository's documents: the sum, over the documents d holding t, of
 * p*log_N(p), with p = tf(t,d)/tf(t) and N the number of documents. It is 0 for a term in one
 * document and -1 for a term spread evenly over all. Computed values are kept for later queries.
 */
public class EntropyCalc {

    public String repoName;
    public String indexFolder;
    public String corpusFolder;
    IndexReader reader = null;
    /**
     * Keyed by term text, so each term is computed at most once per instance, even if the index
     * changes afterwards.
     */
    HashMap<String, Double> entropyMap = new HashMap<String, Double>();

    public EntropyCalc(String repoName, String indexFolder, String corpusFolder) {

	this.repoName = repoName;
	this.indexFolder = indexFolder;
	this.corpusFolder = corpusFolder;
    }

    public double getEntropy(String term) throws IOException {

	if (entropyMap.containsKey(term))
	    return entropyMap.get(term);

	if (reader == null)
	    reader = DirectoryReader.open(FSDirectory.open(Paths
		    .get(indexFolder)));

	HashMap<Integer, Integer> docFreqMap = getDocFreqMap(reader, term);
	// This total equals the sum of the map's values, so the shares p add up to 1. For an unknown
	// term the map is empty, the loop never runs and the entropy is 0.
	double termFreq = reader.totalTermFreq(new Term(CorpusIndexer.FIELD,
		term));

	double entropy = 0;
	for (int freq : docFreqMap.values()) {
	    double p = freq / termFreq;
	    // Example: alpha once in each of 4 documents gives p = 0.25, and each term is 0.25·ln 0.25
	    // / ln 4 = -0.25, so the sum is -1.
	    entropy += p * Math.log(p) / Math.log(reader.numDocs());
	}

	entropyMap.put(term, entropy);
	return entropy;
    }

    /**
     * Maps each document that holds the term to the term's count there; empty for an unknown term.
     */
    public static HashMap<Integer, Integer> getDocFreqMap(IndexReader reader,
	    String term) throws IOException {

	HashMap<Integer, Integer> docFreqMap = new HashMap<Integer, Integer>();
	PostingsEnum postings = MultiTerms.getTermPostingsEnum(reader,
		CorpusIndexer.FIELD, new BytesRef(term), PostingsEnum.FREQS);

	// The postings are null when the field does not hold the term, which leaves the map empty.
	if (postings != null) {
	    while (postings.nextDoc() != DocIdSetIterator.NO_MORE_DOCS)
		docFreqMap.put(postings.docID(), postings.freq());
	}
	return docFreqMap;
    }
}

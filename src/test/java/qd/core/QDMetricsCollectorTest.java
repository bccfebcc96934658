/*
 * Builds a four-file corpus in a temporary folder and indexes it with CorpusIndexer. It then
 * checks EntropyCalc and QDMetricsCollector values against numbers worked out by hand from the
 * word counts.
 */
package qd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QDMetricsCollectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void metricsFollowTheirRules() throws Exception {

	// four documents, nine words: alpha in all, beta twice in one, gamma in two, delta in one
	File corpus = folder.newFolder("corpus");
	String[] docs = { "alpha beta beta", "alpha gamma", "alpha gamma delta",
		"alpha" };
	for (int i = 0; i < docs.length; i++)
	    Files.writeString(new File(corpus, i + ".txt").toPath(), docs[i]);
	String index = folder.getRoot() + "/index";
	CorpusIndexer.main(new String[] { corpus.getPath(), index });

	EntropyCalc entCalc = new EntropyCalc("repo", index, corpus.getPath());
	// alpha once in each of 4 documents gives -1. Both of beta's occurrences are in one document,
	// which gives 0.
	assertEquals(-1.0, entCalc.getEntropy("alpha"), 1e-9);
	assertEquals(0.0, entCalc.getEntropy("beta"), 1e-9);

	// "Beta" is lowercased to beta and zzz is not indexed, so the metrics cover beta (df 1) and
	// gamma (df 2).
	String[] metrics = new QDMetricsCollector("repo", "7 Beta gamma zzz",
		false, true, index, corpus.getPath(), entCalc)
		.collectQDMetrics().get(7).split("\t");

	assertEquals(20, metrics.length);
	// The IDFs are ln(4/1) and ln(4/2).
	assertEquals((Math.log(4) + Math.log(2)) / 2,
		Double.parseDouble(metrics[0]), 1e-9); // avgIDF
	// Both words have tf 2 out of 9 words, so both ICTFs are ln(9/2).
	assertEquals(Math.log(9 / 2.0), Double.parseDouble(metrics[4]), 1e-9); // maxICTF
	// gamma splits evenly over 2 of 4 documents: 2·0.5·ln 0.5 / ln 4 = -0.5. Averaged with beta's
	// 0, this gives -0.25.
	assertEquals(-0.25, Double.parseDouble(metrics[6]), 1e-9); // avgEntropy
	assertEquals(Math.log(4 / 3.0), Double.parseDouble(metrics[10]), 1e-9); // QS
	assertEquals(Math.log(2.25) / Math.log(2),
		Double.parseDouble(metrics[11]), 1e-9); // SCS
	assertEquals(0.0, Double.parseDouble(metrics[19]), 0.0); // maxPMI, no pair together

	String[] pairMetrics = new QDMetricsCollector("repo", "7 gamma delta",
		false, true, index, corpus.getPath(), entCalc)
		.collectQDMetrics().get(7).split("\t");
	assertEquals(Math.log(4 * 1 / (2.0 * 1)),
		Double.parseDouble(pairMetrics[19]), 1e-9); // maxPMI

	// With no indexed word, the early return leaves the map empty.
	assertTrue(new QDMetricsCollector("repo", "7 zzz yyy", false, true,
		index, corpus.getPath(), entCalc).collectQDMetrics().isEmpty());
    }
}

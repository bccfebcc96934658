/*
 * Builds a Lucene index from a folder of text files, one document per file, with each file's whole
 * text analysed into a single field that EntropyCalc and QDMetricsCollector later read for term
 * counts.
 */
package qd.core;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

/**
 * Indexes each file of a corpus folder as one document: java qd.core.CorpusIndexer corpusFolder
 * indexFolder
 */
public class CorpusIndexer {

    // the text field that the metrics read
    public static final String FIELD = "contents";

    public static void main(String[] args) throws Exception {

	// QDMetricsCollector.analyze also uses StandardAnalyzer, so query words become the same terms
	// as the indexed text, for example lowercased.
	IndexWriterConfig config = new IndexWriterConfig(new StandardAnalyzer());
	// CREATE replaces any index already in the target folder, so a rerun does not add the same
	// documents twice.
	config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);

	try (IndexWriter writer = new IndexWriter(
		FSDirectory.open(Paths.get(args[1])), config)) {

	    for (File file : new File(args[0]).listFiles()) {

		Document doc = new Document();
		// Field.Store.NO keeps only the postings and counts, so the file text cannot be read back
		// from the index.
		doc.add(new TextField(FIELD, Files.readString(file.toPath()),
			Field.Store.NO));
		writer.addDocument(doc);
	    }
	}
    }
}

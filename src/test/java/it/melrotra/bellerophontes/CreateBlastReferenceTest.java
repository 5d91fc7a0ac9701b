/*
 * Runs CreateBlastReference.main with a candidate list, a GTF and the genome. It checks that only
 * the candidate genes' exons are written, with BLAST database files beside them.
 */
package it.melrotra.bellerophontes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class CreateBlastReferenceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheCandidateGenesOnlyAndFormatsThem() throws Exception {
		Map<String, String> genome = TestFiles.genome();
		File fasta = TestFiles.writeFasta(tmp.newFile("genome.fa"), genome);
		File gtf = TestFiles.write(tmp.newFile("genes.gtf"),
				TestFiles.exon("chr1", 101, 300, '+', "G1", "T1", "GENEA"),
				TestFiles.exon("chr2", 1001, 1200, '-', "G2", "T2", "GENEB"),
				TestFiles.exon("chr2", 2001, 2200, '+', "G3", "T3", "GENEC"));
		// the line that starts with a tab is no candidate
		File filterHs = TestFiles.write(tmp.newFile("FilterHS_final_result.txt"),
				"GENEA,\tG1\tchr1\t+\t101\t300\tGENEB,\tG2\tchr2\t-\t1001\t1200\t#reads:3",
				"\tGENEC,\tG3\tchr2\t+\t2001\t2200\tGENEC,\tG3\tchr2\t+\t2001\t2200\t#reads:9");
		// The output folder does not exist yet, so main has to create it.
		File out = new File(tmp.getRoot(), "virtual_reference/blast_reference.fa");

		// main, also where the fixed transcriptoma file is missing
		CreateBlastReference.main(new String[] { "-i", filterHs.getPath(), "-o", out.getPath(), "-g", gtf.getPath(),
				"-f", fasta.getPath() });

		// Headers carry the 0-based start (100 for GTF 101), pos or neg, and the gene id last. The
		// '-' gene's bases are not reverse-complemented.
		assertEquals(">T1@chr1@pos@100@300@G1\n" + TestFiles.bases(genome, "chr1", 101, 300, false) + "\n"
				+ ">T2@chr2@neg@1000@1200@G2\n" + TestFiles.bases(genome, "chr2", 1001, 1200, false) + "\n",
				TestFiles.read(out));
		// A .nsq file belongs to a formatted BLAST nucleotide database.
		assertTrue(new File(out.getPath() + ".nsq").exists());
	}
}

/*
 * Writes the test genome with its index, runs EmbossInterface.runExtractSeq on chr2 bases 101 to
 * 160 and expects a one-record FASTA of those bases.
 */
package it.melrotra;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmbossInterfaceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractSeqWritesTheRegion() throws Exception {
		Map<String, String> genome = TestFiles.genome();
		File fasta = TestFiles.writeFasta(tmp.newFile("genome.fa"), genome);
		File out = new File(tmp.getRoot(), "output.fasta");

		// The sequence selector, region and output path all go in one argument string.
		new EmbossInterface().runExtractSeq(fasta.getPath() + ":chr2 -reg \"101..160\" " + out.getPath());

		assertEquals(">chr2\n" + TestFiles.bases(genome, "chr2", 101, 160, false) + "\n", TestFiles.read(out));
	}
}

/*
 * Runs CreateTranscriptsReference.main on three exons of two genes. It compares the output lines,
 * taken as a set, with the expected headers and forward-strand bases.
 */
package it.melrotra.bellerophontes;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class CreateTranscriptsReferenceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesEveryExonOnThePlusStrandWithItsZeroBasedStart() throws Exception {
		Map<String, String> genome = TestFiles.genome();
		File fasta = TestFiles.writeFasta(tmp.newFile("genome.fa"), genome);
		// G1 has two exons in one transcript, and each exon gets its own record.
		File gtf = TestFiles.write(tmp.newFile("genes.gtf"),
				TestFiles.exon("chr1", 101, 160, '+', "G1", "T1", "GENEA"),
				TestFiles.exon("chr1", 201, 240, '+', "G1", "T1", "GENEA"),
				TestFiles.exon("chr2", 1001, 1050, '-', "G2", "T2", "GENEB"));
		File out = new File(tmp.getRoot(), "transcripts.fa");

		// The '-' exon of G2 is marked neg but keeps its forward bases, and each header start is
		// one less than the GTF start.
		CreateTranscriptsReference.main(new String[] { "-a", gtf.getPath(), "-g", fasta.getPath(), "-o", out.getPath() });

		// one header line and one sequence line per record, in no fixed gene order
		assertEquals(new HashSet<String>(Arrays.asList(
				">T1@chr1@pos@100@160@G1", TestFiles.bases(genome, "chr1", 101, 160, false),
				">T1@chr1@pos@200@240@G1", TestFiles.bases(genome, "chr1", 201, 240, false),
				">T2@chr2@neg@1000@1050@G2", TestFiles.bases(genome, "chr2", 1001, 1050, false))),
				new HashSet<String>(Arrays.asList(TestFiles.read(out).split("\n"))));
	}
}

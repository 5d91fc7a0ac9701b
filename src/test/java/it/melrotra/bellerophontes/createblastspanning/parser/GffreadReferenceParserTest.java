/*
 * Checks that GffreadReferenceParser, given tabular blast hits of reads against transcripts and
 * the GTF that maps transcripts to genes, prints one line per read whose two hits abut within the
 * read and lie on transcripts of different genes. Each line holds both transcripts, their hit
 * positions and their strands.
 */
package it.melrotra.bellerophontes.createblastspanning.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class GffreadReferenceParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsAbuttingHitsOnTranscriptsOfDifferentGenesOnly() throws Exception {
		File gtf = TestFiles.write(tmp.newFile("genes.gtf"),
				TestFiles.exon("chr1", 101, 400, '+', "G1", "T1", "GENEA"),
				TestFiles.exon("chr1", 101, 400, '+', "G1", "T1b", "GENEA"),
				TestFiles.exon("chr2", 1001, 1300, '-', "G2", "T2", "GENEB"));
		// r1 runs from T1 (a forward hit) into T2 (a reverse hit); r2 from T1 into T1b, two transcripts of one gene
		File blast = TestFiles.write(tmp.newFile("blast.m8"),
				"r1\tT1\t100.00\t40\t0\t0\t1\t40\t11\t50\t1e-15\t80.0",
				"r1\tT2\t100.00\t60\t0\t0\t41\t100\t260\t201\t1e-25\t119",
				"r2\tT1\t100.00\t40\t0\t0\t1\t40\t11\t50\t1e-15\t80.0",
				"r2\tT1b\t100.00\t60\t0\t0\t41\t100\t201\t260\t1e-25\t119");
		// main prints to System.out, so the test captures it and restores the stream in finally
		// even when main throws.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			GffreadReferenceParser.main(new String[] { blast.getPath(), gtf.getPath() });
		} finally {
			System.setOut(stdout);
		}

		// T2's hit runs from 260 down to 201, hence the minus strand; r2 prints nothing.
		assertEquals("r1\tT1\tT2\t11\t50\t260\t201\t+\t-\n", printed.toString());
	}
}

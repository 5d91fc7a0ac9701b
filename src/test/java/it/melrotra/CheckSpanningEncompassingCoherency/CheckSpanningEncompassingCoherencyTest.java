/*
 * Writes an encompassing-region file and a folder of per-pair junction files, runs
 * CheckSpanningEncompassingCoherency.main and compares what it prints with the expected
 * confirmations.
 */
package it.melrotra.CheckSpanningEncompassingCoherency;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class CheckSpanningEncompassingCoherencyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** GENEC-GENED has one junction on gene 1's region only, another on gene 2's only, and a third on both. */
	@Test
	public void confirmsOnlyJunctionsOverlappingBothGenes() throws Exception {
		File encompassing = TestFiles.write(tmp.newFile("encompassing_region.txt"), "GENEA,\tGENEB,\t#expr: 2",
				"\tchr1\t1\t120\t200", "\tchr2\t2\t480\t560", "GENEC,\tGENED,\t#expr: 2", "\tchr1\t1\t600\t700",
				"\tchr2\t2\t100\t200");
		File dir = tmp.newFolder("spanning");
		TestFiles.write(new File(dir, "GENEAgenenameseparatorGENEB_filtered_junction.txt"), "J1 2 + +",
				"\tr1\tchr1\t100\t30M0M20M\tchr2\t470\t30M0M20M", "\tr2\tchr1\t95\t35M0M15M\tchr2\t465\t35M0M15M");
		TestFiles.write(new File(dir, "GENECgenenameseparatorGENED_filtered_junction.txt"), "J1 1 + +",
				"\tr3\tchr1\t650\t30M0M20M\tchr2\t900\t30M0M20M", "J2 1 + +",
				"\tr4\tchr1\t50\t30M0M20M\tchr2\t150\t30M0M20M", "J3 1 + +", "\tr5\tchr1\t660\t30M0M20M\tchr2\t120\t30M0M20M");
		// main prints to System.out, so the stream is swapped for a buffer and restored in finally
		// even if main throws.
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(stdout, true));
		try {
			CheckSpanningEncompassingCoherency.main(new String[] { "-e", encompassing.getPath(), "-s", dir.getPath() });
		} finally {
			System.setOut(out);
		}

		// Each region row is followed by the span of the matching reads. For GENEA, r2 at 95 and
		// r1 at 100, 50 bases each, give 95-149. For GENEC only J3 (chr1 660-709, chr2 120-169)
		// lies in both regions, since J1's chr2 900 and J2's chr1 50 fall outside.
		assertEquals("GENEA\tGENEB\tConfirmed\n\tchr1\t120\t200\t95\t149\n\tchr2\t480\t560\t465\t519\n"
				+ "GENEC\tGENED\tConfirmed\n\tchr1\t600\t700\t660\t709\n\tchr2\t100\t200\t120\t169\n", stdout.toString());
	}
}

/*
 * Feeds BlastSplitExaminer.main tabular blast hits for two reads and expects one line, for the
 * read whose parts hit different genes.
 */
package it.melrotra.ExamineBlastSplitReads;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class BlastSplitExaminerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** r1 joins G1 and G2 and has a stray hit on a third transcript; r2 lies in G1 alone. */
	@Test
	public void writesTheBreakpointOfAChimericReadOnce() throws Exception {
		File blast = TestFiles.write(tmp.newFile("blast.m8"),
				"r1\tT1@G1@pos@101@400\t100.00\t30\t0\t0\t1\t30\t231\t260\t1e-10\t55.4",
				"r1\tT2@G2@pos@501@800\t100.00\t20\t0\t0\t31\t50\t51\t70\t1e-05\t40.1",
				"r1\tT3@G3@pos@101@400\t100.00\t20\t0\t0\t71\t90\t11\t30\t1e-05\t40.1",
				"r2\tT1@G1@pos@101@400\t100.00\t30\t0\t0\t1\t30\t1\t30\t1e-10\t55.4",
				"r2\tT1@G1@pos@101@400\t100.00\t30\t0\t0\t31\t60\t101\t130\t1e-10\t55.4");
		File out = new File(tmp.getRoot(), "split.txt");

		BlastSplitExaminer.main(new String[] { "-i", blast.getPath(), "-o", out.getPath() });

		// Hit positions move from transcript to genome by the start in the subject name. T1 starts
		// at 101, so hit 231-260 becomes 331-360. T2 starts at 501, so hit 51-70 becomes 551-570.
		assertEquals("G1\tT1\t331\t360\tG2\tT2\t551\t570\t48\tr1\n", TestFiles.read(out));
	}
}

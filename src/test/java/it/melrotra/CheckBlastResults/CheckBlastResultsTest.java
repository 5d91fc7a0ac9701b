/*
 * Runs CheckBlastResults.main with threshold 0.2 on a two-pair candidate file and a pipe-separated
 * blast file, then checks which pair reaches the result file and which the filtered file.
 */
package it.melrotra.CheckBlastResults;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class CheckBlastResultsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pairWithTooManyHomologousReadsIsFiltered() throws Exception {
		// Each pair header line is followed by one line per read: GENEA-GENEB has reads enc1 and
		// enc2, while GENEC-GENED has only enc3.
		File candidates = TestFiles.write(tmp.newFile("candstatout_result.txt"),
				"GENEA\tXLOC_000001\tchr1\t+\t101\t400\tGENEB\tXLOC_000002\tchr2\t+\t501\t800\t\t#reads:2",
				"Gene1\tenc1\t150\t50M\t+\t", "Gene1\tenc2\t160\t50M\t+\t",
				"Gene2\tenc1\t600\t50M\t-\t", "Gene2\tenc2\t610\t50M\t-\t",
				"GENEC\tXLOC_000003\tchr1\t-\t601\t900\tGENED\tXLOC_000004\tchr2\t-\t101\t300\t\t#reads:1",
				"Gene1\tenc3\t700\t50M\t-\t", "Gene2\tenc3\t200\t50M\t+\t");
		File blast = TestFiles.write(tmp.newFile("blastout_selected.txt"),
				"enc1|XLOC_000001|XLOC_000002|XLOC_000001|98.0",
				"enc3|XLOC_000003|XLOC_000004|XLOC_000004|96.0",
				"enc3|XLOC_000004|XLOC_000003|XLOC_000003|96.0");
		File result = new File(tmp.getRoot(), "FilterHS_final_result.txt");
		File filtered = new File(tmp.getRoot(), "filtered_by_blast.txt");

		CheckBlastResults.main(new String[] { "-b", blast.getPath(), "-e", candidates.getPath(), "-t", "0.2", "-o",
				result.getPath(), "-f", filtered.getPath() });

		// The kept pair is written with a comma after each gene name and without the empty column,
		// and the dropped pair as its two names alone.
		assertEquals("GENEA,\tXLOC_000001\tchr1\t+\t101\t400\tGENEB,\tXLOC_000002\tchr2\t+\t501\t800\t#reads:2\n",
				TestFiles.read(result));
		assertEquals("GENEC\tGENED\n", TestFiles.read(filtered));
	}
}

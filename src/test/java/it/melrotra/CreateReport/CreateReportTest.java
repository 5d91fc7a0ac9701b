/*
 * Builds a shared encompassing file and junction folder for the CreateReport tools. It then checks
 * three things: the breakpoint file of CreateReport.main, the merged read intervals of
 * getSpanningLocationFromFile, and the report with sequences of CreateNewReport.main.
 */
package it.melrotra.CreateReport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

/** GENEA-GENEB has a junction file with two reads at one breakpoint; GENEC-GENED has none but in the CreateNewReport test. */
public class CreateReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call creates the folder spanning, and TemporaryFolder fails if it already exists, so a
	 * test may call this only once.
	 */
	private File junctions() throws Exception {
		File dir = tmp.newFolder("spanning");
		TestFiles.write(new File(dir, "GENEAgenenameseparatorGENEB_filtered_junction.txt"), "J1 2 + +",
				"\tr1\tchr1\t100\t30M0M20M\tchr2\t470\t30M0M20M", "\tr2\tchr1\t95\t35M0M15M\tchr2\t465\t35M0M15M");
		return dir;
	}

	private File encompassing() throws Exception {
		return TestFiles.write(tmp.newFile("encompassing_region.txt"), "GENEA,\tGENEB,\t#expr: 2",
				"\tchr1\t1\t120\t200", "\tchr2\t2\t480\t560", "GENEC,\tGENED,\t#expr: 2", "\tchr1\t1\t600\t700",
				"\tchr2\t2\t100\t200");
	}

	@Test
	public void createReportWritesEachBreakpointOnce() throws Exception {
		File candidates = TestFiles.write(tmp.newFile("FilterHS_final_result.txt"),
				"GENEA,\tXLOC_000001\tchr1\t+\t101\t400\tGENEB,\tXLOC_000002\tchr2\t+\t501\t800\t#reads:2",
				"GENEC,\tXLOC_000003\tchr1\t-\t601\t900\tGENED,\tXLOC_000004\tchr2\t-\t101\t300\t#reads:1");
		File out = new File(tmp.getRoot(), "breakpoints.txt");

		CreateReport.main(new String[] { "-c", candidates.getPath(), "-e", encompassing().getPath(), "-s",
				junctions().getPath(), "-o", out.getPath() });

		// Both reads break at chr1 130 (100+30 and 95+35) and at chr2 500 (470+30 and 465+35), so
		// only one line is expected. GENEC-GENED has no junction file and gives no line.
		assertEquals("chr1 GENEA 130  chr2 GENEB 500\n", TestFiles.read(out));
	}

	@Test
	public void spanningLocationsKeepTheEndOfABlockHoldingAShorterOne() throws Exception {
		File junctions = TestFiles.write(tmp.newFile("junction.txt"), "J1 2 + +",
				"\tr1\tchr1\t600\t35M0M15M\tchr2\t170\t50M", "\tr2\tchr1\t610\t10M0M10M\tchr2\t175\t20M");
		CreateReport report = new CreateReport(encompassing().getPath(), tmp.getRoot().getPath(),
				tmp.newFile("candidates.txt").getPath(), new File(tmp.getRoot(), "breakpoints.txt").getPath());

		JunctionSpanningInterval junction = report.getSpanningLocationFromFile(junctions.getPath()).get(0);

		// r2's blocks, chr1 610-629 and chr2 175-194, lie inside r1's 600-649 and 170-219, so r1's
		// ends are kept.
		assertEquals("[chr1:600-649] [chr2:170-219]", junction.getIntervalListGene1() + " " + junction.getIntervalListGene2());
	}

	@Test
	public void createNewReportWritesFusionAndItsSequences() throws Exception {
		Map<String, String> genome = TestFiles.genome();
		File fasta = TestFiles.writeFasta(tmp.newFile("genome.fa"), genome);
		File out = new File(tmp.getRoot(), "report.txt");
		File junctions = junctions();
		// a junction of two '-' genes: the starts are leftmost, as on '+'
		TestFiles.write(new File(junctions, "GENECgenenameseparatorGENED_filtered_junction.txt"), "J2 2 - -",
				"\tr3\tchr1\t600\t35M0M15M\tchr2\t170\t35M0M15M", "\tr4\tchr1\t605\t30M0M20M\tchr2\t175\t30M0M20M");

		CreateNewReport.main(new String[] { "-g", fasta.getPath(), "-e", encompassing().getPath(), "-s",
				junctions.getPath(), "-o", out.getPath() });

		// The first gene runs from the leftmost read start to the breakpoint, and the second from
		// the breakpoint to the furthest read end, printed end first: GENEA 95-130 and GENEB
		// 500-520 (470+30+20). The '-' pair's sequences are reverse-complemented.
		assertEquals("GENEA\tGENEA\t+\tGENEB\tGENEB\t+\tchr1\t95\t130\tchr2\t520\t500\tspanning reads#: 2\n"
				+ TestFiles.bases(genome, "chr1", 95, 130, false) + "|" + TestFiles.bases(genome, "chr2", 500, 520, false)
				+ "\nGENEC\tGENEC\t-\tGENED\tGENED\t-\tchr1\t600\t635\tchr2\t225\t205\tspanning reads#: 2\n"
				+ TestFiles.bases(genome, "chr1", 600, 635, true) + "|" + TestFiles.bases(genome, "chr2", 205, 225, true)
				+ "\n", TestFiles.read(out));
	}
}

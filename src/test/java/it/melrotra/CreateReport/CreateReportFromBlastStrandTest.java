package it.melrotra.CreateReport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class CreateReportFromBlastStrandTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Map<String, String> genome = TestFiles.genome();

	/** Runs postProcReport on one FilterHS line and one pre_report row; returns report.txt. */
	private String postProcReport(String filterHSLine, String preReportLine) throws Exception {
		File fasta = TestFiles.writeFasta(tmp.newFile("genome.fa"), genome);
		File filterHS = TestFiles.write(tmp.newFile("FilterHS_final_result.txt"), filterHSLine);
		File preReport = TestFiles.write(tmp.newFile("pre_report.txt"), preReportLine, "x|y");
		File report = new File(tmp.getRoot(), "report.txt");

		new CreateReportFromBlast(filterHS.getPath(), null, fasta.getPath(), null, null, null)
				.postProcReport(report.getPath(), preReport.getPath(), filterHS.getPath());
		return TestFiles.read(report);
	}

	@Test
	public void postProcReportTakesAGeneWithoutStrandLikeAPlusGene() throws Exception {
		// BiojavaGFF gives "." as the strand of a gene whose transcripts' strands tie
		String report = postProcReport(
				"GENEA,\tXLOC_000001\tchr1\t.\t101\t400\tGENEB,\tXLOC_000002\tchr2\t+\t501\t800\t#reads:2",
				"GENEA\tXLOC_000001\t.\tGENEB\tXLOC_000002\t+\tchr1\t331\t380\tchr2\t600\t551\tspanning reads#: 5\t encompassing #reads:2");

		assertEquals("GENEA\tXLOC_000001\t.\tchr1\tGENEB\tXLOC_000002\t+\tchr2\t331\t380\t|\t551\t600\t spanning: 5\t encompassing: 2",
				report.split("\n")[0]);
	}

	@Test
	public void postProcReportReadsTheBasesOfASwappedRowOnTheContigsItsLineNames() throws Exception {
		// only the B-A row of the fusion: the promoter side, GENEA, is its second gene
		String report = postProcReport(
				"GENEA,\tXLOC_000001\tchr1\t+\t101\t400\tGENEB,\tXLOC_000002\tchr2\t+\t501\t800\t#reads:2",
				"GENEB\tXLOC_000002\t+\tGENEA\tXLOC_000001\t+\tchr2\t600\t551\tchr1\t331\t380\tspanning reads#: 5\t encompassing #reads:2");

		assertEquals("GENEA\tXLOC_000001\t+\tchr1\tGENEB\tXLOC_000002\t+\tchr2\t331\t380\t|\t551\t600\t spanning: 5\t encompassing: 2\n"
				+ TestFiles.bases(genome, "chr1", 331, 380, false) + "|" + TestFiles.bases(genome, "chr2", 551, 600, false) + "\n",
				report);
	}

	@Test
	public void postProcReportSumsTheSpanningReadsOfBothRowsOfAFusionButNotItsEncompassingReads() throws Exception {
		// the A-B row of mate 1 spanning reads, then the B-A row of mate 2 ones, both from one FilterHS line
		String report = postProcReport(
				"GENEA,\tXLOC_000001\tchr1\t+\t101\t400\tGENEB,\tXLOC_000002\tchr2\t+\t501\t800\t#reads:2",
				"GENEA\tXLOC_000001\t+\tGENEB\tXLOC_000002\t+\tchr1\t331\t380\tchr2\t600\t551\tspanning reads#: 5\t encompassing #reads:2\nx|y\n"
						+ "GENEB\tXLOC_000002\t+\tGENEA\tXLOC_000001\t+\tchr2\t590\t551\tchr1\t340\t380\tspanning reads#: 6\t encompassing #reads:2");

		assertEquals("GENEA\tXLOC_000001\t+\tchr1\tGENEB\tXLOC_000002\t+\tchr2\t331\t380\t|\t551\t600\t spanning: 11\t encompassing: 2",
				report.split("\n")[0]);
	}
}

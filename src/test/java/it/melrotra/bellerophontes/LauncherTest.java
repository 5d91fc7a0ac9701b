package it.melrotra.bellerophontes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class LauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the pipeline as the README does, in dir (where it keeps properties.config), and returns its report. */
	private String run(File dir, String out) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-exports",
				"jdk.compiler/com.sun.tools.javac.util=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				Launcher.class.getName(), "-d", out, "-f1", "./r_1.fq", "-f2", "r_2.fastq", "-g", "genome.fa", "-a",
				"genes.gtf").directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, out + ".log"))
				.start();
		assertEquals(0, p.waitFor());
		return TestFiles.read(new File(dir, out + "/report.txt"));
	}

	@Test
	public void reportsTheFusionResumesFromTheStageFilesAndLeavesOutWhatTheGeneFilterDoesNotName() throws Exception {
		File dir = tmp.getRoot();
		PipelineData.write(dir);
		assertTrue(new File(dir, "r_2.fq").renameTo(new File(dir, "r_2.fastq")));

		String report = run(dir, "out");
		String[] lines = report.split("\n");
		assertEquals(2, lines.length);
		assertEquals("GENEA\t" + PipelineData.GENE_A + "\t+\tchr1\tGENEB\t" + PipelineData.GENE_B + "\t+\tchr2\t640\t"
				+ PipelineData.BREAKPOINT_A + "\t|\t" + PipelineData.BREAKPOINT_B + "\t460\t spanning: "
				+ PipelineData.SPANNING + "\t encompassing: " + PipelineData.ENCOMPASSING, lines[0]);
		// each mate keeps its own extension
		assertTrue(new File(dir, "out/mate_2_input_sample_preprocessed.fastq").exists());

		File resout = new File(dir, "out/resout.txt");
		long written = resout.lastModified();
		assertEquals(report, run(dir, "out"));
		assertEquals(written, resout.lastModified());

		TestFiles.write(new File(dir, "gene_filter_list.txt"), PipelineData.GENE_C + "|" + PipelineData.GENE_D);
		assertEquals("", run(dir, "filtered"));
		assertTrue(TestFiles.read(new File(dir, "filtered/FilterHS_final_result.txt")).contains(PipelineData.GENE_C));
	}
}

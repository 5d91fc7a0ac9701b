/*
 * Runs the whole pipeline through Launcher in a child JVM on small generated data. It checks the
 * report, the reuse of earlier stage output, the gene filter, a Bowtie failure, and the -n mode
 * with and without tophat on PATH. start builds the command and waits for it, while run also
 * requires exit code 0 and reads report.txt.
 */
package it.melrotra.bellerophontes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;
import it.melrotra.NGS.GenomeProvider;

public class LauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs the pipeline as the README does, in dir (where it keeps properties.config), with the given PATH and more
	 * options, into dir/out with its output in dir/out.log; returns its exit code.
	 */
	private int start(File dir, String out, String path, String... options) throws Exception {
		// The child uses this JVM and class path. Mate 1 is given as ./r_1.fq and mate 2 as
		// r_2.fastq, both relative to dir.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "jdk.compiler/com.sun.tools.javac.util=ALL-UNNAMED", "-cp",
				System.getProperty("java.class.path"), Launcher.class.getName(), "-d", out, "-f1", "./r_1.fq", "-f2",
				"r_2.fastq", "-g", "genome.fa", "-a", "genes.gtf"));
		command.addAll(Arrays.asList(options));
		// Output goes to a file rather than a pipe, so the child cannot block on a pipe that the
		// test never reads.
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, out + ".log"));
		// PATH is replaced so that a test can hide tools or add them.
		pb.environment().put("PATH", path);
		Process p = pb.start();
		// a launcher that waits on a child blocked on a full pipe never ends
		if (!p.waitFor(5, TimeUnit.MINUTES))
			p.destroyForcibly();
		// waitFor returns the exit code even after a forced kill, so a run that hangs ends the
		// test instead of stalling it.
		return p.waitFor();
	}

	/** Runs the pipeline and returns its report. */
	private String run(File dir, String out) throws Exception {
		assertEquals(0, start(dir, out, System.getenv("PATH")));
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
		// A second run into the same folder must give the same report without rewriting
		// resout.txt, so its modification time stays the same.
		long written = resout.lastModified();
		assertEquals(report, run(dir, "out"));
		assertEquals(written, resout.lastModified());

		// Naming GENE_C|GENE_D in gene_filter_list.txt leaves the report empty, while
		// FilterHS_final_result.txt still holds GENE_C.
		TestFiles.write(new File(dir, "gene_filter_list.txt"), PipelineData.GENE_C + "|" + PipelineData.GENE_D);
		assertEquals("", run(dir, "filtered"));
		assertTrue(TestFiles.read(new File(dir, "filtered/FilterHS_final_result.txt")).contains(PipelineData.GENE_C));
	}

	@Test
	public void stopsWhenBowtieFailsAfterManyWarningsAndLeavesNoBamForTheNextRun() throws Exception {
		File dir = tmp.getRoot();
		PipelineData.write(dir);
		assertTrue(new File(dir, "r_2.fq").renameTo(new File(dir, "r_2.fastq")));
		// bowtie warns on each read that the trim leaves too short, then fails on too few qualities
		StringBuilder reads = new StringBuilder();
		// Appends 3000 reads of 28 bases to mate 1, then one read of 100 bases with only 3 quality
		// characters.
		for (int i = 0; i < 3000; i++)
			reads.append("@short" + i + "/1\n" + "ACGT".repeat(7) + "\n+\n" + "I".repeat(28) + "\n");
		reads.append("@bad/1\n" + "ACGT".repeat(25) + "\n+\nIII\n");
		Files.write(new File(dir, "r_1.fq").toPath(), reads.toString().getBytes(), StandardOpenOption.APPEND);

		assertEquals(255, start(dir, "out", System.getenv("PATH")));
		assertTrue(TestFiles.read(new File(dir, "out.log")).contains("Bowtie terminated with an error"));
		// The run must exit with 255 and leave no mate1_mapped.bam behind.
		assertFalse(new File(dir, "out/bowtie_run/mate1_mapped.bam").exists());
	}

	/** Adds pairs tiling genes A and B (chr1 and chr2 201-1000): the coverage the assembly needs to find them. */
	private static void coverFusedGenes(File dir) throws IOException {
		GenomeProvider genome = new GenomeProvider(dir + "/genome.fa", dir + "/genome.fa.fai");
		StringBuilder mate1 = new StringBuilder(), mate2 = new StringBuilder();
		String quality = "\n+\n" + "I".repeat(100) + "\n";
		for (String ref : new String[] { "chr1", "chr2" })
			for (int start = 201; start <= 751; start += 15) {
				String name = "@cover_" + ref + "_" + start;
				mate1.append(name + "/1\n" + genome.getBases(ref, start, start + 99, true) + quality);
				mate2.append(name + "/2\n" + genome.getBases(ref, start + 150, start + 249, false) + quality);
			}
		Files.write(new File(dir, "r_1.fq").toPath(), mate1.toString().getBytes(), StandardOpenOption.APPEND);
		Files.write(new File(dir, "r_2.fastq").toPath(), mate2.toString().getBytes(), StandardOpenOption.APPEND);
	}

	@Test
	public void deNovoStopsWithoutTheAssemblersAndWithTheStandInsReportsTheFusionUnderTheAssembledLoci()
			throws Exception {
		File dir = tmp.getRoot();
		PipelineData.write(dir);
		assertTrue(new File(dir, "r_2.fq").renameTo(new File(dir, "r_2.fastq")));
		coverFusedGenes(dir);
		String path = System.getenv("PATH");

		// Without tophat on PATH, the -n run must exit with 255 and name the missing tool in its
		// log.
		assertEquals(255, start(dir, "out", path, "-n"));
		assertTrue(TestFiles.read(new File(dir, "out.log")).contains("tophat is not on your system PATH"));

		// a tophat that logs much before the stand-in runs
		File noisy = tmp.newFolder("noisy");
		// This script writes 300000 bytes to stderr, then execs stubs/tophat with the same
		// arguments.
		TestFiles.write(new File(noisy, "tophat"), "#!/bin/sh", "yes tophat log | head -c 300000 >&2",
				"exec " + new File("stubs/tophat").getAbsolutePath() + " \"$@\"");
		assertTrue(new File(noisy, "tophat").setExecutable(true));
		// noisy comes first on PATH, so its tophat is found before the one in stubs.
		assertEquals(0, start(dir, "out",
				noisy + File.pathSeparator + new File("stubs").getAbsolutePath() + File.pathSeparator + path, "-n"));
		String[] report = TestFiles.read(new File(dir, "out/report.txt")).split("\n");
		assertEquals(2, report.length);
		// In this mode the report gives the genes the ids XLOC_000001 and XLOC_000002.
		assertEquals("GENEA\tXLOC_000001\t+\tchr1\tGENEB\tXLOC_000002\t+\tchr2\t640\t" + PipelineData.BREAKPOINT_A
				+ "\t|\t" + PipelineData.BREAKPOINT_B + "\t460\t spanning: " + PipelineData.SPANNING
				+ "\t encompassing: " + PipelineData.ENCOMPASSING, report[0]);
	}
}

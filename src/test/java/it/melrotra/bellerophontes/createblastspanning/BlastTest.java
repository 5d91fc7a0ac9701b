/*
 * Checks that Blast.launchBlastForHomologous writes, for each query read with a hit, its header
 * followed by the gene of its best hit and a number. It drops reads without hits and still creates
 * the output file for an empty query.
 */
package it.melrotra.bellerophontes.createblastspanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class BlastTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void homologousFilterLinesHoldEachReadsBestHitGeneAndTheOutputIsMadeEvenEmpty() throws Exception {
		String gene1 = TestFiles.randomBases(1, 300);
		// GENE2 shares 50 bases with GENE1
		String gene2 = TestFiles.randomBases(2, 250) + gene1.substring(100, 150);
		File reference = TestFiles.write(tmp.newFile("tmp_reference.fa"), ">GENE1|chr1|0|300", gene1,
				">GENE2|chr2|0|300", gene2);
		// formatdb with -p F indexes the reference as nucleotide so that blastn can search it.
		assertEquals(0, new ProcessBuilder("formatdb", "-i", reference.getPath(), "-p", "F").start().waitFor());
		File query = TestFiles.write(tmp.newFile("encompassing.fa"), ">B-1|GENE2|GENE1|", gene1.substring(100, 200),
				">B-2|GENE1|GENE2|", gene2.substring(0, 100), ">B-3|GENE1|GENE2|", TestFiles.randomBases(3, 100));
		File out = new File(tmp.getRoot(), "blastout_selected.txt");
		File empty = new File(tmp.getRoot(), "empty_selected.txt");

		Blast blast = new Blast(2);
		blast.launchBlastForHomologous(query.getPath(), reference.getPath(), 2, out.getPath());
		blast.launchBlastForHomologous(tmp.newFile("empty.fa").getPath(), reference.getPath(), 2, empty.getPath());
		blast.close();

		String[] lines = TestFiles.read(out).split("\n");
		// B-1's 100 bases all come from GENE1 but share only 50 with GENE2, and B-2's bases come
		// only from GENE2. B-3 is random and gives no line, so two lines are expected.
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("B-1\\|GENE2\\|GENE1\\|GENE1\\|[0-9.e-]+"));
		assertTrue(lines[1], lines[1].startsWith("B-2|GENE1|GENE2|GENE2|"));
		assertEquals("", TestFiles.read(empty));
	}
}

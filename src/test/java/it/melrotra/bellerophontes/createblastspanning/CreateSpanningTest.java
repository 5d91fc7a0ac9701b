/*
 * Checks CreateSpanning end to end. A two-gene FilterHS result becomes a blast reference built
 * from the genome and the GTF, and two reads made of 50 bases from each gene are blasted against
 * it. CreateSpanning then turns the tabular hits into spanning lines with genome coordinates,
 * written sorted to the output path with "sorted" appended.
 */
package it.melrotra.bellerophontes.createblastspanning;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;
import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.bellerophontes.CreateBlastReference;

public class CreateSpanningTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsWhoseHalvesHitTwoGenesGiveSortedSpanningLinesWithGenomeBreakpoints() throws Exception {
		Map<String, String> genome = TestFiles.genome();
		File fasta = TestFiles.writeFasta(tmp.newFile("genome.fa"), genome);
		File gtf = TestFiles.write(tmp.newFile("genes.gtf"),
				TestFiles.exon("chr1", 101, 300, '+', "G1", "T1", "GENEA"),
				TestFiles.exon("chr2", 1001, 1200, '-', "G2", "T2", "GENEB"));
		// One tab-separated line per fused pair: for each gene, its name with a trailing comma,
		// id, contig, strand, start and end, followed by the read count.
		File filterHs = TestFiles.write(tmp.newFile("FilterHS_final_result.txt"),
				"GENEA,\tG1\tchr1\t+\t101\t300\tGENEB,\tG2\tchr2\t-\t1001\t1200\t#reads:3");
		File reference = new File(tmp.getRoot(), "blast_reference.fa");
		CreateBlastReference.writeReference(filterHs.getPath(), reference.getPath(), new BiojavaGFF(gtf.getPath()),
				fasta.getPath());
		// r1 is chr2:1051-1100 then chr1:201-250, r2 the other way round
		String a = TestFiles.bases(genome, "chr1", 201, 250, false);
		String b = TestFiles.bases(genome, "chr2", 1051, 1100, false);
		File reads = TestFiles.write(tmp.newFile("reads.fa"), ">r1", b + a, ">r2", a + b);
		File blast = new File(tmp.getRoot(), "blast.m8");
		// -m 8 makes blastall write tabular hits, the file passed to CreateSpanning with -i.
		Process p = new ProcessBuilder("blastall", "-p", "blastn", "-d", reference.getPath(), "-i", reads.getPath(),
				"-m", "8", "-o", blast.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		File out = new File(tmp.getRoot(), "spanning.txt");

		// the two hits of each read cover all its 100 bases
		CreateSpanning.main(new String[] { "-i", blast.getPath(), "-o", out.getPath(), "-l", "100" });

		// the 0-based exon starts 100 and 1000 plus the 1-based hit positions 101 and 51; sorted by
		// gene ids, r2 comes first
		assertEquals("r2\tG1\tG2\t201\t250\t1051\t1100\t+\t+\nr1\tG2\tG1\t1051\t1100\t201\t250\t+\t+\n",
				TestFiles.read(new File(out.getPath() + "sorted")));
	}
}

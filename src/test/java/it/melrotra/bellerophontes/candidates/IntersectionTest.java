/*
 * Checks that Intersection turns two BAM files of mate alignments, given in any read order, into a
 * resout file that groups each read's genes by mate, and that CreateCandidateList reads that file
 * back into candidates.
 */
package it.melrotra.bellerophontes.candidates;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;
import it.melrotra.CreateList.CreateCandidateList;

public class IntersectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each record gives the first four SAM fields (name, flag, contig, 1-based start), and every
	 * read becomes a 25-base match; a failing samtools conversion fails the test.
	 */
	private File bam(String name, String... records) throws Exception {
		String[] lines = new String[records.length + 2];
		lines[0] = "@SQ\tSN:chr1\tLN:3000";
		lines[1] = "@SQ\tSN:chr2\tLN:3000";
		for (int i = 0; i < records.length; i++)
			lines[i + 2] = records[i] + "\t255\t25M\t*\t0\t0\t" + TestFiles.randomBases(i, 25) + "\tIIIIIIIIIIIIIIIIIIIIIIIII";
		File sam = TestFiles.write(tmp.newFile(name + ".sam"), lines);
		File bam = new File(tmp.getRoot(), name + ".bam");
		assertEquals(0, new ProcessBuilder("samtools", "view", "-b", "-o", bam.getPath(), sam.getPath()).start().waitFor());
		return bam;
	}

	@Test
	public void writesTheReadsGenesGroupedByReadAsTheCandidateListReadsThem() throws Exception {
		File gtf = TestFiles.write(tmp.newFile("genes.gtf"),
				TestFiles.exon("chr1", 101, 300, '+', "ENSG01", "T1", "GENEA"),
				TestFiles.exon("chr1", 501, 800, '+', "ENSG01", "T1", "GENEA"),
				"chr1\ttest\ttranscript\t101\t800\t.\t+\t.\tgene_id \"ENSG01\"; transcript_id \"T1\";",
				TestFiles.exon("chr2", 1001, 1200, '-', "ENSG02", "T2", "GENEB"),
				TestFiles.exon("chr2", 1101, 1400, '-', "ENSG03", "T3", "GENEC"));
		// bowtie -p writes the reads in any order; B-3 lies in the intron of ENSG01
		File mate1 = bam("mate1", "B-2\t0\tchr1\t150", "B-1\t16\tchr1\t260", "B-3\t0\tchr1\t400", "B-4\t4\t*\t0");
		File mate2 = bam("mate2", "B-3\t0\tchr2\t1020", "B-1\t0\tchr2\t1150", "B-2\t0\tchr1\t700");
		File resout = new File(tmp.getRoot(), "resout.txt");

		new Intersection(gtf.getPath()).writeResout(mate1.getPath(), mate2.getPath(), resout.getPath());

		// Only exons count: B-2's mate 1 at 150-174 gets one ENSG01 line even though the
		// transcript line also covers it, B-3's mate 1 at 400-424 gets none, and B-4, with flag 4
		// (unmapped), is absent.
		assertEquals("B-1\nB-1\t1\tENSG01\nB-1\t2\tENSG02\nB-1\t2\tENSG03\nB-2\nB-2\t1\tENSG01\nB-2\t2\tENSG01\n"
				+ "B-3\nB-3\t2\tENSG02\n\n", TestFiles.read(resout));
		StringWriter candidates = new StringWriter();
		new CreateCandidateList(resout.getPath(), "/").writeCandidateList2(candidates);
		// B-2 stays within ENSG01 and B-3 has no gene for mate 1, so B-1 is the only candidate.
		assertEquals("B-1\t|ENSG01|\t|ENSG02|ENSG03|\n", candidates.toString());
	}
}

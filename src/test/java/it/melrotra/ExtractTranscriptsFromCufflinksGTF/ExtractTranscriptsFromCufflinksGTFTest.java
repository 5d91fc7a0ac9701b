/*
 * Runs ExtractTranscriptsFromCufflinksGTF.main once per gene id over a three-exon GTF. It compares
 * each FASTA, with its newlines removed, with bases cut from the test genome.
 */
package it.melrotra.ExtractTranscriptsFromCufflinksGTF;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class ExtractTranscriptsFromCufflinksGTFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneRecordPerExonMinusStrandReverseComplemented() throws Exception {
		Map<String, String> genome = TestFiles.genome();
		File fasta = TestFiles.writeFasta(tmp.newFile("genome.fa"), genome);
		// GENEB has two '-' exons in one transcript, which shows the order they are written in.
		File gtf = TestFiles.write(tmp.newFile("genes.gtf"),
				TestFiles.exon("chr1", 101, 300, '+', "XLOC_000001", "TCONS_00000001", "GENEA"),
				TestFiles.exon("chr2", 1001, 1200, '-', "XLOC_000002", "TCONS_00000003", "GENEB"),
				TestFiles.exon("chr2", 1501, 1800, '-', "XLOC_000002", "TCONS_00000003", "GENEB"));
		File plus = new File(tmp.getRoot(), "plus.fa");
		File minus = new File(tmp.getRoot(), "minus.fa");

		ExtractTranscriptsFromCufflinksGTF.main(new String[] { "-g", gtf.getPath(), "-i", "XLOC_000001", "-r",
				fasta.getPath(), "-o", plus.getPath() });
		ExtractTranscriptsFromCufflinksGTF.main(new String[] { "-g", gtf.getPath(), "-i", "XLOC_000002", "-r",
				fasta.getPath(), "-o", minus.getPath() });

		// Newlines are removed so the check does not depend on how the sequence is wrapped.
		assertEquals(">TCONS_00000001@XLOC_000001@pos@101@300" + TestFiles.bases(genome, "chr1", 101, 300, false),
				TestFiles.read(plus).replace("\n", ""));
		// The '-' exons are labelled neg and written from the higher one (1501-1800) down, each
		// reverse-complemented, and each header keeps the 1-based GTF start.
		assertEquals(">TCONS_00000003@XLOC_000002@neg@1501@1800" + TestFiles.bases(genome, "chr2", 1501, 1800, true)
				+ ">TCONS_00000003@XLOC_000002@neg@1001@1200" + TestFiles.bases(genome, "chr2", 1001, 1200, true),
				TestFiles.read(minus).replace("\n", ""));
	}
}

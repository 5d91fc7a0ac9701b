package it.melrotra.bellerophontes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import it.melrotra.TestFiles;

/**
 * The pipeline's inputs, made up: genome.fa (chr1, chr2, chr3 of 3000 bases, with its .fai and its bowtie index
 * under the same name), genes.gtf and the paired 100 bp reads r_1.fq / r_2.fq.
 * <ul>
 * <li>GENEA (chr1 201-1000 +) and GENEB (chr2 201-1000 +) are fused: the fusion transcript runs from A up to
 * chr1:{@value #BREAKPOINT_A} into B from chr2:{@value #BREAKPOINT_B}. {@value #ENCOMPASSING} pairs have mate 1 in
 * A and mate 2 in B, and {@value #SPANNING} pairs have a mate 1 whose two halves join A and B there.</li>
 * <li>GENEC (chr1 1801-2600 -) and GENED (chr2 1801-2600 -): {@value #ENCOMPASSING} pairs join them, none
 * spans.</li>
 * <li>GENEE (chr3 201-1000 +) and every other gene: pairs with both mates in one gene.</li>
 * </ul>
 */
public class PipelineData {

	public static final String GENE_A = "ENSG00000000001", GENE_B = "ENSG00000000002", GENE_C = "ENSG00000000003",
			GENE_D = "ENSG00000000004", GENE_E = "ENSG00000000005";
	/** The last base of A and the first base of B in the fusion transcript (1-based). */
	public static final int BREAKPOINT_A = 700, BREAKPOINT_B = 401;
	public static final int ENCOMPASSING = 12, SPANNING = 8;

	public static void write(File dir) throws IOException, InterruptedException {
		Map<String, String> genome = new LinkedHashMap<String, String>();
		for (int i = 1; i <= 3; i++)
			genome.put("chr" + i, TestFiles.randomBases(10 + i, 3000));
		// the bases next to the junction differ, so no alignment runs past it
		StringBuilder chr1 = new StringBuilder(genome.get("chr1"));
		chr1.setCharAt(BREAKPOINT_A, other(genome.get("chr2").charAt(BREAKPOINT_B - 1)));
		StringBuilder chr2 = new StringBuilder(genome.get("chr2"));
		chr2.setCharAt(BREAKPOINT_B - 2, other(chr1.charAt(BREAKPOINT_A - 1)));
		genome.put("chr1", chr1.toString());
		genome.put("chr2", chr2.toString());

		File fasta = TestFiles.writeFasta(new File(dir, "genome.fa"), genome);
		Process p = new ProcessBuilder("bowtie-build", "-q", fasta.getPath(), fasta.getPath()).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IOException("bowtie-build failed");
		TestFiles.write(new File(dir, "genes.gtf"), TestFiles.exon("chr1", 201, 1000, '+', GENE_A, "ENST01", "GENEA"),
				TestFiles.exon("chr1", 1801, 2600, '-', GENE_C, "ENST03", "GENEC"),
				TestFiles.exon("chr2", 201, 1000, '+', GENE_B, "ENST02", "GENEB"),
				TestFiles.exon("chr2", 1801, 2600, '-', GENE_D, "ENST04", "GENED"),
				TestFiles.exon("chr3", 201, 1000, '+', GENE_E, "ENST05", "GENEE"));

		List<String> mate1 = new ArrayList<String>(), mate2 = new ArrayList<String>();
		for (int i = 0; i < ENCOMPASSING; i++) {
			pair(mate1, mate2, TestFiles.bases(genome, "chr1", 250 + 25 * i, 349 + 25 * i, false),
					TestFiles.bases(genome, "chr2", 420 + 25 * i, 519 + 25 * i, true));
			pair(mate1, mate2, TestFiles.bases(genome, "chr1", 1850 + 25 * i, 1949 + 25 * i, true),
					TestFiles.bases(genome, "chr2", 2000 + 25 * i, 2099 + 25 * i, false));
		}
		for (int i = 0; i < SPANNING; i++) {
			int a = 40 + 3 * i;
			pair(mate1, mate2,
					TestFiles.bases(genome, "chr1", BREAKPOINT_A - a + 1, BREAKPOINT_A, false)
							+ TestFiles.bases(genome, "chr2", BREAKPOINT_B, BREAKPOINT_B + 99 - a, false),
					TestFiles.bases(genome, "chr2", 600 + 20 * i, 699 + 20 * i, true));
		}
		for (String ref : genome.keySet())
			for (int start = 300; start < 2400; start += 350)
				pair(mate1, mate2, TestFiles.bases(genome, ref, start, start + 99, false),
						TestFiles.bases(genome, ref, start + 150, start + 249, true));
		TestFiles.write(new File(dir, "r_1.fq"), mate1.toArray(new String[0]));
		TestFiles.write(new File(dir, "r_2.fq"), mate2.toArray(new String[0]));
	}

	private static char other(char base) {
		return base == 'A' ? 'C' : 'A';
	}

	private static void pair(List<String> mate1, List<String> mate2, String read1, String read2) {
		String name = "@pair" + mate1.size();
		String quality = read1.replaceAll(".", "I");
		mate1.add(name + "/1\n" + read1 + "\n+\n" + quality);
		mate2.add(name + "/2\n" + read2 + "\n+\n" + quality);
	}
}

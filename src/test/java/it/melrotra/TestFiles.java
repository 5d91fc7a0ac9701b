package it.melrotra;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMSequenceRecord;
import net.sf.samtools.util.SequenceUtil;

/**
 * Small made-up inputs for the tests: a genome FASTA with its .fai, GTF lines and plain text files.
 */
public class TestFiles {

	public static String randomBases(long seed, int length) {
		Random random = new Random(seed);
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append("ACGT".charAt(random.nextInt(4)));
		return sb.toString();
	}

	/** Two contigs chr1 and chr2 of 3000 random bases each. */
	public static Map<String, String> genome() {
		Map<String, String> contigs = new LinkedHashMap<String, String>();
		contigs.put("chr1", randomBases(1, 3000));
		contigs.put("chr2", randomBases(2, 3000));
		return contigs;
	}

	/** Writes the contigs 60 bases a line, and the samtools faidx index beside them. */
	public static File writeFasta(File file, Map<String, String> contigs) throws IOException {
		StringBuilder fasta = new StringBuilder();
		StringBuilder fai = new StringBuilder();
		for (Map.Entry<String, String> contig : contigs.entrySet()) {
			fasta.append('>').append(contig.getKey()).append('\n');
			String seq = contig.getValue();
			fai.append(contig.getKey()).append('\t').append(seq.length()).append('\t').append(fasta.length())
					.append("\t60\t61\n");
			for (int i = 0; i < seq.length(); i += 60)
				fasta.append(seq, i, Math.min(seq.length(), i + 60)).append('\n');
		}
		Files.write(file.toPath(), fasta.toString().getBytes());
		Files.write(new File(file.getPath() + ".fai").toPath(), fai.toString().getBytes());
		return file;
	}

	/** One GTF exon line; start and end 1-based inclusive. */
	public static String exon(String ref, int start, int end, char strand, String gene, String transcript, String name) {
		return ref + "\ttest\texon\t" + start + "\t" + end + "\t.\t" + strand + "\t.\tgene_id \"" + gene
				+ "\"; transcript_id \"" + transcript + "\"; gene_name \"" + name + "\";";
	}

	/** The bases of a 1-based inclusive region, reverse-complemented when minus is set. */
	public static String bases(Map<String, String> genome, String ref, int start, int end, boolean minus) {
		String s = genome.get(ref).substring(start - 1, end);
		return minus ? SequenceUtil.reverseComplement(s) : s;
	}

	public static File write(File file, String... lines) throws IOException {
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Writes a coordinate-sorted BAM of 25-base reads cut from the genome, one per "name ref start flag"
	 * (start 1-based), and its index as bam + ".bai".
	 */
	public static File writeBam(File bam, Map<String, String> genome, String... reads) {
		SAMFileHeader header = new SAMFileHeader();
		for (Map.Entry<String, String> contig : genome.entrySet())
			header.addSequence(new SAMSequenceRecord(contig.getKey(), contig.getValue().length()));
		header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
		SAMFileWriter writer = new SAMFileWriterFactory().setCreateIndex(true).makeBAMWriter(header, false, bam);
		for (String read : reads) {
			String[] f = read.split(" ");
			int start = Integer.parseInt(f[2]);
			SAMRecord record = new SAMRecord(header);
			record.setReadName(f[0]);
			record.setReferenceName(f[1]);
			record.setAlignmentStart(start);
			record.setFlags(Integer.parseInt(f[3]));
			record.setCigarString("25M");
			record.setMappingQuality(255);
			record.setReadString(bases(genome, f[1], start, start + 24, false));
			record.setBaseQualityString("IIIIIIIIIIIIIIIIIIIIIIIII");
			writer.addAlignment(record);
		}
		writer.close();
		new File(bam.getPath().replaceAll("\\.bam$", ".bai")).renameTo(new File(bam.getPath() + ".bai"));
		return bam;
	}
}

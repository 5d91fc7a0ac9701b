/*
 * Drives the stand-alone candidate tools, through their main methods or constructors, on small
 * files written into a fresh temporary folder, and checks their text outputs by substrings and
 * line counts. writeData builds the shared genome, GTF, BAM and resout files before every test;
 * several tests then rewrite the bam, gtf and resout files in place with their own data, keeping
 * the same paths. The chain test needs its steps in order, since each tool reads what the one
 * before wrote: candidatelist.txt, then candstatout.txt.dat, then result.txt. status runs a tool
 * in its own JVM so that its exit status can be checked.
 */
package it.melrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.samtools.SAMRecord;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.CandidateAnalyzer.CandidateAnalyzer;
import it.melrotra.CreateList.CreateCandidateList;
import it.melrotra.CreateList.CreateCandidateList_unordered;
import it.melrotra.CreateVirtualReference.CreateVirtualReference;
import it.melrotra.GeneUtils.CreateCandidates;
import it.melrotra.GeneUtils.CreateCandidatesBinary;
import it.melrotra.GeneUtils.CreateCandidatesBinarydualMate;
import it.melrotra.GeneUtils.ReferenceMaker;
import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.ShortHomologousFilter.ShortHomologousFilter;

/**
 * The stand-alone candidate tools on one made-up data set: GENEA (chr1, +) and GENEB (chr2, -) joined by
 * the pairs B-1..B-10, GENEC (chr1, +) and GENED (chr2, -) by D-1..D-10, each pair also listing one read
 * (B-11, D-11) that is not in the BAM, and GENEA-GENED by only three reads.
 */
public class CandidateToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by writeData; later tests overwrite the files behind bam, gtf and resout but never
	 * reassign these fields.
	 */
	Map<String, String> genome;
	File fasta, gtf, bam, resout;

	@Before
	public void writeData() throws Exception {
		genome = TestFiles.genome();
		fasta = TestFiles.writeFasta(tmp.newFile("genome.fa"), genome);
		// GENEA's exons span 101..800 on chr1 and GENEB's 1001..1800 on chr2; the outputs below
		// report these spans as 100..800 and 1000..1800, one below the GTF start.
		gtf = TestFiles.write(tmp.newFile("genes.gtf"),
				TestFiles.exon("chr1", 101, 300, '+', "XLOC_000001", "TCONS_00000001", "GENEA"),
				TestFiles.exon("chr1", 501, 800, '+', "XLOC_000001", "TCONS_00000001", "GENEA"),
				TestFiles.exon("chr2", 1001, 1200, '-', "XLOC_000002", "TCONS_00000003", "GENEB"),
				TestFiles.exon("chr2", 1501, 1800, '-', "XLOC_000002", "TCONS_00000003", "GENEB"),
				TestFiles.exon("chr1", 2001, 2400, '+', "XLOC_000003", "TCONS_00000004", "GENEC"),
				TestFiles.exon("chr2", 2001, 2400, '-', "XLOC_000004", "TCONS_00000005", "GENED"));
		List<String> reads = new ArrayList<String>();
		List<String> lines = new ArrayList<String>();
		// Only i up to 10 adds BAM reads, while i = 11 still adds resout groups, so each pair
		// lists 11 reads with 10 in the BAM. B-1 starts at 150 + 3 = 153 on chr1 and 1523 on chr2,
		// and B-10 starts at 180 and 1550.
		for (int i = 1; i <= 11; i++) {
			if (i <= 10) {
				reads.add("B-" + i + " chr1 " + (150 + 3 * i) + " 0");
				reads.add("B-" + i + " chr2 " + (1520 + 3 * i) + " 0");
				reads.add("D-" + i + " chr1 " + (2050 + 3 * i) + " 0");
				reads.add("D-" + i + " chr2 " + (2050 + 3 * i) + " 0");
			}
			group(lines, "B-" + i, "XLOC_000001", "XLOC_000002");
			group(lines, "D-" + i, "XLOC_000003", "XLOC_000004");
		}
		for (int i = 1; i <= 3; i++)
			group(lines, "F-" + i, "XLOC_000001", "XLOC_000004");
		// The trailing empty line lets the last group, F-3, be written out.
		lines.add("");
		bam = TestFiles.writeBam(tmp.newFile("reads.bam"), genome, reads.toArray(new String[0]));
		resout = TestFiles.write(tmp.newFile("resout.txt"), lines.toArray(new String[0]));
	}

	/** One resout group: the line that opens the read, then its mate 1 and mate 2 genes. */
	static void group(List<String> lines, String read, String gene1, String gene2) {
		lines.add(read);
		lines.add(read + "\t1\t" + gene1);
		lines.add(read + "\t2\t" + gene2);
	}

	String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	@Test
	public void chainFromResoutToCandidateResult() throws Exception {
		CreateCandidateList.main(new String[] { "-r", resout.getPath(), "-o", path("candidatelist.txt") });
		String list = TestFiles.read(new File(path("candidatelist.txt")));
		assertTrue(list.contains("B-1\t|XLOC_000001|\t|XLOC_000002|\n"));
		// 11 B groups, 11 D groups and 3 F groups give 25 lines, one per read.
		assertEquals(25, list.split("\n").length);

		CandidateAnalyzer.main(new String[] { "-c", path("candidatelist.txt"), "-o", path("candstatout.txt"), "-g",
				gtf.getPath(), "-t", "1" });
		// #reads:11 counts B-1..B-11 from the list, including B-11, which has no alignments in the
		// BAM.
		assertTrue(TestFiles.read(new File(path("candstatout.txt")))
				.contains("XLOC_000001\tGENEA,\tchr1\tXLOC_000002\tGENEB,\tchr2\t#reads:11\n\tB-1\n"));

		// the serialized candidates CandidateAnalyzer wrote beside its text output
		CreateCandidatesBinary.main(new String[] { "-c", path("candstatout.txt.dat"), "-o", path("result.txt"), "-g",
				gtf.getPath(), "-b", bam.getPath(), "-e", path("regions.txt"), "-n", "8", "-m", "5000", "-i", "400",
				"-l", "25", "-s", path("transcripts.txt"), "-f", fasta.getPath(), "-x", path("filtered.txt"), "-t", "1" });
		String result = TestFiles.read(new File(path("result.txt")));
		assertTrue(result.contains("GENEA\tXLOC_000001\tchr1\t+\t100\t800\tGENEB\tXLOC_000002\tchr2\t-\t1000\t1800\t\t#reads:11\n"));
		// B-10's chr2 mate starts at 1520 + 3 * 10 = 1550 and is matched by 25M, the read length
		// given by -l 25.
		assertTrue(result.contains("Gene2\tB-10\t1550\t25M\t+\t\n"));
		// Two candidate lines plus 10 reads x 2 mates x 2 candidates = 40 read lines.
		assertEquals(2 + 40, result.split("\n").length);
		// F-1..F-3 are the only reads joining XLOC_000001 and XLOC_000004, so that pair lands in
		// the filtered file rather than in result.txt.
		assertTrue(TestFiles.read(new File(path("filtered.txt")))
				.contains("XLOC_000001\tXLOC_000004\t\n\tF-1\n\tF-2\n\tF-3\nfiltered for insufficient"));
		String regions = TestFiles.read(new File(path("regions.txt")));
		// Each region runs from the first read's start to the last read's end: chr1 153 to 180 +
		// 24 = 204, and chr2 1523 to 1550 + 24 = 1574.
		assertTrue(regions.contains("GENEA,\tGENEB,\t#expr: 2\n\tchr1\t1\t153\t204\n\tchr2\t2\t1523\t1574\n"));
		// GENEB is on the minus strand: its transcript still holds the reads
		assertTrue(TestFiles.read(new File(path("transcripts.txt")))
				.contains("GENEA\t101\t800\t+\tTCONS_00000001\tGENEB\t1001\t1800\t-\tTCONS_00000003\n"));
		// A 25M alignment at 1523 covers 1523..1547, inside GENEB's exon 1501..1800 of
		// TCONS_00000003.
		SAMRecord inGeneB = new SAMRecord(null);
		inGeneB.setAlignmentStart(1523);
		inGeneB.setCigarString("25M");
		assertTrue(new BiojavaGFF(gtf.getPath()).samRecordisinTranscript(inGeneB, "TCONS_00000003"));

		// both candidate blocks are one Gene line short of 2 x #reads: neither swallows the next
		ShortHomologousFilter.main(new String[] { "-g", fasta.getPath(), "-c", path("result.txt"), "-o",
				path("tmp_reference.fa"), "-b", bam.getPath(), "-e", path("encompassing.fa") });
		String reference = TestFiles.read(new File(path("tmp_reference.fa"))).replace("\n", "");
		// Splitting on '>' and subtracting one counts the FASTA records; two of the four are
		// checked by their span and bases.
		assertEquals(4, reference.split(">").length - 1);
		assertTrue(reference.contains("|chr1|100|800" + TestFiles.bases(genome, "chr1", 100, 800, false)));
		assertTrue(reference.contains("|chr2|2000|2400" + TestFiles.bases(genome, "chr2", 2000, 2400, false)));
		String encompassing = TestFiles.read(new File(path("encompassing.fa")));
		assertEquals(40, encompassing.split(">").length - 1);
		assertTrue(encompassing.contains(">B-10|"));
		// The .nsq file is written when the reference is formatted as a BLAST nucleotide database.
		assertTrue(new File(path("tmp_reference.fa.nsq")).exists());

		// The expected record joins the two contigs, the gene names and both spans in its header,
		// then the bases of both spans with a run of 60 N before and between them.
		CreateVirtualReference.main(new String[] { "-g", fasta.getPath(), "-c", path("result.txt"), "-o", path("virtual.fa") });
		assertTrue(TestFiles.read(new File(path("virtual.fa"))).replace("\n", "").contains(
				">chr1:chr2:GENEA:GENEB:100:800:1000:1800" + N60 + TestFiles.bases(genome, "chr1", 100, 800, false) + N60
						+ TestFiles.bases(genome, "chr2", 1000, 1800, true)));

		// the two other candidate tools on the same options give the same candidates
		String[] options = { "-c", path("candstatout.txt.dat"), "-g", gtf.getPath(), "-b", bam.getPath(), "-e",
				path("regions2.txt"), "-n", "8", "-m", "5000", "-i", "400", "-s", path("transcripts2.txt"), "-f",
				fasta.getPath(), "-x", path("filtered2.txt"), "-o" };
		// options ends with "-o", so the first appended value becomes the output path.
		CreateCandidates.main(append(options, path("result2.txt"), "-l", "25"));
		CreateCandidatesBinarydualMate.main(append(options, path("result3.txt"), "-t", "1"));
		// Only lengths are compared, so these checks hold however the lines are ordered.
		assertEquals(result.length(), TestFiles.read(new File(path("result2.txt"))).length());
		assertEquals(result.length(), TestFiles.read(new File(path("result3.txt"))).length());
		assertTrue(TestFiles.read(new File(path("result3.txt"))).contains("GENEA\tXLOC_000001\tchr1\t+\t100\t800\tGENEB"));
	}

	static final String N60 = "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN";

	/**
	 * Copies into a new list, leaving the shared options array unchanged for the second call.
	 */
	static String[] append(String[] options, String... more) {
		List<String> all = new ArrayList<String>(Arrays.asList(options));
		all.addAll(Arrays.asList(more));
		return all.toArray(new String[0]);
	}

	@Test
	public void candidateListsWriteEveryLineOfEachReadAndTheLastRead() throws Exception {
		// no line with the read id alone and no closing empty line; R12 follows R1; positions of 2 and 4 digits
		File plain = TestFiles.write(tmp.newFile("plain.txt"), "R1\t1\tG1\t100\t950", "R1\t1\tG3\t80\t1020",
				"R1\t2\tG2\t5\t30", "R12\t1\tG1\t7\t9", "R12\t2\tG4\t7\t9");
		StringWriter list = new StringWriter(), list2 = new StringWriter(), list3 = new StringWriter();
		new CreateCandidateList(plain.getPath(), "/").writeCandidateList(list);
		new CreateCandidateList(plain.getPath(), "/").writeCandidateList2(list2);
		new CreateCandidateList(plain.getPath(), "/").writeCandidateList3(list3);
		// writeCandidateList2 must give the same text as writeCandidateList, even without the
		// read-id lines and the closing empty line; R12 forms its own group and is not merged into
		// R1.
		assertEquals("R1\t|G1|G3|\t|G2|\nR12\t|G1|\t|G4|\n", list.toString());
		assertEquals(list.toString(), list2.toString());
		// Each mate's range takes the smallest start and the largest end of its lines: G1 100..950
		// and G3 80..1020 give 80-1020. A text comparison would instead pick "100" and "950",
		// which is why the positions have different digit counts.
		assertEquals("R1\t|G1|G3|\t|G2|\t|80-1020#5-30|\nR12\t|G1|\t|G4|\t|7-9#7-9|\n", list3.toString());
	}

	@Test
	public void analyzerSkipsBlankAndShortLines() throws Exception {
		File list = TestFiles.write(tmp.newFile("list.txt"), "B-1\t|XLOC_000001|\t|XLOC_000002|", "B-2\t|XLOC_000001|",
				"B-3\t|XLOC_000002|\t|XLOC_000001|", "");
		new CandidateAnalyzer(list.getPath(), 2).saveCandidateList_CompleteInfo(new BiojavaGFF(gtf.getPath()),
				path("candstatout.txt"));
		// B-2 has one gene column and the last line is empty, so only B-1 and B-3 count. Since B-3
		// lists the genes the other way round, #reads:2 shows both reads landing on one candidate.
		assertTrue(TestFiles.read(new File(path("candstatout.txt"))).contains("\tchr2\t#reads:2\n"));
	}

	@Test
	public void encompassingRegionsKeepTheirPairWithSeveralThreads() throws Exception {
		// 60 pairs GA<k> (chr1, +) - GB<k> (chr2, -), each joined by 20 reads apart: 20 regions on each gene
		List<String> exons = new ArrayList<String>();
		List<String> reads = new ArrayList<String>();
		List<String> lines = new ArrayList<String>();
		List<String> blocks = new ArrayList<String>();
		for (int k = 0; k < 60; k++) {
			// Pairs sit 1300 bases apart, and each exon covers start+1..start+1250. The last read
			// of a pair starts at start + 11 + 60 * 19 = start + 1151 and ends at start + 1175,
			// inside the exon. For k = 59, start = 77700, and the exon ends at 78950, within the
			// 80000-base contigs.
			int start = 1000 + 1300 * k;
			exons.add(TestFiles.exon("chr1", start + 1, start + 1250, '+', "XLOC_1" + k, "TCONS_1" + k, "GA" + k));
			exons.add(TestFiles.exon("chr2", start + 1, start + 1250, '-', "XLOC_2" + k, "TCONS_2" + k, "GB" + k));
			StringBuilder regions1 = new StringBuilder(), regions2 = new StringBuilder();
			for (int j = 0; j < 20; j++) {
				int read = start + 11 + 60 * j;
				reads.add("P" + k + "-" + j + " chr1 " + read + " 0");
				reads.add("P" + k + "-" + j + " chr2 " + read + " 0");
				group(lines, "P" + k + "-" + j, "XLOC_1" + k, "XLOC_2" + k);
				regions1.append("\tchr1\t1\t" + read + "\t" + (read + 24) + "\n");
				regions2.append("\tchr2\t2\t" + read + "\t" + (read + 24) + "\n");
			}
			// The block expected in regions.txt for pair k: a header, then its 20 chr1 regions and
			// 20 chr2 regions, in read order.
			blocks.add("GA" + k + ",\tGB" + k + ",\t#expr: 40\n" + regions1 + regions2);
		}
		lines.add("");
		Map<String, String> contigs = new LinkedHashMap<String, String>();
		contigs.put("chr1", TestFiles.randomBases(1, 80000));
		contigs.put("chr2", TestFiles.randomBases(2, 80000));
		TestFiles.writeBam(bam, contigs, reads.toArray(new String[0]));
		TestFiles.write(gtf, exons.toArray(new String[0]));
		TestFiles.write(resout, lines.toArray(new String[0]));

		CreateCandidateList.main(new String[] { "-r", resout.getPath(), "-o", path("candidatelist.txt") });
		CandidateAnalyzer.main(new String[] { "-c", path("candidatelist.txt"), "-o", path("candstatout.txt"), "-g",
				gtf.getPath(), "-t", "2" });
		// Runs with -t 8 over 60 candidates, so the check below shows that each block keeps its
		// own regions under that thread count.
		CreateCandidatesBinary.main(new String[] { "-c", path("candstatout.txt.dat"), "-o", path("result.txt"), "-g",
				gtf.getPath(), "-b", bam.getPath(), "-e", path("regions.txt"), "-n", "2", "-m", "5000", "-i", "400",
				"-l", "25", "-s", path("transcripts.txt"), "-f", TestFiles.writeFasta(fasta, contigs).getPath(), "-x",
				path("filtered.txt"), "-t", "8" });
		String regions = TestFiles.read(new File(path("regions.txt")));
		for (String block : blocks)
			assertTrue(block, regions.contains(block));
		// 60 blocks x (1 header + 40 regions) = 2460 lines.
		assertEquals(60 * 41, regions.split("\n").length);
	}

	@Test
	public void binaryKeepsOverlappingGenesAndWritesWhatItReadBeforeABrokenStream() throws Exception {
		// GENEC (chr1 2001-2400, +) and GENEX (chr1 2201-2800, -) overlap; D-1..D-10 have a mate in each
		List<String> reads = new ArrayList<String>();
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			// The first mates start at 2023..2050 and end by 2074, inside GENEC only. The second
			// mates start at 2603..2630, past GENEC's end at 2400, so they fall in GENEX only.
			reads.add("D-" + i + " chr1 " + (2020 + 3 * i) + " 0");
			reads.add("D-" + i + " chr1 " + (2600 + 3 * i) + " 16");
			group(lines, "D-" + i, "XLOC_000003", "XLOC_000005");
		}
		lines.add("");
		TestFiles.writeBam(bam, genome, reads.toArray(new String[0]));
		TestFiles.write(gtf, TestFiles.exon("chr1", 2001, 2400, '+', "XLOC_000003", "TCONS_00000004", "GENEC"),
				TestFiles.exon("chr1", 2201, 2800, '-', "XLOC_000005", "TCONS_00000006", "GENEX"));
		TestFiles.write(resout, lines.toArray(new String[0]));
		CreateCandidateList.main(new String[] { "-r", resout.getPath(), "-o", path("candidatelist.txt") });
		CandidateAnalyzer.main(new String[] { "-c", path("candidatelist.txt"), "-o", path("candstatout.txt"), "-g",
				gtf.getPath(), "-t", "1" });
		CreateCandidatesBinary.main(new String[] { "-c", path("candstatout.txt.dat"), "-o", path("result.txt"), "-g",
				gtf.getPath(), "-b", bam.getPath(), "-e", path("regions.txt"), "-n", "8", "-m", "5000", "-l", "25", "-s",
				path("transcripts.txt"), "-x", path("filtered.txt"), "-t", "2" });
		String result = TestFiles.read(new File(path("result.txt")));
		assertTrue(result.startsWith("GENEC\tXLOC_000003\tchr1\t+\t2000\t2400\tGENEX\tXLOC_000005\tchr1\t-\t2200\t2800\t"));
		// One candidate line plus 10 reads x 2 mates.
		assertEquals(1 + 20, result.split("\n").length);

		// the stream breaks after its candidate: the pool ends and the candidate's lines are written
		File broken = new File(path("broken.dat"));
		// The copy of the candidates gets one extra byte after its serialized data, so reading
		// goes past the candidate into bytes that cannot be read as an object.
		Files.copy(new File(path("candstatout.txt.dat")).toPath(), broken.toPath());
		Files.write(broken.toPath(), new byte[] { 0 }, StandardOpenOption.APPEND);
		try {
			// The FASTA argument is null here, just as the main call above had no -f.
			new CreateCandidatesBinary(broken.getPath(), path("result2.txt"), new BiojavaGFF(gtf.getPath()), bam.getPath(),
					path("regions2.txt"), 8, 5000, 25, 400, path("transcripts2.txt"), null, path("filtered2.txt"), 2);
			// Reached only if the constructor returns without throwing.
			fail();
		} catch (StreamCorruptedException e) {
			// The output must still match the unbroken run, so the candidate read before the bad
			// bytes was written in full.
			assertEquals(result, TestFiles.read(new File(path("result2.txt"))));
		}
	}

	@Test
	public void createCandidatesReadsTheTextRowsOfGenesOnTwoContigs() throws Exception {
		// GENEA-GENEB and GENEC-GENED each join chr1 and chr2; on one contig they would lie 200 and -400 bases apart
		CreateCandidateList.main(new String[] { "-r", resout.getPath(), "-o", path("candidatelist.txt") });
		CandidateAnalyzer.main(new String[] { "-c", path("candidatelist.txt"), "-o", path("candstatout.txt"), "-g",
				gtf.getPath(), "-t", "1" });
		// CreateCandidates reads the text candstatout.txt rather than the .dat file.
		new CreateCandidates(path("candstatout.txt"), path("result.txt"), new BiojavaGFF(gtf.getPath()), bam.getPath(),
				path("regions.txt"), 8, 5000, 25, 400, path("transcripts.txt"), fasta.getPath(), path("filtered.txt"));
		String result = TestFiles.read(new File(path("result.txt")));
		assertTrue(result.contains("GENEA\tXLOC_000001\tchr1\t+\t100\t800\tGENEB\tXLOC_000002\tchr2\t-\t1000\t1800\t"));
		assertTrue(result.contains("GENEC\tXLOC_000003\tchr1\t+\t2000\t2400\tGENED\tXLOC_000004\tchr2\t-\t2000\t2400\t"));
	}

	@Test
	public void referenceMakerWritesEachExonOfTheGene() throws Exception {
		ReferenceMaker.main(new String[] { "-g", gtf.getPath(), "-i", "XLOC_000002", "-r", fasta.getPath(), "-o",
				path("gene.fa") });
		// Only GENEB's exons are written, the one at 1501 first, with headers holding the GTF
		// starts 1501 and 1001.
		assertEquals(">TCONS_00000003@XLOC_000002@neg@1501@1800" + TestFiles.bases(genome, "chr2", 1501, 1800, true)
				+ ">TCONS_00000003@XLOC_000002@neg@1001@1200" + TestFiles.bases(genome, "chr2", 1001, 1200, true),
				TestFiles.read(new File(path("gene.fa"))).replace("\n", ""));
	}

	@Test
	public void unorderedListPairsTheGenesOfBothMates() throws Exception {
		// B-1's mate-2 line comes after B-2, so B-1's mates are paired even though its lines are
		// not adjacent. B-2 has no mate-2 line and does not appear in the output.
		File mapping = TestFiles.write(tmp.newFile("mapping.txt"), "B-1\t1/2\tchr1\tXLOC_000001|XLOC_000003",
				"B-2\t1/2\tchr1\tXLOC_000001", "B-1\t2/2\tchr2\tXLOC_000002");
		CreateCandidateList_unordered.main(new String[] { "-r", mapping.getPath(), "-o", path("unordered.txt") });
		assertEquals("B-1\t|XLOC_000001|XLOC_000003|\t|XLOC_000002|\n", TestFiles.read(new File(path("unordered.txt"))));
	}

	/** Runs a tool's main as its own process and returns its exit status. */
	static int status(String... classAndArgs) throws Exception {
		// Uses this JVM's own java binary and class path, so the tool runs with the same classes
		// as the test.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(classAndArgs));
		// Output and errors are merged and thrown away; waitFor returns the child's exit status.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.start().waitFor();
	}

	@Test
	public void toolsEndWithAnErrorStatusOnAMissingInput() throws Exception {
		// The missing input must give status 1 and leave no output file behind.
		assertEquals(1, status(CreateCandidateList_unordered.class.getName(), "-r", path("missing.txt"), "-o",
				path("unordered.txt")));
		assertFalse(new File(path("unordered.txt")).exists());
		// CreateCandidatesBinary is expected to end with 255, not 1, on a missing .dat file.
		assertEquals(255, status(CreateCandidatesBinary.class.getName(), "-c", path("missing.dat"), "-o",
				path("result.txt"), "-g", gtf.getPath(), "-b", bam.getPath(), "-e", path("regions.txt"), "-s",
				path("transcripts.txt"), "-x", path("filtered.txt"), "-n", "3", "-m", "100", "-i", "500", "-l", "25",
				"-f", fasta.getPath(), "-t", "2"));
	}
}

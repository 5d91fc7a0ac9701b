/*
 * Reads a list of candidate gene pairs, each a header line followed by the names of its supporting
 * reads, and pulls those reads from an indexed BAM file over the two gene regions. Reads are split
 * by which gene they overlap, cross-checked through GeneUtils.getValidEnco1, and then written to
 * three outputs: covered regions, supported transcript pairs, and a per-candidate read listing.
 * Candidates that fail are explained on a separate filtered writer. Both constructors run this
 * whole pipeline and then flush and close every writer. They share the GeneUtils parser and the
 * gtfi annotation field with the helper methods. main checks the options, loads the GTF
 * annotation, and hands the work to CreateCandidatesBinary.
 */
package it.melrotra.GeneUtils;

import gnu.getopt.Getopt;

import it.melrotra.CreateExactCandidateList.CandidateCouple;
import it.melrotra.CreateExactCandidateList.GeneInfo;
import it.melrotra.CreateExactCandidateList.Transcript;
import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import net.sf.picard.util.Interval;
import net.sf.picard.util.IntervalList;
import net.sf.picard.util.IntervalUtil;
import net.sf.picard.util.SamRecordIntervalIteratorFactory;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.util.CloseableIterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.biojava.nbio.genome.parsers.gff.Location;

public class CreateCandidates {

	private int limitreads = 0;

	/**
	 * Annotation set by both constructors; readsinTrasccript and writeTranscriptList read it from
	 * here instead of taking it as an argument.
	 */
	private GTFInterface gtfi;
	
	/**
	 * Parses each candidate header line; both constructors give it the minimum supporting reads,
	 * maximum inner length and maximum gap distance before the first line is read.
	 */
	GeneUtils geneParser = null;
	
	private static Logger logger = Logger.getLogger(CreateCandidates.class.getName());
	
	private static ExecutorService executor = null;

	

	
	/**
	 * Reads the candidate list, collects from the BAM file the encompassing reads of each candidate
	 * and writes the expressed regions, the transcript report and the candidate reads.
	 * Candidates without valid supporting reads are reported on the filtered writer.
	 */
	public CreateCandidates(BufferedReader rgfbr, BufferedWriter cso_w, GTFInterface gtfi, String bam_path, String expr_file, int limitReads, int maxgapdistance, int mateLength, int maximum_inner_length, BufferedWriter transcript_writer, String fasta_file, BufferedWriter filtered) {
		// The parser is configured once and then reused for every candidate line of the input.
		geneParser = new GeneUtils();
		geneParser.setMinSuppReads(limitReads);
		geneParser.setMaximumInnerLength(maximum_inner_length);
		geneParser.setMaxgapdistance(maxgapdistance);
		this.gtfi = gtfi;
		FileWriter fw_expr;
		try {
			// FileWriter truncates an existing file, so each run rewrites the expressed-regions
			// output from scratch; this writer is owned and closed here.
			fw_expr = new FileWriter(new File(expr_file));
			String line = "";
			int count = 0;
			File bamFile = new File(bam_path);
			// The index must sit beside the BAM with ".bai" appended to the full name, e.g.
			// /data/run.bam needs /data/run.bam.bai.
			File baiFile = new File(bamFile.getAbsolutePath() + ".bai");
			
			// The true argument asks SAMFileReader to decode records eagerly when it reads them.
			SAMFileReader bam = new SAMFileReader(bamFile, baiFile, true);
			SamRecordIntervalIteratorFactory sriif = new SamRecordIntervalIteratorFactory();
			SAMFileHeader bamheader = bam.getFileHeader();
			
			// Lines that start with a tab are read lines. They are skipped here when no candidate
			// consumed them, which happens when getCandidateCouple returns null. Lines shorter
			// than two characters are skipped as blank.
			while ( (line = rgfbr.readLine()) != null ) {
				if (line.matches("^\t.*") || line.length() < 2) 
					continue;
				
				count++;
				
				CandidateCouple candidate;
				if( (candidate = geneParser.getCandidateCouple(line, gtfi, filtered)) != null ) {
					HashMap<String, SAMRecord> encompassing = new HashMap<String, SAMRecord>();
					
					// The header must contain the "#reads:" tag followed by nothing but the
					// number, e.g. "...#reads:3" gives 3; a missing tag or trailing text makes
					// this line throw.
					int readsnum = Integer.parseInt(line.split("#reads:")[1]);
					
					// Exactly readsnum lines are consumed as read lines; if the file ends early,
					// readLine returns null and the split fails.
					for (int i = 0; i < readsnum; i++) {
						line = rgfbr.readLine();
						
						// Read lines start with a tab, so field 0 of the split is empty and field
						// 1 is the read name, e.g. "\tR42\t..." gives "R42".
						String id = line.split("\t")[1];
						
						// The map only serves as a set of names; the null values are never
						// replaced.
						encompassing.put(id, null);
					}					
					
					// The header supplies the sequence dictionary that sort and the overlap check
					// use to order references.
					IntervalList il = new IntervalList(bamheader);
					
					Location locg1 = candidate.getGeneInfo1().getGeneLocation();
					Location locg2 = candidate.getGeneInfo2().getGeneLocation();
					
					Interval interval1 = new Interval(candidate.getGeneInfo1().getGeneRef(), locg1.start(), locg1.end());					
					Interval interval2 = new Interval(candidate.getGeneInfo2().getGeneRef(), locg2.start(), locg2.end());
					
					il.add(interval1);
					il.add(interval2);
					
					il.sort();
					
					//Checking if the gene1.end < gene2.start. If not, swap intervals
					try {
						// This throws when the sorted intervals overlap or are out of order. In
						// that case they are merged into one sorted list of unique intervals.
						IntervalUtil.assertOrderedNonOverlapping(il.iterator(), bamheader.getSequenceDictionary());
					} catch (RuntimeException e) {
						il.unique();
					}					
					
					// SILENT keeps malformed records from raising validation errors while the gene
					// regions are iterated.
					bam.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
										
					// One query covers both gene intervals; the sorting and merging above give the
					// factory the ordered, non-overlapping list it works from.
					CloseableIterator<SAMRecord> ci = sriif.makeSamRecordIntervalIterator(bam, il.getIntervals(), true);
					
					ArrayList<SAMRecord> encompassing_list_g1 = new ArrayList<SAMRecord>();
					ArrayList<SAMRecord> encompassing_list_g2 = new ArrayList<SAMRecord>();
					
					while(ci.hasNext()){
					
						// Names are cut at the first '/', e.g. "R42/1" and "R42/2" both look up
						// "R42", so both mates of a listed pair are kept.
						SAMRecord samrec = ci.next();
					
						Location l1 = candidate.getGeneInfo1().getGeneLocation();
						Location l2 = candidate.getGeneInfo2().getGeneLocation();
						
						//Checking if the read is in the reads list (current candidate reads)
						if(encompassing.containsKey(samrec.getReadName().split("/")[0])) {
							// The overlap test is strict on both ends. For a gene at 100-200, a
							// read at 195-250 counts, but one at 200-260 does not. Gene1 is tested
							// first, so a read overlapping both genes on one reference goes to
							// gene1 only.
							if (samrec.getReferenceName().equals(candidate.getGeneInfo1().getGeneRef()) && samrec.getAlignmentStart() < l1.end() && samrec.getAlignmentEnd() > l1.start()) {
								encompassing_list_g1.add(samrec);
							}
							else if(samrec.getReferenceName().compareTo(candidate.getGeneInfo2().getGeneRef()) == 0 && samrec.getAlignmentStart() < l2.end() && samrec.getAlignmentEnd() > l2.start()) {
								encompassing_list_g2.add(samrec);
							}
							else
								logger.error("Error: Uncoherent read reference!");
						}
						
					}	
					// Closing the iterator before the next candidate matters, because
					// SAMFileReader refuses to open a new iterator while one is still open.
					ci.close();
					
					// The order is fixed: gene2 is checked against the already reduced gene1 list.
					// Both casts require getValidEnco1 to return an ArrayList.
					encompassing_list_g1 = (ArrayList<SAMRecord>) GeneUtils.getValidEnco1(encompassing_list_g1, encompassing_list_g2);
					encompassing_list_g2 = (ArrayList<SAMRecord>) GeneUtils.getValidEnco1(encompassing_list_g2, encompassing_list_g1);
					
					if (encompassing_list_g1.size() != encompassing_list_g2.size())
						logger.info("Unespected error. The number of encompassing reads is different for the two genes. Candidate: " + candidate);
					
					// A candidate with no valid reads on either side is logged to the filtered
					// writer and produces none of the three outputs.
					if (encompassing_list_g1.size() == 0 || encompassing_list_g2.size() == 0) {
						filtered.write("candidate " + candidate.toString() + " filtered because they had 0 valid supporting reads\n");
						continue;
					}
					
					// The gap-distance result only adds a line to the filtered writer; the
					// candidate still goes on to all three outputs below.
					boolean encompassing_g1_valididy = GeneUtils.FilterEncompassingByMaximumGapDistance(encompassing_list_g1, bamheader, maxgapdistance, mateLength);
					boolean encompassing_g2_valididy = GeneUtils.FilterEncompassingByMaximumGapDistance(encompassing_list_g2, bamheader, maxgapdistance, mateLength);					
					
					if (!encompassing_g1_valididy || !encompassing_g2_valididy)
						filtered.write("candidate " + candidate.toString() + " filtered because of MAXIMUM GAP DISTANCE (Filter disabled\n");
					
					// Each kept candidate is written to the regions file, the transcript report
					// and the candidate-reads file, in that order.
					writeEconpassingRegion(candidate, encompassing_list_g1, encompassing_list_g2, bamheader, fw_expr);					
					orderedTranscriptsReport(candidate, encompassing_list_g1, encompassing_list_g2, gtfi, bamheader, transcript_writer);			
					flushCandidate(candidate, encompassing_list_g1, encompassing_list_g2, cso_w, bamheader);	
				}
			}
			
			// Every writer passed in is closed here, so the caller cannot reuse them; the
			// candidate reader rgfbr is left open.
			bam.close();
			cso_w.flush();
			transcript_writer.flush();
			fw_expr.flush();
			filtered.flush();
			transcript_writer.close();
			fw_expr.close();
			cso_w.close();
			filtered.close();
		} catch (FileNotFoundException e) {
			// A missing file ends the process, and so does any other IOException.
			logger.error(e);
			System.out.println("File not found: " + e.getMessage());
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	 }
	
	/**
	 * 
	 * @param lcpath Path to .lc file
	 * @param csopath path to .cso file
	 */
	public CreateCandidates(String lcpath, String csopath, GTFInterface gtfi, String bam_path, String expr_file, int limitReads, int maxgapdistance, int mateLength, int maximum_inner_length, String transcript_file, String fasta_file, String filtered_file) {
		// Runs the same pipeline as the constructor taking readers and writers, but opens every
		// input and output from the given paths itself.
		geneParser = new GeneUtils();									//Initializing the GeneParser
		geneParser.setMinSuppReads(limitReads);
		geneParser.setMaximumInnerLength(maximum_inner_length);
		geneParser.setMaxgapdistance(maxgapdistance);
		this.gtfi = gtfi;
		FileWriter fw_expr;
		FileReader listcandidatefile;
		try {
			// Each output path is opened for overwrite before the loop, so an existing file is
			// truncated even if no candidate is kept.
			BufferedWriter filtered = new BufferedWriter(new FileWriter(new File(filtered_file)));
			fw_expr = new FileWriter(new File(expr_file));
			listcandidatefile = new FileReader(new File(lcpath));
			
			// Candidate list layout: a header line with "#reads:N", then N tab-led lines whose
			// second field is a read name.
			BufferedReader rgfbr = new BufferedReader(listcandidatefile);
			String line = "";
			BufferedWriter cso_w = new BufferedWriter(new FileWriter(new File(csopath)));
			BufferedWriter transcript_writer = new BufferedWriter(new FileWriter(new File(transcript_file)));
			int count = 0;
			File bamFile = new File(bam_path);
			File baiFile = new File(bamFile.getAbsolutePath() + ".bai");
			
			SAMFileReader bam = new SAMFileReader(bamFile, baiFile, true);
			SamRecordIntervalIteratorFactory sriif = new SamRecordIntervalIteratorFactory();
			SAMFileHeader bamheader = bam.getFileHeader();
			
			while ( (line = rgfbr.readLine()) != null ) {
				if (line.matches("^\t.*") || line.length() < 2) 
					continue;
				
				count++;
				
				CandidateCouple candidate;
				if( (candidate = geneParser.getCandidateCouple(line, gtfi, filtered)) != null ) {
					HashMap<String, SAMRecord> encompassing = new HashMap<String, SAMRecord>();
					
					int readsnum = Integer.parseInt(line.split("#reads:")[1]);
					
					for (int i = 0; i < readsnum; i++) {
						line = rgfbr.readLine();
						
						String id = line.split("\t")[1];
						
						encompassing.put(id, null);
					}					
					
					IntervalList il = new IntervalList(bamheader);
					
					Location locg1 = candidate.getGeneInfo1().getGeneLocation();
					Location locg2 = candidate.getGeneInfo2().getGeneLocation();
					
					Interval interval1 = new Interval(candidate.getGeneInfo1().getGeneRef(), locg1.start(), locg1.end());					
					Interval interval2 = new Interval(candidate.getGeneInfo2().getGeneRef(), locg2.start(), locg2.end());
					
					il.add(interval1);
					il.add(interval2);
					
					il.sort();
					
					//Checking if the gene1.end < gene2.start. If not, swap intervals
					try {
						// When the sorted intervals overlap, they are merged into one sorted list
						// of unique intervals.
						IntervalUtil.assertOrderedNonOverlapping(il.iterator(), bamheader.getSequenceDictionary());
					} catch (RuntimeException e) {
						il.unique();
					}					
					
					bam.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
										
					CloseableIterator<SAMRecord> ci = sriif.makeSamRecordIntervalIterator(bam, il.getIntervals(), true);
					
					ArrayList<SAMRecord> encompassing_list_g1 = new ArrayList<SAMRecord>();
					ArrayList<SAMRecord> encompassing_list_g2 = new ArrayList<SAMRecord>();
					
					while(ci.hasNext()){
					
						SAMRecord samrec = ci.next();
					
						Location l1 = candidate.getGeneInfo1().getGeneLocation();
						Location l2 = candidate.getGeneInfo2().getGeneLocation();
						
						//Checking if the read is in the reads list (current candidate reads)
						if(encompassing.containsKey(samrec.getReadName().split("/")[0])) {
							if (samrec.getReferenceName().equals(candidate.getGeneInfo1().getGeneRef()) && samrec.getAlignmentStart() < l1.end() && samrec.getAlignmentEnd() > l1.start()) {
								encompassing_list_g1.add(samrec);
							}
							else if(samrec.getReferenceName().compareTo(candidate.getGeneInfo2().getGeneRef()) == 0 && samrec.getAlignmentStart() < l2.end() && samrec.getAlignmentEnd() > l2.start()) {
								encompassing_list_g2.add(samrec);
							}
							else
								logger.error("Error: Uncoherent read reference!");
						}
						
					}	
					ci.close();
					
					encompassing_list_g1 = (ArrayList<SAMRecord>) GeneUtils.getValidEnco1(encompassing_list_g1, encompassing_list_g2);
					encompassing_list_g2 = (ArrayList<SAMRecord>) GeneUtils.getValidEnco1(encompassing_list_g2, encompassing_list_g1);
					
					if (encompassing_list_g1.size() != encompassing_list_g2.size())
						logger.info("Unespected error. The number of encompassing reads is different for the two genes. Candidate: " + candidate);
					
					if (encompassing_list_g1.size() == 0 || encompassing_list_g2.size() == 0) {
						filtered.write("candidate " + candidate.toString() + " filtered because they had 0 valid supporting reads\n");
						continue;
					}
					
					boolean encompassing_g1_valididy = GeneUtils.FilterEncompassingByMaximumGapDistance(encompassing_list_g1, bamheader, maxgapdistance, mateLength);
					boolean encompassing_g2_valididy = GeneUtils.FilterEncompassingByMaximumGapDistance(encompassing_list_g2, bamheader, maxgapdistance, mateLength);					
					
					if (!encompassing_g1_valididy || !encompassing_g2_valididy)
						filtered.write("candidate " + candidate.toString() + " filtered because of MAXIMUM GAP DISTANCE (Filter disabled\n");
					
					writeEconpassingRegion(candidate, encompassing_list_g1, encompassing_list_g2, bamheader, fw_expr);					
					orderedTranscriptsReport(candidate, encompassing_list_g1, encompassing_list_g2, gtfi, bamheader, transcript_writer);			
					flushCandidate(candidate, encompassing_list_g1, encompassing_list_g2, cso_w, bamheader);	
				}
			}
			
			// This constructor opened the candidate reader itself, so it closes it here along with
			// the BAM and all writers.
			rgfbr.close();
			bam.close();
			cso_w.flush();
			transcript_writer.flush();
			fw_expr.flush();
			filtered.flush();
			transcript_writer.close();
			fw_expr.close();
			cso_w.close();
			filtered.close();
		} catch (FileNotFoundException e) {
			logger.error(e);
			System.out.println("File not found: " + e.getMessage());
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	 }

	/**
	 * Writes the merged regions covered by the encompassing reads of both genes.
	 * @throws IOException 
	 */
	private void writeEconpassingRegion(CandidateCouple candidate, ArrayList<SAMRecord> encompassing_list_g1, ArrayList<SAMRecord> encompassing_list_g2, SAMFileHeader samheader, FileWriter fw_expr) throws IOException {
		
		// Each gene's reads are turned into coverage intervals by GeneUtils, so the count written
		// below is of intervals, not of reads.
		List<Interval> encompassing_locs_overlapped_g1 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g1, samheader);
		List<Interval> encompassing_locs_overlapped_g2 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g2, samheader);
		
		// The header counts regions from both genes, e.g. 2 regions for gene1 and 3 for gene2 give
		// "#expr: 5". The lines after it are tagged 1 or 2 by gene.
		fw_expr.write(candidate.getGeneInfo1().getGeneName() + ",\t" + candidate.getGeneInfo2().getGeneName() + ",\t" + "#expr: " + (encompassing_locs_overlapped_g1.size() + encompassing_locs_overlapped_g2.size()) + "\n");
		
		for ( Interval i : encompassing_locs_overlapped_g1 ) {
			fw_expr.write("\t" + candidate.getGeneInfo1().getGeneRef() + "\t" + 1 + "\t" + (i.getStart()) + "\t" + (i.getEnd()) + "\n");
		}
	
		for ( Interval i : encompassing_locs_overlapped_g2 ) {
			fw_expr.write("\t" + candidate.getGeneInfo2().getGeneRef() + "\t" + 2 + "\t" + (i.getStart()) + "\t" + (i.getEnd()) + "\n");
		}
	}
	
	/**
	 * Writes each supported pair of transcripts of the two genes, with the 5' transcript first.
	 * @throws IOException 
	 */
	private void orderedTranscriptsReport(CandidateCouple candidate, ArrayList<SAMRecord> encompassing_list_g1, ArrayList<SAMRecord> encompassing_list_g2, GTFInterface gtfi, SAMFileHeader samheader, BufferedWriter transcript_writer) throws IOException {
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		
		String gene1_id = candidate.getGeneInfo1().getGeneID();
		String gene2_id = candidate.getGeneInfo2().getGeneID();
		
		// Both collections come from the annotation by gene id; a gene with no transcripts gives
		// no report lines.
		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(gene1_id);
		Collection<String> transcripts2 = gtfi.getTranscriptsByGeneId(gene2_id);
		
		// creates the transcript
		Map<String, Transcript> transcripts = new HashMap<String, Transcript>();
		for ( String transcript1 : transcripts1 ) {
			Transcript t1 = transcripts.get(transcript1);
			if ( t1 == null ) {
				t1 = new Transcript(transcript1, encompassing_list_g1, gtfi);
				transcripts.put(transcript1, t1);
			}
			// Transcripts with neither positive nor negative reads are skipped before the inner
			// loop, which saves building gene2 transcripts for them.
			if ( (t1.getNegative().size() == 0) && (t1.getPositive().size() == 0) ) continue;
				
			for ( String transcript2 : transcripts2 ) {
				Transcript t2 = transcripts.get(transcript2);
				if ( t2 == null ) {
					t2 = new Transcript(transcript2, encompassing_list_g2, gtfi);
					transcripts.put(transcript2, t2);
				}
				if ( (t2.getNegative().size() == 0) && (t2.getPositive().size() == 0) ) continue;
				
				// A pair is written with gene1 first when gene1 has positive reads and gene2 has
				// negative ones; the next check writes the reverse order. One pair can match both
				// tests and be written twice.
				if ( (t1.getPositive().size() != 0) && (t2.getNegative().size() != 0) ) {
					transcript_writer.write(gene1 + "\t" + t1.getStart() + "\t" + t1.getEnd() + "\t" + t1.getStrand() + "\t" + transcript1 + "\t" + gene2 + "\t" + t2.getStart() + "\t" + t2.getEnd() + "\t" + t2.getStrand() + "\t" + transcript2 + "\n");
				}
				if ( (t2.getPositive().size() != 0) && (t1.getNegative().size() != 0) ) {
					transcript_writer.write(gene2 + "\t" + t2.getStart() + "\t" + t2.getEnd() + "\t" + t2.getStrand() + "\t" + transcript2 + "\t" + gene1 + "\t" + t1.getStart() + "\t" + t1.getEnd() + "\t" + t1.getStrand() + "\t" + transcript1 + "\n");
				}
			}
		}
	}

	
	/**
	 * Returns true at the first read the annotation places inside the transcript; an empty list
	 * gives false.
	 */
	private boolean readsinTrasccript(ArrayList<SAMRecord> encompassing_list_g1, String transcript_id) {
		for (SAMRecord mate : encompassing_list_g1) {
			if (gtfi.samRecordisinTranscript(mate, transcript_id)) return true;
		}
		return false;
	}

	/**
	 * Splits each gene's reads by the mate's strand relative to the gene strand. It then picks
	 * which gene is 5', builds the ordered couple, and writes both reports. It returns null when
	 * the two genes have equal read totals.
	 */
	private CandidateCouple genReference(CandidateCouple candidate, ArrayList<SAMRecord> encompassing_list_g1, ArrayList<SAMRecord> encompassing_list_g2,
			GTFInterface gtfi, SAMFileHeader samheader, BufferedWriter output, String output_dir, BufferedWriter transcript_writer, String fasta_file) {
		
		List<SAMRecord> gene1Positive = new ArrayList<SAMRecord>();
		List<SAMRecord> gene1Negative = new ArrayList<SAMRecord>();
		List<SAMRecord> gene2Positive = new ArrayList<SAMRecord>();
		List<SAMRecord> gene2Negative = new ArrayList<SAMRecord>();
		
		String strandgene1 = candidate.getGeneInfo1().getStrand();
		String strandgene2 = candidate.getGeneInfo2().getStrand();
		
		// On a '+' gene, a read whose mate is on the negative strand counts as negative. On a '-'
		// gene the two lists are swapped.
		if (strandgene1.equals("+")) {
			for (SAMRecord samread : encompassing_list_g1) {
				if (samread.getMateNegativeStrandFlag())
					gene1Negative.add(samread);
				else
					gene1Positive.add(samread);
			}
		}
		else {
			for (SAMRecord samread : encompassing_list_g1) {
				if (samread.getMateNegativeStrandFlag())
					gene1Positive.add(samread);
				else
					gene1Negative.add(samread);
			}
		}
		if (strandgene2.equals("+")) {
			for (SAMRecord samread : encompassing_list_g2) {
				if (samread.getMateNegativeStrandFlag())
					gene2Negative.add(samread);
				else
					gene2Positive.add(samread);
			}
		}
		else {
			for (SAMRecord samread : encompassing_list_g2) {
				if (samread.getMateNegativeStrandFlag())
					gene2Positive.add(samread);
				else
					gene2Negative.add(samread);
			}
		}
		int somma = gene1Positive.size() + gene1Negative.size();
		int somma2 = gene2Positive.size() + gene2Negative.size();
		
		CandidateCouple definitivo = null;
		
		// The ordered couple and reports are produced only when the totals differ; equal totals
		// leave definitivo null.
		if (somma != somma2) {
			
			// Gene1 is taken as 5' when it has more positive than negative reads; a tie falls to
			// the else branch, which makes gene2 the 5' gene.
			if ( gene1Positive.size() > gene1Negative.size() ) {
				
				// Percentages use integer division, e.g. 7 positive of 10 total prints 70.
				System.out.print("gene1 (" + candidate.getGeneInfo1().getGeneName() + candidate.getGeneInfo1().getStrand() + ") is the 5' with " + (gene1Positive.size()*100/somma) + "% supporting reads over " + somma + " total");
				System.out.println(", gene2 (" + candidate.getGeneInfo2().getGeneName() + candidate.getGeneInfo2().getStrand() + ") is the 3' with " + (gene2Negative.size()*100/somma2) + "% supporting reads over " + somma2 + " total");
				
				// The support count passed is the number of gene1 positive reads.
				definitivo = new	CandidateCouple(
												candidate.getGeneInfo1(),
												candidate.getGeneInfo2(),
												gene1Positive.size());
				List<Interval> intervals1 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene1Positive, samheader);
				List<Interval> intervals2 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene2Negative, samheader);
				writeTranscriptList(definitivo, intervals1, intervals2);
				try {
					createReport(definitivo, gene1Positive, gene2Negative, transcript_writer, samheader, gtfi);
					// The second report writes a per-pair file under a folder named "test1",
					// relative to the working directory.
					createReport(definitivo, gene1Positive, gene2Negative, "test1", samheader, gtfi);
				} catch (IOException e) {
					// An I/O failure is only printed, and the built couple is still returned.
					e.printStackTrace();
					System.err.println("Errore IO");
				}
				
			}
			
			else {
			
				System.out.print("gene1 (" + candidate.getGeneInfo1().getGeneName() + candidate.getGeneInfo1().getStrand() + ") is the 3' with " + (gene1Negative.size()*100/somma) + "% supporting reads over " + somma + " total");
				System.out.println(", gene2 (" + candidate.getGeneInfo2().getGeneName() + candidate.getGeneInfo2().getStrand() + ") is the 5' with " + (gene2Positive.size()*100/somma2) + "% supporting reads over " + somma2 + " total");
				
				// The couple is reordered so gene2 comes first as the 5' gene, with gene1's
				// negative read count as its support.
				definitivo = new	CandidateCouple(
												candidate.getGeneInfo2(),
												candidate.getGeneInfo1(),
												gene1Negative.size());
				List<Interval> intervals1 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene1Negative, samheader);
				List<Interval> intervals2 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene2Positive, samheader);
				writeTranscriptList(definitivo, intervals1, intervals2);
				try {
					createReport(definitivo, gene2Positive, gene1Negative, transcript_writer, samheader, gtfi);
					createReport(definitivo, gene2Positive, gene1Negative, "test1", samheader, gtfi);
				} catch (IOException e) {
					e.printStackTrace();
					System.err.println("Errore IO");
				}
				
			}
		}
		return definitivo;
	}


	/**
	 * Prints the annotated transcripts of the first gene of the couple
	 */
	private void writeTranscriptList(CandidateCouple candidates, List<Interval> intervals1, List<Interval> intervals2) {
		// Both genes' transcript ids are gathered from the gtfi field, but only gene1's list is
		// printed below.
		Vector<String> transcripts1 = new Vector<String>();
		Vector<String> transcripts2 = new Vector<String>();
		
		GeneInfo gene1 = candidates.getGeneInfo1();
		GeneInfo gene2 = candidates.getGeneInfo2();
		
		transcripts1.addAll( gtfi.getTranscriptsByGeneId( gene1.getGeneID() ) );
		transcripts2.addAll( gtfi.getTranscriptsByGeneId( gene2.getGeneID() ) );
				
		System.out.println(transcripts1);
	}
	
	
	/**
	 * Puts together the reads according to the transcript location in the annotation file, excluding reads with other 
	 * location, and writes a line for each pair of transcripts of the two genes supported by valid reads.
	 * @throws IOException
	 */
	private void createReport(CandidateCouple candidate, List<SAMRecord> gene5record, List<SAMRecord> gene3record, BufferedWriter bw, SAMFileHeader header, GTFInterface gtfi) throws IOException {
		// Writes one tab-separated line per transcript pair that still has reads on both sides
		// after validation. It flushes but does not close bw, which stays with the caller.
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo1().getGeneID());
		Collection<String> transcripts2 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo2().getGeneID());
		
		int count = 0;
		for ( String transcript_id1 : transcripts1 ) {
			
			// Only gene5 reads the annotation places in this transcript are kept. A transcript
			// with none skips the whole inner loop.
			List<SAMRecord> gene5subread = new LinkedList<SAMRecord>();
			for ( SAMRecord record : gene5record ) {
				if ( gtfi.samRecordisinTranscript(record, transcript_id1) ) {
					gene5subread.add(record);
				}
			}
			if ( gene5subread.size() == 0 ) {
				logger.debug("transcript " + transcript_id1 + "for " + gene1 + " has 0 reads");
				continue;
			}
			
			for ( String transcript_id2 : transcripts2 ) {
				
				List<SAMRecord> gene3subread = new LinkedList<SAMRecord>();
				for ( SAMRecord record : gene3record ) {
					if ( gtfi.samRecordisinTranscript(record, transcript_id2) ) {
						gene3subread.add(record);
					}
				}
				
				if ( gene3subread.size() == 0 ) {
					logger.debug("transcript " + transcript_id2 + "for " + gene2 + " has 0 reads");
					continue;
				}
				
				logger.debug("transcriptread: pre validation -> " + gene5subread.size() + ":" + gene3subread.size() + " for " + gene1 + ":" + gene2);
				// Validation runs in both directions, and the gene3 pass uses the already reduced
				// gene5 list; a pair left empty on either side is not written.
				List<SAMRecord> gene5validread = GeneUtils.getValidEnco1(gene5subread, gene3subread);
				gene3subread = GeneUtils.getValidEnco1(gene3subread, gene5validread);
				logger.debug("transcriptread: post validation -> " + gene5validread.size() + ":" + gene3subread.size() + " for " + gene1 + ":" + gene2);
				
				if ( (gene5validread.size() == 0) || (gene3subread.size() == 0) ) {
					continue;
				}
				
				List<Interval> intervals1 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene5validread, header);
				List<Interval> intervals2 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene3subread, header);
				
				
				// End is the largest end among positive-strand intervals. It stays 0 when none are
				// positive, e.g. positive intervals 100-150 and 300-380 give 380.
				int end = 0;
				for ( Interval i : intervals1 ) {
					if ( i.isPositiveStrand() ) {
						if ( end < i.getEnd() ) end = i.getEnd();
						else if ( end < i.getStart() ) end = i.getStart();
					}
				}
				
				// Start begins at the first interval's start and drops to a negative-strand
				// interval's end when that is lower. For example, first 500-600 then 400-450 gives
				// 450.
				int start = intervals2.get(0).getStart();
				for ( Interval i : intervals2 ) {
					if ( i.isNegativeStrand() ) {
						if ( start > i.getEnd() ) start = i.getEnd();
						else if ( start > i.getStart() ) start = i.getStart();
					}
				}
				
				// A '+' gene1 is reported from its gene start and a '-' gene1 from its gene end,
				// each followed by the computed end.
				if (candidate.getGeneInfo1().getStrand().equals("+"))
					bw.write(gene1 + "\t" + candidate.getGeneInfo1().getGeneLocation().start() + "\t" + end + "\t" + candidate.getGeneInfo1().getStrand() + "\t" + transcript_id1 + "\t");
				else
					bw.write(gene1 + "\t" + candidate.getGeneInfo1().getGeneLocation().end() + "\t" + end + "\t" + candidate.getGeneInfo1().getStrand() + "\t" + transcript_id1 + "\t");
				
				// Gene2 columns are the computed start, then the gene end on '+' or the gene start
				// on '-'. Each line ends with a tab before the newline.
				if (candidate.getGeneInfo2().getStrand().equals("+"))
					bw.write( gene2 + "\t" + start + "\t" + candidate.getGeneInfo2().getGeneLocation().end()   + "\t" + candidate.getGeneInfo2().getStrand() + "\t" + transcript_id2 + "\t" + "\n" );
				else
					bw.write( gene2 + "\t" + start + "\t" + candidate.getGeneInfo2().getGeneLocation().start() + "\t" + candidate.getGeneInfo2().getStrand() + "\t" + transcript_id2 + "\t" + "\n" );

				count++;
				
			}
		}
		System.out.println("Found " + count + " combinations for " + gene1 + ":" + gene2);
		bw.flush();
	}
	
	
	
	/**
	 * A file is created for each couple of genes with the exact regions of the gene combining support reads
	 * @throws IOException
	 */
	private void createReport(CandidateCouple candidate, List<SAMRecord> gene5record, List<SAMRecord> gene3record, String output_folder, SAMFileHeader header, GTFInterface gtfi) throws IOException {
		// The folder is created on each call if missing, and the pair's file is rewritten, so a
		// later call for the same gene pair replaces the earlier file.
		new File(output_folder).mkdirs();
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		
		// The file name joins the two gene names, e.g. A and B give folder/A_B.txt.
		File f = new File(output_folder + "/" + gene1 + "_" + gene2 + ".txt");
		f.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		
		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo1().getGeneID());
		Collection<String> transcripts2 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo2().getGeneID());
		
		int count = 0;
		// Unlike the writer-based overload, every transcript pair is tried, and reads are
		// re-filtered for each pair.
		for (String transcript_id1 : transcripts1) {
			for (String transcript_id2 : transcripts2) {
				
				List<SAMRecord> gene5subread = new LinkedList<SAMRecord>();
				List<SAMRecord> gene3subread = new LinkedList<SAMRecord>();
				for ( SAMRecord record : gene5record ) {
					if ( gtfi.samRecordisinTranscript(record, transcript_id1) )
						gene5subread.add(record);
				}
				for ( SAMRecord record : gene3record ) {
					if ( gtfi.samRecordisinTranscript(record, transcript_id2) )
						gene3subread.add(record);
				}
				// The gene3 list is validated against the reduced gene5 list, so the order of
				// these two calls matters.
				gene5subread = GeneUtils.getValidEnco1(gene5subread, gene3subread);
				gene3subread = GeneUtils.getValidEnco1(gene3subread, gene5subread);
				
				if ( (gene5subread.size() == 0) || (gene3subread.size() == 0) ) continue;
						
				List<Interval> intervals1 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene5subread, header);
				List<Interval> intervals2 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene3subread, header);
				
				
				int end = 0;
				for ( Interval i : intervals1 ) {
					if ( i.isPositiveStrand() ) {
						if ( end < i.getEnd() ) end = i.getEnd();
						else if ( end < i.getStart() ) end = i.getStart();
					}
				}
				
				int start = intervals2.get(0).getStart();
				for ( Interval i : intervals2 ) {
					if ( i.isNegativeStrand() ) {
						if ( start > i.getEnd() ) start = i.getEnd();
						else if ( start > i.getStart() ) start = i.getStart();
					}
				}
				
				if (candidate.getGeneInfo1().getStrand().equals("+"))
					bw.write(transcript_id1 + "\t" + candidate.getGeneInfo1().getGeneLocation().start() + "\t" + end + "\t");
				else
					bw.write(transcript_id1 + "\t" + candidate.getGeneInfo1().getGeneLocation().end() + "\t" + end + "\t");
				
				if (candidate.getGeneInfo2().getStrand().equals("+"))
					bw.write( transcript_id2 + "\t" + start + "\t" + candidate.getGeneInfo2().getGeneLocation().end() + "\n" );
				else
					bw.write( transcript_id2 + "\t" + start + "\t" + candidate.getGeneInfo2().getGeneLocation().start() + "\n" );
					
				count++;
			}
		}
		// The count is printed only when no pair was written, together with both transcript lists
		// to help trace why.
		if (count == 0) {
			System.out.println("Found " + count + " combinations for " + gene1 + ":" + gene2 + ": " + transcripts1.toString() + transcripts2.toString());
		}
		bw.flush();
		// This overload owns its file, so it closes it after flushing.
		bw.close();
	}


	/**
	 * Writes the candidate followed by the encompassing reads of both genes.
	 * @throws IOException
	 */
	public void flushCandidate(
			CandidateCouple candidate, 
			List<SAMRecord> encompassing_list_g1,
			List<SAMRecord> encompassing_list_g2, 
			BufferedWriter candidate_w, 
			SAMFileHeader samheader) throws IOException {
		
		// The candidate text is written without a newline here; the first read line follows it
		// directly.
		candidate_w.write(candidate.toString());
		
		// Each read gives one line: gene tag, full read name including any mate suffix, alignment
		// start and CIGAR, then a trailing tab.
		Iterator<SAMRecord> record_it1 = encompassing_list_g1.iterator();
		while(record_it1.hasNext()) {
			SAMRecord record = record_it1.next();
					candidate_w.write("Gene1" + "\t" + record.getReadName() + "\t");
					candidate_w.write(record.getAlignmentStart() + "\t");
					candidate_w.write(record.getCigarString() + "\t");
					candidate_w.write("\n");
		}
		
		Iterator<SAMRecord> record_it2 = encompassing_list_g2.iterator();
		while(record_it2.hasNext()) {
			SAMRecord record = record_it2.next();
					candidate_w.write("Gene2" + "\t" + record.getReadName() + "\t");
					candidate_w.write(record.getAlignmentStart() + "\t");
					candidate_w.write(record.getCigarString() + "\t");
					candidate_w.write("\n");
		}
	}
	
	public void printGeneInfo(
		CandidateCouple candidate, 
		List<SAMRecord> encompassing_list_g1,
		List<SAMRecord> encompassing_list_g2, 
		BufferedWriter fw_expr, 
		SAMFileHeader samheader) throws IOException {
	
		// Writes the same regions block as writeEconpassingRegion, but with a plain tab between
		// gene names. The reads go to standard output, grouped after their gene's regions.
		System.out.println(candidate.toString());
		
		List<Interval> encompassing_locs_overlapped_g1 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g1, samheader);
		List<Interval> encompassing_locs_overlapped_g2 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g2, samheader);
		
		fw_expr.write(candidate.getGeneInfo1().getGeneName() + "\t" + candidate.getGeneInfo2().getGeneName() + "\t" + "#expr: " + (encompassing_locs_overlapped_g1.size() + encompassing_locs_overlapped_g2.size()) + "\n");
		
		for ( Interval i : encompassing_locs_overlapped_g1 ) {
			fw_expr.write("\t" + candidate.getGeneInfo1().getGeneRef() + "\t" + 1 + "\t" + (i.getStart()) + "\t" + (i.getEnd()) + "\n");
		}
		
		Iterator<SAMRecord> record_it1 = encompassing_list_g1.iterator();
		while(record_it1.hasNext()) {
			SAMRecord record = record_it1.next();
					System.out.print("Gene1" + "\t" + record.getReadName() + "\t");
					System.out.print(record.getAlignmentStart() + "\t");
					System.out.print(record.getCigarString() + "\t");
					System.out.print("\n");
		}
		
		for ( Interval i : encompassing_locs_overlapped_g2 ) {
			fw_expr.write("\t" + candidate.getGeneInfo2().getGeneRef() + "\t" + 2 + "\t" + (i.getStart()) + "\t" + (i.getEnd()) + "\n");
		}
		
		Iterator<SAMRecord> record_it2 = encompassing_list_g2.iterator();
		while(record_it2.hasNext()) {
			SAMRecord record = record_it2.next();
					System.out.print("Gene2" + "\t" + record.getReadName() + "\t");
					System.out.print(record.getAlignmentStart() + "\t");
					System.out.print(record.getCigarString() + "\t");
					System.out.print("\n");
		}
	}
	
	/**
	 * Returns the largest interval end, or 0 for an empty list; the int result is widened to long.
	 */
	public long getSup(List<Interval> i){

		int result = 0;
		int end = 0;
		
		for(Interval j:i){
			end = j.getEnd();
			if(end > result)
				result = end;
		}
		return result;
	}
	
	/**
	 * Returns the smallest interval start, using 0 as "not set yet". For example, starts 300 and
	 * 120 give 120, and an empty list gives 0.
	 */
	public long getInf(List<Interval> i){

		int result = 0;
		int start = 0;
		
		for(Interval j:i){
			start = j.getStart();
			if(result == 0 || start < result)
				result = start;
		}
		return result;		
	}
	

	/**
	 * Sorts the intervals and merges the consecutive ones closer than minum_distance
	 * @param intervals - intervals to merge
	 * @param header
	 * @param minum_distance
	 * @return the merged intervals
	 */
	private ArrayList<Interval> MergeIntervalsAccordingToMinumIntronDistance(ArrayList<Interval> intervals, SAMFileHeader header, int minum_distance){
		
		// Sorting happens in place, so the caller's list is reordered as well.
		GeneUtils.SortIntervalList(intervals);
		
		ArrayList<Interval> result = new ArrayList<Interval>();
		Iterator<Interval> intervals_it = intervals.iterator();
		
		if (intervals_it.hasNext()) {
			Interval curr = intervals_it.next();
			
			while(intervals_it.hasNext()) {
				Interval next = intervals_it.next();
				
				// Neighbours closer than minum_distance are joined. For example, with 50, 100-200
				// and 240-300 (gap 40) become 100-300, while a following 400-450 (gap 100) starts
				// a new interval.
				if ( (next.getStart() - curr.getEnd()) < minum_distance ) {
					// The merged interval keeps curr's sequence and start and takes next's end.
					curr = new Interval(curr.getSequence(), curr.getStart(), next.getEnd());
				}
				else {
					result.add(curr);
					curr = next;
				}
			}
			// The interval still being built is added after the loop, so a one-element list comes
			// back as that one interval.
			result.add(curr);
		}
		return result;
	}
	
	public static void main(String[] args) {
		// Every option letter is followed by ':' and so takes a value; for example, "-m 100" sets
		// the maximum gap distance.
		Getopt g = new Getopt("CreateCandidates", args, "c:o:g:i:b:n:m:e:l:s:f:x:");
		
		String encompassingExpressedRegionsFile = null;
		String listcandidatepath = null;
		String gtf_filepath = null;
		String candstatoutpath = null;
		String bam_file = null;
		// The numeric options keep -1 when absent. Only maxgapdistance is checked for it below.
		int maximum_inner_length = -1;
		int limitreads = -1;
		int maxgapdistance = -1;
		int mateLength = -1;
		String transcript_file = null;
		String fasta_file = null;
		String filtered_file = null;
		
		int c;
		while ((c = g.getopt()) != -1) {
			switch(c) {
			case 'c':
				listcandidatepath = g.getOptarg();
				break;
			case 'o':
				candstatoutpath = g.getOptarg();
				break;
			case 'g':
				gtf_filepath = g.getOptarg();
				break;
			case 'i':
				// A non-numeric value for -i, -n, -m or -l makes parseInt throw, which is not
				// caught here and ends the program.
				maximum_inner_length = Integer.parseInt(g.getOptarg());
				break;
			case 'b':
				bam_file = g.getOptarg();
				break;
			case 'n':
				limitreads = Integer.parseInt(g.getOptarg());
				break;
			case 'm':
				maxgapdistance = Integer.parseInt(g.getOptarg());
				break;
			case 'e':
				encompassingExpressedRegionsFile = g.getOptarg();
				break;
			case 'l':
				mateLength = Integer.parseInt(g.getOptarg());
				break;
			case 's':
				transcript_file = g.getOptarg();
				break;
			case 'f':
				fasta_file = g.getOptarg();
				break;
			case 'x':
				filtered_file = g.getOptarg();
				break;
			// An unknown option or one missing its value makes Getopt return '?', which exits with
			// status 1.
			case '?': 
				System.exit(1);
			default:
				System.exit(1);
				System.out.println("default");
			}
		}
		
		// Logging is configured from log4j.properties in the working directory, after the options
		// are parsed.
		PropertyConfigurator.configure("log4j.properties");
		
		// These options are required: -c, -o, -s, -e, -b, -m, -g and -x. The other options keep their
		// -1 or null defaults.
		if (listcandidatepath == null || candstatoutpath == null || transcript_file == null || encompassingExpressedRegionsFile == null || bam_file == null || maxgapdistance == -1 || gtf_filepath == null || filtered_file == null) {
			System.out.println("wrong usage");
			System.exit(-1);
		}
		
		GTFInterface gtfinterface = null;
		try {
			// Any failure while loading the annotation is logged and ends the run before the BAM
			// is opened.
			gtfinterface = new BiojavaGFF(gtf_filepath);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while reading the gtf file: " + e.getMessage());
			System.exit(-1);
		}
		long start = System.currentTimeMillis();
		try {
			// All processing is delegated to CreateCandidatesBinary with the parsed options; this
			// class's constructors are not used here.
			new CreateCandidatesBinary(listcandidatepath, candstatoutpath, gtfinterface, bam_file, encompassingExpressedRegionsFile, limitreads, maxgapdistance, mateLength, maximum_inner_length, transcript_file, fasta_file, filtered_file, 4);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		long end = System.currentTimeMillis();
		// Elapsed time is whole seconds by integer division, e.g. 2500 ms prints "Time:2s".
		System.out.println("Time:" + (end - start)/1000 + "s");
		return;
	}

	
}

/*
 * Runs a command-line step that reads serialized CandidateInfo objects from a file, drops those
 * with too few supporting read ids, and hands each remaining one to a
 * CreateCandidateBinaryRunnable on a fixed-size thread pool. All tasks receive the same four
 * writers, so writeEconpassingRegion and orderedTranscriptsReport write under a lock on the writer
 * they are given, and the constructor waits for the pool to drain before flushing and closing
 * them. main parses the options, loads the GTF annotation through BiojavaGFF and runs the whole
 * job inside the constructor. The other methods build per-transcript-pair reports and interval
 * summaries from lists of SAMRecords, using GTFInterface lookups and GeneUtils interval merging.
 */
package it.melrotra.GeneUtils;

import gnu.getopt.Getopt;

import it.melrotra.CreateExactCandidateList.CandidateCouple;
import it.melrotra.CreateExactCandidateList.GeneInfo;
import it.melrotra.CreateExactCandidateList.Transcript;
import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;
import it.melrotra.bellerophontes.data.CandidateInfo;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.sf.picard.util.Interval;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMRecord;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class CreateCandidatesBinary {

	private int limitreads = 0;
	private GTFInterface gtfi;
	
	/**
	 * Shared by every instance and thread; each constructor call replaces it with a fresh
	 * GeneUtils carrying that run's read, gap and inner-length settings.
	 */
	static GeneUtils geneParser = null;  

	private static Logger logger = Logger.getLogger(CreateCandidates.class.getName());

	/**
	 * Static, so a second construction replaces the pool reference; the constructor creates,
	 * fills, shuts down and awaits the pool in one call.
	 */
	private static ExecutorService executor = null;
	
	
	
	/**
	 * Does the whole job before returning: it opens the input stream and four writers, submits one
	 * task per candidate that passes the read filter, then blocks until every task has ended.
	 * threadlevel must be positive, as newFixedThreadPool rejects zero or less.
	 */
	public CreateCandidatesBinary(String input,String output,GTFInterface gtfi,String bam_path,String expr_file,int limitReads,int maxgapdistance,int mateLength,int maximum_inner_length, String transcript_file,String fasta_file,String filtered_file,int threadlevel) throws IOException, ClassNotFoundException  {
		geneParser = new GeneUtils();
		geneParser.setMinSuppReads(limitReads);
		geneParser.setMaximumInnerLength(maximum_inner_length);
		geneParser.setMaxgapdistance(maxgapdistance);
		this.gtfi = gtfi;
		
		
		executor = Executors.newFixedThreadPool(threadlevel);
		
		// The input must hold CandidateInfo objects written by Java serialization; a
		// ClassNotFoundException from readObject leaves the constructor only after the finally
		// block has drained the pool and closed the files.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(input));
		BufferedWriter output_stream = new BufferedWriter(new FileWriter(new File(output)));
		BufferedWriter encompassing_writer = new BufferedWriter(new FileWriter(new File(expr_file)));
		BufferedWriter transcript_writer = new BufferedWriter(new FileWriter(new File(transcript_file)));
		BufferedWriter filter_writer = new BufferedWriter(new FileWriter(new File(filtered_file)));

		CandidateInfo cinfo = null;
		
		
		try {
			int oisCount =0 ;
			// Reading stops either on a null object or on the EOFException caught below at end of
			// file; only the first way reaches the count message after the loop.
			while ((cinfo  =(CandidateInfo) ois.readObject()) != null){
				// Counted before the filter, so the number passed to each task is the candidate's
				// 1-based position in the stream, filtered ones included: if the second object is
				// filtered, the third still gets 3.
				oisCount++;
				
				// A candidate needs strictly more supporting read ids than limitReads: with
				// limitReads 2, a count of 2 is written to the filtered file and 3 is processed.
				// With the -1 default from main, no count of zero or more is filtered.
				if(cinfo.GetSupportingReadIdCount() <=limitReads){
					filter_writer.write("Cadidates: "+cinfo.toString() + "filtered for insufficient emcompassing reads\n" );
					continue;
				}
				
				CreateCandidateBinaryRunnable runn = new CreateCandidateBinaryRunnable(cinfo, maxgapdistance, output_stream, transcript_writer, filter_writer,encompassing_writer, gtfi, bam_path, mateLength,oisCount);
				// submit returns at once, so reading continues while earlier candidates are still
				// being processed and writing to the shared writers.
				executor.submit(runn);
				
				
			}
			System.out.println("Candidates info count = " + oisCount);
		} catch (EOFException eof) {
			// end of the serialized candidate stream
		} finally {
		
		
		
	
    // Every submitted task may still be writing to the shared writers, so the pool is shut down
    // and fully drained before any writer is flushed or closed, also when the stream fails to read.
    // A Long.MAX_VALUE wait in days means the wait in practice never times out.
    try {
		executor.shutdown();
		executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
		output_stream.flush();
		transcript_writer.flush();
		filter_writer.flush();
		output_stream.close();
		filter_writer.close();
		transcript_writer.close();
		encompassing_writer.close();
		
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
    
    ois.close();
		}
	
	}



	/**
	 * Merges each gene's reads into intervals through GeneUtils, then writes one header line with
	 * both gene names and the total interval count, then one line per interval tagged 1 for the
	 * first gene and 2 for the second. E.g. two intervals for gene 1 and one for gene 2 give
	 * '#expr: 3' followed by three lines.
	 */
	static void writeEconpassingRegion(CandidateCouple candidate,ArrayList<SAMRecord> encompassing_list_g1,ArrayList<SAMRecord> encompassing_list_g2 ,SAMFileHeader samheader, BufferedWriter output_writer) throws IOException {
		// Interval merging runs outside the lock, so only the writing is serialized between
		// threads.
		List<Interval> encompassing_locs_overlapped_g1 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g1, samheader);
		List<Interval> encompassing_locs_overlapped_g2 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g2, samheader);
		
		// The header and its interval lines are written under one lock, so no line of another
		// thread falls between them.
		synchronized (output_writer) {
			output_writer.write(candidate.getGeneInfo1().getGeneName()+",\t" + candidate.getGeneInfo2().getGeneName() + ",\t" + "#expr: " + (encompassing_locs_overlapped_g1.size()+encompassing_locs_overlapped_g2.size()) + "\n");
		
			for(Interval i: encompassing_locs_overlapped_g1){
				output_writer.write("\t" +candidate.getGeneInfo1().getGeneRef() + "\t" +  1+ "\t" + i.getStart() + "\t" + i.getEnd() + "\n");
			}
		
			for(Interval i: encompassing_locs_overlapped_g2){
				output_writer.write("\t" +candidate.getGeneInfo2().getGeneRef() + "\t" +  2+ "\t" + i.getStart() + "\t" + i.getEnd() + "\n");
			}
		}
		
	}
	
	
	
	
	/**
	 * For every pair of a first-gene and a second-gene transcript whose Transcript objects hold
	 * any positive or negative entries, writes up to two ordered lines: first gene then second
	 * when the first has positive and the second negative entries, second then first in the
	 * reverse case. Both lines are written when both conditions hold.
	 */
	static void orderedTranscriptsReport(CandidateCouple candidate,ArrayList<SAMRecord> encompassing_list_g1,ArrayList<SAMRecord> encompassing_list_g2, GTFInterface gtfi, SAMFileHeader samheader, BufferedWriter transcript_writer) throws IOException {
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		String gene1_id = candidate.getGeneInfo1().getGeneID();
		String gene2_id = candidate.getGeneInfo2().getGeneID();
		
		
		
		
		
		

		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(gene1_id);
		Collection<String> transcripts2 = gtfi.getTranscriptsByGeneId(gene2_id);
		// Caches Transcript objects by id, so each second-gene transcript is built once rather
		// than once per first-gene transcript.
		Map<String,Transcript> transcripts = new HashMap<String,Transcript>();
		for (String transcript1 : transcripts1) {
			Transcript t1 = transcripts.get(transcript1);
			if(t1 ==null){
				// First-gene transcripts are built from the first gene's reads, second-gene ones
				// below from the second gene's.
				t1 = new Transcript(transcript1, encompassing_list_g1, gtfi);
				transcripts.put(transcript1, t1);
			}
			
			// A first-gene transcript with both lists empty can pair with nothing, so its whole
			// inner loop is skipped.
			if(t1.getNegative().size() == 0 && t1.getPositive().size() == 0)
				continue;
			
			for(String transcript2: transcripts2){
					
				Transcript t2 = transcripts.get(transcript2);
				if(t2== null){
					t2 = new Transcript(transcript2, encompassing_list_g2, gtfi);
					transcripts.put(transcript2, t2);
				}
				
				if(t2.getNegative().size() == 0 && t2.getPositive().size() == 0)
					continue;
				
				if(t1.getPositive().size()!=0 && t2.getNegative().size() != 0){
					// Each line takes the lock on its own, so lines from other threads may fall
					// between the two lines of one pair, but never inside a line.
					synchronized (transcript_writer) {
						transcript_writer.write(gene1+"\t"+t1.getStart()+"\t"+t1.getEnd()+"\t"+t1.getStrand()+"\t"+transcript1+"\t"+gene2+"\t"+t2.getStart()+"\t"+t2.getEnd()+"\t"+t2.getStrand()+"\t"+transcript2+"\n");
					}
					
				}

				if(t2.getPositive().size()!=0 && t1.getNegative().size() != 0){
					synchronized (transcript_writer) {
						transcript_writer.write(gene2+"\t"+t2.getStart()+"\t"+t2.getEnd()+"\t"+t2.getStrand()+"\t"+transcript2+"\t"+gene1+"\t"+t1.getStart()+"\t"+t1.getEnd()+"\t"+t1.getStrand()+"\t"+transcript1+"\n");
					}
					
				}
			}			
		}		
	}

	
	/**
	 * Returns true at the first record the annotation places inside the transcript; an empty list
	 * gives false. Uses the instance's gtfi rather than a parameter.
	 */
	private boolean readsinTrasccript(ArrayList<SAMRecord> encompassing_list_g1, String transcript_id){
		for(SAMRecord mate:encompassing_list_g1){
			if(gtfi.samRecordisinTranscript(mate, transcript_id)){
				return true;
			}
		}
		return false;
	}
	
	private void writeTranscriptList(CandidateCouple candidates, List<Interval> intervals1, List<Interval> intervals2) {
		Vector<String> transcripts1 = new Vector<String>();
		Vector<String> transcripts2 = new Vector<String>();
		
		GeneInfo gene1 = candidates.getGeneInfo1();
		GeneInfo gene2 = candidates.getGeneInfo2();
		transcripts1.addAll(gtfi.getTranscriptsByGeneId(gene1.getGeneID()));
		transcripts2.addAll(gtfi.getTranscriptsByGeneId(gene2.getGeneID()));
		System.out.println(transcripts1);
	}



	/**
	 * For each pair of transcripts, one from each gene, keeps the reads the annotation places in
	 * each, cross-validates them and writes one tab-separated line giving each gene's span up to
	 * the derived boundary. Reads are matched per transcript, and the number of written lines is
	 * printed once at the end. It writes without locking, unlike the static helpers.
	 */
	private 
	void createReport(CandidateCouple candidate, List<SAMRecord> gene5record,List<SAMRecord> gene3record, BufferedWriter bw,SAMFileHeader header,GTFInterface gtfi) throws IOException{
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo1().getGeneID());
		Collection<String> transcripts2 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo2().getGeneID());
		int count = 0;
		for (String transcript_id1 : transcripts1) {
			
			// Built fresh per first-gene transcript and reused, unchanged, for every second-gene
			// transcript below; with no reads the second gene's transcripts are not scanned at
			// all.
			List<SAMRecord> gene5subread = new LinkedList<SAMRecord>();
			
			
			for (SAMRecord record : gene5record) {
				if(gtfi.samRecordisinTranscript(record, transcript_id1)){
					gene5subread.add(record);
				}
			}
			
			if(gene5subread.size() == 0){
				logger.debug("transcript "+transcript_id1+ "for " + gene1 + " has 0 reads");
				continue;
			}
				
			for(String transcript_id2:transcripts2){
				List<SAMRecord> gene3subread = new LinkedList<SAMRecord>();
				
				for (SAMRecord record : gene3record) {
					if(gtfi.samRecordisinTranscript(record, transcript_id2)){
						gene3subread.add(record);
					}
				}
				
				if(gene3subread.size() == 0){
					logger.debug("transcript "+transcript_id2+ "for " + gene2 + " has 0 reads");
					continue;
				}
				
				
				logger.debug("transcriptread: pre validation -> "+ gene5subread.size() +":" +gene3subread.size()  + " for " + gene1+ ":" + gene2);
				
				// The second filter takes the already filtered gene5validread, so the order of these
				// two calls changes the result. gene5subread itself stays whole for the next transcript.
				List<SAMRecord> gene5validread = GeneUtils.getValidEnco1(gene5subread,gene3subread);
				gene3subread = GeneUtils.getValidEnco1(gene3subread,gene5validread);
				
				logger.debug("transcriptread: post validation -> "+ gene5validread.size() +":" +gene3subread.size()  + " for " + gene1+ ":" + gene2);
				
				if(gene5validread.size() ==0 || gene3subread.size() ==0)
					continue;
				
				List<Interval> intervals1 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene5validread, header);
				List<Interval> intervals2 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene3subread, header);
				
				// end becomes the largest end among positive-strand intervals of the first gene,
				// or stays 0 if there are none. E.g. [100,200] and [150,300] on + give 300.
				int end =0;
				for (Interval i : intervals1) {
					if(i.isPositiveStrand()){
						if (end <i.getEnd()){
							end =i.getEnd();
						}
						else{
							if(end < i.getStart())
								end = i.getStart();
						}
					}
				}
				
				
				// Relies on intervals2 holding at least one interval, or get(0) throws. From the
				// first interval's start, each negative-strand interval lowers start to its end if
				// start lies past that end, else to its start if start lies past that. E.g.
				// [500,600] then [300,400], both on -: 500 stays, then 500 > 400 gives 400.
				int start = intervals2.get(0).getStart();
				for (Interval i : intervals2) {
					
					if(i.isNegativeStrand()){
						if (start >i.getEnd()){
							start =i.getEnd();
						}
						else{
							if(start > i.getStart())
								start  = i.getStart();
						}
						
					}
				}
				
				
				
				// On + the first gene's span begins at its annotated start, on any other strand
				// value at its annotated end, so the first coordinate is the gene's 5' end in
				// either orientation.
				if(candidate.getGeneInfo1().getStrand().equals("+")){
					bw.write(gene1 + "\t"+candidate.getGeneInfo1().getGeneLocation().start() + "\t" + end + "\t" + candidate.getGeneInfo1().getStrand() + "\t" + transcript_id1 + "\t");
				}else{
					bw.write(gene1 + "\t"+candidate.getGeneInfo1().getGeneLocation().end() + "\t" + end + "\t" + candidate.getGeneInfo1().getStrand() + "\t" + transcript_id1 + "\t");
				}
				
				// The second gene mirrors this: it begins at the computed start and ends at the
				// annotated end on +, or the annotated start otherwise, and this write closes the
				// output line.
				if(candidate.getGeneInfo2().getStrand().equals("+")){
					bw.write(gene2 + "\t"+start + "\t" + candidate.getGeneInfo2().getGeneLocation().end()  + "\t" + candidate.getGeneInfo2().getStrand() + "\t" + transcript_id2 + "\t"+"\n");
				}else{
					bw.write(gene2 + "\t"+start + "\t" + candidate.getGeneInfo2().getGeneLocation().start()  + "\t" + candidate.getGeneInfo2().getStrand() + "\t" + transcript_id2 + "\t"+"\n");
				}

				
				
				
				
				count++;
				
			}
			
		}
		
		System.out.println("Found " + count + " combinations for " + gene1+":"+gene2);
		// Flushes but does not close bw, which stays open for the caller.
		bw.flush();
	}

	/**
	 * Writes to its own file named after both genes inside output_folder, creating the folder when
	 * needed. Unlike the overload above it scans every transcript pair even when a transcript has
	 * no reads, and prints the transcript lists only when no pair survives.
	 */
	private void createReport(CandidateCouple candidate, List<SAMRecord> gene5record,List<SAMRecord> gene3record, String output_folder,SAMFileHeader header,GTFInterface gtfi) throws IOException{
		new File(output_folder).mkdirs();
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		File f = new File(output_folder + "/" +  gene1+  "_" + gene2 + ".txt");
		f.createNewFile();
		// FileWriter truncates any earlier file of the same name, so a repeated gene pair
		// overwrites the earlier report.
		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		
		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo1().getGeneID());
		Collection<String> transcripts2 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo2().getGeneID());
		int count = 0;
		for (String transcript_id1 : transcripts1) {
			for(String transcript_id2:transcripts2){
				List<SAMRecord> gene5subread = new LinkedList<SAMRecord>();
				List<SAMRecord> gene3subread = new LinkedList<SAMRecord>();
				
				for (SAMRecord record : gene5record) {
					if(gtfi.samRecordisinTranscript(record, transcript_id1)){
						gene5subread.add(record);
					}
				}
				
				for (SAMRecord record : gene3record) {
					if(gtfi.samRecordisinTranscript(record, transcript_id2)){
						gene3subread.add(record);
					}
				}
				// gene5subread is replaced by its validated subset before it filters gene3subread,
				// the same order as in the overload above.
				gene5subread = GeneUtils.getValidEnco1(gene5subread,gene3subread);
				gene3subread = GeneUtils.getValidEnco1(gene3subread,gene5subread);
				
				if(gene5subread.size() ==0 || gene3subread.size() ==0)
					continue;
				
				List<Interval> intervals1 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene5subread, header);
				List<Interval> intervals2 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene3subread, header);
				
				// Same derivations of end and start as in the other overload, including the need
				// for a non-empty intervals2.
				int end =0;
				for (Interval i : intervals1) {
					if(i.isPositiveStrand()){
						if (end <i.getEnd()){
							end =i.getEnd();
						}
						else{
							if(end < i.getStart())
								end = i.getStart();
						}
					}
				}
				
				
				int start = intervals2.get(0).getStart();
				for (Interval i : intervals2) {
					
					if(i.isNegativeStrand()){
						if (start >i.getEnd()){
							start =i.getEnd();
						}
						else{
							if(start > i.getStart())
								start  = i.getStart();
						}
						
					}
				}
				
				
				
				// Lines here carry only transcript ids and coordinates, without gene names or
				// strands.
				if(candidate.getGeneInfo1().getStrand().equals("+")){
					bw.write(transcript_id1 + "\t"+candidate.getGeneInfo1().getGeneLocation().start() + "\t" + end + "\t");
				}else{
					bw.write(transcript_id1 + "\t"+candidate.getGeneInfo1().getGeneLocation().end() + "\t" + end + "\t");
				}
				
				if(candidate.getGeneInfo2().getStrand().equals("+")){
					bw.write(transcript_id2 + "\t"+start + "\t" + candidate.getGeneInfo2().getGeneLocation().end() + "\n");
				}else{
					bw.write(transcript_id2 + "\t"+start + "\t" + candidate.getGeneInfo2().getGeneLocation().start()  + "\n");
				}

				
				
				
				
				count++;
				
			}
			
		}
		
		if (count == 0)
			System.out.println("Found " + count + " combinations for " + gene1+":"+gene2 + ": " + transcripts1.toString() + transcripts2.toString());
		bw.flush();
		bw.close();
	}
	
	

	/**
	 * Writes the candidate's text, then one line per read of each gene: a Gene1 or Gene2 tag, read
	 * name, alignment start, CIGAR and strand sign, each followed by a tab. It neither locks nor
	 * flushes the writer, so callers sharing it across threads must order access themselves.
	 */
	public static void flushCandidate(CandidateCouple candidate, List<SAMRecord> encompassing_list_g1,List<SAMRecord> encompassing_list_g2, BufferedWriter candidate_w, SAMFileHeader samheader) throws IOException {
		candidate_w.write(candidate.toString());
		Iterator<SAMRecord>  record_it1 = encompassing_list_g1.iterator();
	
		
		while(record_it1.hasNext()){
			SAMRecord record = record_it1.next();
			// A set negative-strand flag gives '-', a clear one '+'.
			boolean nsf = record.getReadNegativeStrandFlag();
			String sign = null;
			if(nsf== false){
				sign="+";
			}
			else{
				sign="-";
			}
			
			candidate_w.write("Gene1"+"\t");
			candidate_w.write(record.getReadName() + "\t");
			candidate_w.write(record.getAlignmentStart() + "\t");
			candidate_w.write(record.getCigarString() + "\t");
			candidate_w.write(sign + "\t");
			candidate_w.write("\n");

		}

		Iterator<SAMRecord>  record_it2 = encompassing_list_g2.iterator();
		

		
		while(record_it2.hasNext()){
			SAMRecord record = record_it2.next();
			boolean nsf = record.getReadNegativeStrandFlag();
			String sign = null;
			if(nsf== false){
				sign="+";
			}
			else{
				sign="-";
			}
			
			candidate_w.write("Gene2"+"\t");
			candidate_w.write(record.getReadName() + "\t");
			candidate_w.write(record.getAlignmentStart() + "\t");
			candidate_w.write(record.getCigarString() + "\t");
			candidate_w.write(sign + "\t");
			candidate_w.write("\n");
			
		}
	
		
	}
	
	/**
	 * Writes the same header and interval lines as writeEconpassingRegion, but with plain tab
	 * separators and without a lock, and prints the candidate and each read's name, start and
	 * CIGAR to standard output. Gene 1's intervals are written before its reads are printed, then
	 * the same for gene 2.
	 */
	public void printGeneInfo(CandidateCouple candidate, List<SAMRecord> encompassing_list_g1,List<SAMRecord> encompassing_list_g2, BufferedWriter fw_expr, SAMFileHeader samheader) throws IOException{
		System.out.println(candidate.toString());
		List<Interval> encompassing_locs_overlapped_g1 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g1, samheader);
		List<Interval> encompassing_locs_overlapped_g2 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g2, samheader);
		
		fw_expr.write(candidate.getGeneInfo1().getGeneName()+"\t" + candidate.getGeneInfo2().getGeneName() + "\t" + "#expr: " + (encompassing_locs_overlapped_g1.size()+encompassing_locs_overlapped_g2.size()) + "\n");
		
		for(Interval i: encompassing_locs_overlapped_g1){
			fw_expr.write("\t" +candidate.getGeneInfo1().getGeneRef() + "\t" +  1+ "\t" + i.getStart() + "\t" + i.getEnd() + "\n");
		}
		
		Iterator<SAMRecord>  record_it1 = encompassing_list_g1.iterator();
		while(record_it1.hasNext()){
			SAMRecord record = record_it1.next();
			System.out.print("Gene1"+"\t");
			System.out.print(record.getReadName() + "\t");
			System.out.print(record.getAlignmentStart() + "\t");
			System.out.print(record.getCigarString() + "\t");
			System.out.print("\n");
		}
		
		for(Interval i: encompassing_locs_overlapped_g2){
			fw_expr.write("\t" +candidate.getGeneInfo2().getGeneRef() + "\t" +  2+ "\t" + i.getStart() + "\t" + i.getEnd() + "\n");
		}
		
		Iterator<SAMRecord>  record_it2 = encompassing_list_g2.iterator();
		while(record_it2.hasNext()){
			SAMRecord record = record_it2.next();
			System.out.print("Gene2"+"\t");
			System.out.print(record.getReadName() + "\t");
			System.out.print(record.getAlignmentStart() + "\t");
			System.out.print(record.getCigarString() + "\t");
			System.out.print("\n");
		}
		
	}
	



	/**
	 * Returns the largest interval end, or 0 for an empty list. E.g. ends 120, 340 and 200 give
	 * 340.
	 */
	public long getSup(List<Interval> intervals) {
		int result=0;
		int end = 0;
		for(Interval i: intervals){
			end = i.getEnd();
			if(end > result){
				result = end;
			}
		}
		return result;
	}
	
	/**
	 * Returns the smallest interval start, with 0 meaning no value yet, so an empty list gives 0.
	 * E.g. starts 500, 300 and 400 give 300.
	 */
	public long getInf(List<Interval> intervals) {
		int result=0;
		int start = 0;
		for(Interval i: intervals){
			start = i.getStart();
			if(result == 0 || start < result){
				result = start;
			}
		}
		return result;
	}

	/**
	 * Merges together the intervals separated by less than the minum_distance parameter
	 */
	private ArrayList<Interval> MergeIntervalsAccordingToMinumIntronDistance(ArrayList<Interval> intervals,SAMFileHeader header,int minum_distance) {
		// The merge below compares each interval only with the one before it, so it needs the list
		// ordered by position first.
		GeneUtils.SortIntervalList(intervals);
		ArrayList<Interval> result = new ArrayList<Interval>();
		Iterator<Interval> intervals_it = intervals.iterator();
		if (intervals_it.hasNext()) {
			Interval curr = intervals_it.next();
			while (intervals_it.hasNext()) {
				Interval next = intervals_it.next();
				// A gap shorter than minum_distance extends the current interval to the next one's
				// end. E.g. with 100, [100,200] then [250,300] has a gap of 50 and becomes
				// [100,300]; a following [500,600] has a gap of 200, so [100,300] is emitted and
				// [500,600] becomes current.
				if ((next.getStart() - curr.getEnd()) < minum_distance) {
					// The merged interval keeps only the current sequence name and start plus the
					// next end; no other Interval field is carried over.
					curr = new Interval(curr.getSequence(), curr.getStart(),
							next.getEnd());
				} else {
					result.add(curr);
					curr = next;
				}
			}
			// Adds the last pending interval, which the loop never emits; an empty input skips
			// this and returns an empty list.
			result.add(curr);
		
		}
		return result;
	}

	/**
	 * Reads options, checks the required ones, loads the annotation and runs the constructor,
	 * timing it. Options -i, -l, -n and -f are optional: the numbers default to -1 and the fasta
	 * path to null.
	 */
	public static void main(String[] args) {

		Getopt g = new Getopt("CreateCandidates", args, "c:o:g:i:b:n:m:e:l:s:f:x:t:");
		String encompassingExpressedRegionsFile = null;
		String listcandidatepath = null;
		String gtf_filepath = null;
		String candstatoutpath = null;
		String bam_file = null;
		
		int maximum_inner_length =-1;
		int limitreads =-1;
		int maxgapdistance = -1;
		int mateLength = -1;
		
		String transcript_file = null;
		String fasta_file = null;
		String filtered_file = null;
		
		//thread
		int thread_n = -1;

		int c;

		while ((c = g.getopt()) != -1) {
			switch (c) {

			case 'c': // candidate file
				listcandidatepath = g.getOptarg();
				break;
			case 'o': // output path
				candstatoutpath = g.getOptarg();
				break;
			case 'g': // gtf path
				gtf_filepath = g.getOptarg();
				break;
			case 'i': // maximum inner length
				// A non-numeric value makes Integer.parseInt throw NumberFormatException, which
				// ends the program.
				maximum_inner_length = Integer.parseInt(g.getOptarg());
				break;
			case 'b': // bam path
				bam_file = g.getOptarg();
				break;
			case 'l': //mateLength
				mateLength = Integer.parseInt(g.getOptarg());
				break;
			case 'n': // limit reads number
				limitreads = Integer.parseInt(g.getOptarg());
				break;
			case 'e': 
				encompassingExpressedRegionsFile = g.getOptarg();
				break;
			case 'm':
				maxgapdistance = Integer.parseInt(g.getOptarg());
				break;
			case 's':
				transcript_file = g.getOptarg();
				break;
			case 'f': //fasta_file
				fasta_file = g.getOptarg();
				break;
			case 'x': //filteredreads
				filtered_file = g.getOptarg();
				break;
			case 't': //thread number
				thread_n = Integer.parseInt(g.getOptarg());
				break;
			// Getopt returns '?' for an unknown option or a missing argument; the process then
			// exits with status 1.
			case '?':
				System.exit(1);
				break;
			default:
				System.exit(1);
				System.out.println("default");
			}
		}
		
		// Loads logging settings from log4j.properties, resolved against the working directory.
		PropertyConfigurator.configure("log4j.properties");

		// Required: -c, -o, -s, -e, -b, -m, -g, -x and -t; if any is absent the process exits with
		// status -1.
		if (listcandidatepath == null || candstatoutpath == null || transcript_file == null
				|| encompassingExpressedRegionsFile == null || bam_file ==null ||maxgapdistance == -1 ||gtf_filepath ==null || filtered_file ==null || thread_n == -1) {
			System.out.println("wrong usage");
			System.exit(-1);
		}

		
		GTFInterface gtfinterface=null;
		try {
			List<String> indexes = new ArrayList<String>();
			indexes.add("gene_id");
			indexes.add("transcript_id");
			
			// Any failure while loading the annotation is logged and exits with status -1.
			gtfinterface  = new BiojavaGFF(gtf_filepath);
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while reading the gtf file: " +e.getMessage());
			System.exit(-1);
		}
		
		try {
			long start = System.currentTimeMillis();
			// The constructor blocks until every candidate task has ended, so the time covers the
			// whole run.
			new CreateCandidatesBinary(listcandidatepath, candstatoutpath,gtfinterface,bam_file,encompassingExpressedRegionsFile,limitreads,maxgapdistance,mateLength,maximum_inner_length,transcript_file,fasta_file,filtered_file,thread_n);
			long end = System.currentTimeMillis();
			// Integer division of milliseconds: 65432 ms prints as 65s.
			System.out.println("Time:" + (end-start)  /1000 +"s");
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(-1);
		}

	}

	
	
}

/*
 * Finds and reports candidate gene pairs from a BAM file using a GTF annotation. main reads the
 * command-line options, loads the annotation with BiojavaGFF and passes everything through the
 * constructor to CreateCandidatesBinary, then prints the elapsed time. The static helpers work on
 * one CandidateCouple at a time. test gathers the candidate's reads that fall in either gene's
 * region. writeEconpassingRegion, flushCandidate and orderedTranscriptsReport write per-gene read
 * intervals, raw reads and transcript pairings to writers that several threads may share, and they
 * lock on each writer while writing. The createReport overloads pick, for each transcript pair,
 * the furthest 5' gene position and the nearest 3' gene position backed by reads.
 */
package it.melrotra.GeneUtils;

import gnu.getopt.Getopt;

import it.melrotra.CreateExactCandidateList.CandidateCouple;
import it.melrotra.CreateExactCandidateList.GeneInfo;
import it.melrotra.CreateExactCandidateList.Transcript;
import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;

import java.io.BufferedWriter;
import java.io.File;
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

public class CreateCandidatesBinarydualMate {


	private int limitreads;
	/**
	 * Annotation lookup used by readsinTrasccript and writeTranscriptList; the static report
	 * methods take their annotation as a parameter instead.
	 */
	private GTFInterface gtfi;
	static GeneUtils geneParser = null;
	/**
	 * Messages are logged under the CreateCandidates class name, not this class's name.
	 */
	private static Logger logger = Logger.getLogger(CreateCandidates.class.getName());
	private static ExecutorService executor = null;
	

	
	/**
	 * Passes every argument to the CreateCandidatesBinary constructor, which does all the work,
	 * with -1 in the position after maxGapDistance; this constructor assigns none of this class's
	 * fields.
	 */
	public CreateCandidatesBinarydualMate(String candidatesPath, String candStatOutPath, GTFInterface gtfinterface,
			String bam_file, String encompassingExpressedRegionsFile, int limitReads, int maxGapDistance,
			int maximumInnerLength, String transcript_file, String fasta_file, String filtered_file, int thread_n)
			throws IOException, ClassNotFoundException
	{
		// one CreateCandidateBinaryRunnable per candidate on the shared BAM, as CreateCandidatesBinary runs
		// them; there is no mate length option here
		new CreateCandidatesBinary(candidatesPath, candStatOutPath, gtfinterface, bam_file, encompassingExpressedRegionsFile,
				limitReads, maxGapDistance, -1, maximumInnerLength, transcript_file, fasta_file, filtered_file, thread_n);
	}

	/*
	 * Collects the reads of the candidate that align inside the regions of its two genes,
	 * splitting them between the first and the second gene.
	 */
	protected static void test(SAMFileReader bam, SAMFileHeader bamheader, CandidateCouple candidate){
		// The list is built on the BAM header, so sorting orders the intervals by the header's
		// sequence dictionary rather than by name.
		IntervalList il = new IntervalList(bamheader);
		Location locg1 = candidate.getGeneInfo1().getGeneLocation();
		Location locg2 = candidate.getGeneInfo2().getGeneLocation();
		Interval interval1 = new Interval(candidate.getGeneInfo1().getGeneRef(), locg1.start(), locg1.end());
		Interval interval2 = new Interval(candidate.getGeneInfo2().getGeneRef(), locg2.start(), locg2.end());
		il.add(interval1);
		il.add(interval2);
		// Sorting must happen before the order check below, because the check also rejects
		// intervals that are merely out of order.
		il.sort();
		
		try{
			// Picard needs the intervals ordered and not overlapping. If the sorted list fails
			// that check, its overlapping intervals are merged into one.
			IntervalUtil.assertOrderedNonOverlapping(il.iterator(), bamheader.getSequenceDictionary());
		}catch(RuntimeException e){
			il.unique();
		}
		
		/*
		 * Start by identifying the regions encompassing the genes of the candidate couple.
		 */
		bam.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
	    SamRecordIntervalIteratorFactory sriif = new SamRecordIntervalIteratorFactory();
	    
	    // The true argument asks Picard to query the BAM index, so an index must exist next to the
	    // BAM; the iterator yields only records that overlap the listed intervals.
	    CloseableIterator<SAMRecord> ci = sriif.makeSamRecordIntervalIterator(bam, il.getIntervals(), true);
	    ArrayList<SAMRecord> encompassing_list_g1 = new ArrayList<SAMRecord>();
		ArrayList<SAMRecord> encompassing_list_g2 = new ArrayList<SAMRecord>();
	    
	    while (ci.hasNext()) {
	        SAMRecord samrec = ci.next();
	        Location l1 = candidate.getGeneInfo1().getGeneLocation();
	        Location l2 = candidate.getGeneInfo2().getGeneLocation();

	        // Only the part of the read name before the first "/" is compared, so mates named
	        // "r7/1" and "r7/2" both match a candidate read "r7"; a name with no "/" is compared
	        // whole.
	        if (candidate.getReads().contains(samrec.getReadName().split("/")[0])){
				// Overlap is strict on both sides: for a gene at 100-200, a read aligned at
				// 200-250 fails 200<200 and is not counted for gene1. Gene1 is tested first, so a
				// read overlapping both gene regions goes only to gene1.
				if(samrec.getReferenceName().equals(candidate.getGeneInfo1().getGeneRef()) && samrec.getAlignmentStart()<l1.end() && samrec.getAlignmentEnd()>l1.start())
					encompassing_list_g1.add(samrec);
				else
					if(samrec.getReferenceName().compareTo(candidate.getGeneInfo2().getGeneRef())==0 && samrec.getAlignmentStart()<l2.end() && samrec.getAlignmentEnd()>l2.start())
						encompassing_list_g2.add(samrec);
					else
						logger.error("Error: Uncoherent read reference!");
	        }
	    }
	    // Closing releases the iterator; a SAMFileReader allows only one open iterator, so a later
	    // query on the same reader needs this.
	    ci.close();
	}
	
	/**
	 * Writes one summary line "gene1,\tgene2,\t#expr: N", where N is the total count of merged
	 * read intervals for both genes. After it come one line per interval, tagged 1 or 2 for its
	 * gene. Each write takes its own lock on output_writer, so every line stays whole, but another
	 * thread's lines may fall between this candidate's lines.
	 */
	static void writeEconpassingRegion(CandidateCouple candidate, ArrayList<SAMRecord> encompassing_list_g1,
			ArrayList<SAMRecord> encompassing_list_g2, SAMFileHeader samheader, BufferedWriter output_writer) throws IOException
	{
		/*
		 * Write to file the extracted encompassing regions for the two genes in a serial fashion.
		 */
		List<Interval> encompassing_locs_overlapped_g1 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g1, samheader);
		List<Interval> encompassing_locs_overlapped_g2= GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g2, samheader);
		
		synchronized(output_writer)
		{
			output_writer.write(candidate.getGeneInfo1().getGeneName()+",\t" + candidate.getGeneInfo2().getGeneName() + ",	" + "#expr: " + (encompassing_locs_overlapped_g1.size()+encompassing_locs_overlapped_g2.size()) +"\n");
		}

		for (Interval i: encompassing_locs_overlapped_g1)
		{
			synchronized(output_writer)
			{
				output_writer.write("	"+candidate.getGeneInfo1().getGeneRef()+"	" + 1 + "	"+i.getStart() + "	"+ i.getEnd() +"\n");
			}
		}
		for (Interval i: encompassing_locs_overlapped_g2)
		{
			synchronized(output_writer)
			{
				output_writer.write("	"+candidate.getGeneInfo2().getGeneRef()+"	" + 2 + "	"+i.getStart() + "	"+ i.getEnd() +"\n");
			}
		}
	}
	
	
	
	
	/*
	 * Function that from the list of the extracted read couples creates the singol order of the same including each possible factorization of the transcripts evolution process. 
	 */
	static void orderedTranscriptsReport(CandidateCouple candidate, ArrayList<SAMRecord> encompassing_list_g1, ArrayList<SAMRecord> encompassing_list_g2, GTFInterface gtfi,
			SAMFileHeader samheader, BufferedWriter transcript_writer) throws IOException
	{
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		String gene1_id = candidate.getGeneInfo1().getGeneID();
		String gene2_id = candidate.getGeneInfo2().getGeneID();
		// Transcript objects are cached by id in the map below. Each gene2 transcript is built
		// once, on its first pass through the inner loop, and later outer iterations reuse it.
		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(gene1_id);
		Collection<String> transcripts2= gtfi.getTranscriptsByGeneId(gene2_id);
		Map<String, Transcript> transcripts = new HashMap<String, Transcript>();
		for	( String transcript1:transcripts1)
		{
			Transcript t1 = transcripts.get(transcript1);
			if(t1 == null)
			{
				t1 = new Transcript(transcript1, encompassing_list_g1, gtfi);
				transcripts.put(transcript1, t1);
			}
			// A transcript whose positive and negative lists are both empty cannot form a pairing,
			// so it is skipped before any writing.
			if (t1.getNegative().size() == 0 && t1.getPositive().size() == 0)
				continue;
			for	( String transcript2:transcripts2)
			{	
				Transcript t2 = transcripts.get(transcript2);
				if(t2 == null)
				{
					t2 = new Transcript(transcript2, encompassing_list_g2, gtfi);
					transcripts.put(transcript2, t2);
				}
				if (t2.getNegative().size() == 0 && t2.getPositive().size() == 0)
					continue;
				// The two checks are independent: one transcript pair can yield a gene1-first row,
				// a gene2-first row, both or neither, depending on which side has positive and
				// which has negative entries.
				if (t1.getPositive().size() != 0 && t2.getNegative().size() != 0)
				{
						synchronized(transcript_writer)
						{
							transcript_writer.write(gene1+"\t" + t1.getStart() + "\t" + t1.getEnd() + "\t" + t1.getStrand() + "\t" + transcript1 + "\t" + gene2 + "\t" + t2.getStart() + "\t" + t2.getEnd() + "\t" + t2.getStrand() + "\t" + transcript2 + "\n");
						}
				}
				if (t2.getPositive().size() != 0 && t1.getNegative().size() != 0)
				{
						synchronized(transcript_writer)
						{
							transcript_writer.write(gene2+"\t" + t2.getStart() + "\t" + t2.getEnd() + "\t" + t2.getStrand() + "\t" + transcript2 + "\t" + gene1 + "\t" + t1.getStart() + "\t" + t1.getEnd() + "\t" + t1.getStrand() + "\t" + transcript1 + "\n");
						}
				}
			}
		}
	}
	
	/**
	 * Returns true at the first record that gtfi places inside the transcript; an empty list
	 * returns false.
	 */
	private boolean readsinTrasccript(ArrayList<SAMRecord> encompassing_list_g1, String transcript_id)
	{
		for(SAMRecord mate:encompassing_list_g1)
		{
			if(gtfi.samRecordisinTranscript(mate, transcript_id))
				return(true);
		}
		return(false);
	}
	
	
	
	private void writeTranscriptList(CandidateCouple candidates, List<Interval> intervals1, List<Interval> intervals2)
	{
		Vector<String> transcripts1 = new Vector<String>();
		Vector<String> transcripts2 = new Vector<String>();
		GeneInfo gene1 =  candidates.getGeneInfo1();
		GeneInfo gene2 =  candidates.getGeneInfo2();
		transcripts1.addAll(gtfi.getTranscriptsByGeneId(gene1.getGeneID()));
		transcripts2.addAll(gtfi.getTranscriptsByGeneId(gene2.getGeneID()));
		System.out.println(transcripts1);
		
		
	}
	
	
	/**
	 * Writes one row per transcript pair of the two genes that is supported by reads on both sides
	 * after validation, then prints the number of rows and flushes bw. Gene1 reads are filtered
	 * once per gene1 transcript, and a transcript with no reads skips its whole inner loop.
	 */
	private void createReport(CandidateCouple candidate, List<SAMRecord> gene5record, List<SAMRecord> gene3record, BufferedWriter bw, SAMFileHeader header, GTFInterface gtfi) throws IOException
	{
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo1().getGeneID());
		Collection<String> transcripts2 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo2().getGeneID());
		List<SAMRecord> gene5subread;
		List<SAMRecord> gene3subread;
		int count = 0;
		
		for (String transcript_id1 : transcripts1)
		{
			gene5subread = new LinkedList<SAMRecord>();
			for(SAMRecord record: gene5record)
			{
				if(gtfi.samRecordisinTranscript(record, transcript_id1))
					gene5subread.add(record);
			}
			if(gene5subread.size() == 0)
			{
				logger.debug("transcript "+transcript_id1+"for "+gene1+" has 0 reads");
				continue;
			}
			for (String transcript_id2 : transcripts2)
			{
				gene3subread = new LinkedList<SAMRecord>();
				for(SAMRecord record: gene3record)
				{
					if(gtfi.samRecordisinTranscript(record, transcript_id2))
						gene3subread.add(record);
				}
				if(gene3subread.size() == 0)
				{
					logger.debug("transcript "+transcript_id2+"for "+gene2+" has 0 reads");
					continue;
				}
				logger.debug("transcriptread: pre validation -> "+gene5subread.size() +":"+ gene3subread.size() +" for "+gene1+":"+gene2);
				List<SAMRecord> gene5validread = GeneUtils.getValidEnco1(gene5subread, gene3subread);
				// The order matters: gene3 reads are validated against the gene1 reads that
				// already passed, not against the unfiltered subset.
				gene3subread = GeneUtils.getValidEnco1(gene3subread, gene5validread);
				logger.debug("transcriptread: post validation -> "+gene5validread.size() +":"+ gene3subread.size() +" for "+gene1+":"+gene2);
				if(gene5validread.size()==0 || gene3subread.size()==0)
				{
					continue;
				}
				List<Interval> intervals1 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene5validread, header);
				List<Interval> intervals2 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene3subread, header);
				// The end is the largest end of any positive-strand merged interval: for intervals
				// 100-200(+) and 150-300(+) it becomes 300. If no interval is on the positive
				// strand it stays 0.
				int end = 0;
				for(Interval i: intervals1)
				{
					if(i.isPositiveStrand())
					{
						if(end<i.getEnd())
							end = i.getEnd();
						else if(end<i.getStart())
							end=i.getStart();
					}
				}
				// Starts at the first interval's start. For each negative-strand interval it takes
				// that interval's end when the whole interval lies left of the current value,
				// otherwise its start if that is smaller. Starting at 500, an interval 300-400(-)
				// gives 400, then 350-450(-) gives 350.
				int start = intervals2.get(0).getStart();
				for(Interval i: intervals2)
				{
					if(i.isNegativeStrand())
					{
						if(start>i.getEnd())
							start = i.getEnd();
						else if(start>i.getStart())
							start = i.getStart();
					}
				}
				// The gene1 row starts at the gene's 5' end: the location start on "+" and the
				// location end otherwise. It is followed by the read-derived end.
				if(candidate.getGeneInfo1().getStrand().equals("+"))
					bw.write(gene1+"\t"+ candidate.getGeneInfo1().getGeneLocation().start() +"\t" +end+"\t"+candidate.getGeneInfo1().getStrand()+"\t"+transcript_id1+"\t");
				else
					bw.write(gene1+"\t"+ candidate.getGeneInfo1().getGeneLocation().end() +"\t" +end+"\t"+candidate.getGeneInfo1().getStrand()+"\t"+transcript_id1+"\t");
					
				// The gene2 part runs from the read-derived start to the gene's 3' end: the
				// location end on "+" and the location start otherwise. The row ends with a tab
				// before the newline.
				if(candidate.getGeneInfo2().getStrand().equals("+"))
					bw.write(gene2+"\t"+start+"\t"+candidate.getGeneInfo2().getGeneLocation().end()+"\t" + candidate.getGeneInfo2().getStrand()+"\t"+transcript_id2+"\t"+ "\n");
				else
					bw.write(gene2+"\t"+start+"\t"+candidate.getGeneInfo2().getGeneLocation().start()+"\t" + candidate.getGeneInfo2().getStrand()+"\t"+transcript_id2+"\t"+ "\n");
				
				count++;
			}
		}
		System.out.println("Found "+count+" combinations for "+gene1+":"+gene2);
		bw.flush();
	}
	
	
	/**
	 * Same selection as the writer-based overload, but written to its own file,
	 * output_folder/gene1_gene2.txt, in the shorter form "transcript, boundary, end, transcript,
	 * start, boundary". It prints a message only when no pair qualified.
	 */
	private void createReport(CandidateCouple candidate, List<SAMRecord> gene5record, List<SAMRecord> gene3record, String output_folder, SAMFileHeader header, GTFInterface gtfi) throws IOException
	{
		List<SAMRecord> gene5subread;
		List<SAMRecord> gene3subread;
		// The folder is created first so that creating the file cannot fail for a missing
		// directory; FileWriter then truncates any file left by an earlier run.
		new File(output_folder).mkdirs();
		String gene1 = candidate.getGeneInfo1().getGeneName();
		String gene2 = candidate.getGeneInfo2().getGeneName();
		File f = new File(output_folder+"/"+gene1+"_"+gene2+".txt");
		f.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		Collection<String> transcripts1 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo1().getGeneID());
		Collection<String> transcripts2 = gtfi.getTranscriptsByGeneId(candidate.getGeneInfo2().getGeneID());
		int count = 0;
		
		for (String transcript_id1 : transcripts1)
		{
			for (String transcript_id2 : transcripts2)
			{
				// Both read subsets are rebuilt for every transcript pair, so gene1 reads are
				// refiltered once for each gene2 transcript. Unlike the other overload, a gene1
				// transcript without reads is only dropped after validation.
				gene5subread = new LinkedList<SAMRecord>();
				gene3subread = new LinkedList<SAMRecord>();
				for(SAMRecord record: gene5record)
				{
					if(gtfi.samRecordisinTranscript(record, transcript_id1))
						gene5subread.add(record);
				}
				for(SAMRecord record: gene3record)
				{
					if(gtfi.samRecordisinTranscript(record, transcript_id2))
						gene3subread.add(record);
				}
				// As in the other overload, gene3 reads are validated against the gene1 reads that
				// already passed, so the two calls cannot be swapped.
				gene5subread = GeneUtils.getValidEnco1(gene5subread, gene3subread);
				gene3subread = GeneUtils.getValidEnco1(gene3subread, gene5subread);
				if(gene5subread.size()==0 || gene3subread.size()==0)
				{
					continue;
				}
				List<Interval> intervals1 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene5subread, header);
				List<Interval> intervals2 = GeneUtils.GetOverlappingContiguousReadsAlignments(gene3subread, header);
				int end = 0;
				for(Interval i: intervals1)
				{
					if(i.isPositiveStrand())
					{
						if(end<i.getEnd())
							end = i.getEnd();
						else if(end<i.getStart())
							end=i.getStart();
					}
				}
				int start = intervals2.get(0).getStart();
				for(Interval i: intervals2)
				{
					if(i.isNegativeStrand())
					{
						if(start>i.getEnd())
							start = i.getEnd();
						else if(start>i.getStart())
							start = i.getStart();
					}
				}
				if(candidate.getGeneInfo1().getStrand().equals("+"))
					bw.write(transcript_id1+"\t"+ candidate.getGeneInfo1().getGeneLocation().start() +"\t" +end+"\t");
				else
					bw.write(transcript_id1+"\t"+ candidate.getGeneInfo1().getGeneLocation().end() +"\t" +end+"\t");
					
				if(candidate.getGeneInfo2().getStrand().equals("+"))
					bw.write(transcript_id2+"\t"+start+"\t"+candidate.getGeneInfo2().getGeneLocation().end()+"\n");
				else
					bw.write(transcript_id2+"\t"+start+"\t"+candidate.getGeneInfo2().getGeneLocation().start()+"\n");
				
				count++;
			}
		}
		if(count==0)
			System.out.println("Found "+count+" combinations for "+gene1+":"+gene2+": "+transcripts1.toString()+transcripts2.toString());
		bw.flush();
		bw.close();
	}	
	
	
	/*
	 * Writes the reads encompassing the genes to file.
	 */
	public static void flushCandidate(CandidateCouple candidate, List<SAMRecord> encompassing_list_g1, List<SAMRecord> encompassing_list_g2, BufferedWriter candidate_w, SAMFileHeader samheader) throws IOException
	{
		// The candidate header is written without the lock. Each record below is written as
		// "GeneN, read name, alignment start, CIGAR", with a trailing tab, and under a lock so its
		// line stays whole.
		candidate_w.write(candidate.toString());
		
		Iterator<SAMRecord> record_it1 = encompassing_list_g1.iterator();
		while(record_it1.hasNext())
		{
			SAMRecord record = record_it1.next();
			synchronized(candidate_w)
			{
				candidate_w.write("Gene1"+"\t"+record.getReadName()+"\t");
				candidate_w.write(record.getAlignmentStart()+"\t");
				candidate_w.write(record.getCigarString()+"\t");
			    candidate_w.write("\n");
			}
		}
		Iterator<SAMRecord> record_it2 = encompassing_list_g2.iterator();
		while(record_it2.hasNext())
		{
			synchronized(candidate_w)
			{
				SAMRecord record = record_it2.next();
				candidate_w.write("Gene2"+"\t"+record.getReadName()+"\t");
				candidate_w.write(record.getAlignmentStart()+"\t");
				candidate_w.write(record.getCigarString()+"\t");
			    candidate_w.write("\n");
			}
		}
	}
	
	
	
	/*
	 * Prints to the screen and writes to fw_expr the encompassing regions extracted for the
	 * two passed genes. 
	 */
	public void printGeneInfo(CandidateCouple candidate, List<SAMRecord> encompassing_list_g1,
			List<SAMRecord> encompassing_list_g2, BufferedWriter fw_expr, SAMFileHeader samheader) throws IOException
	{
		// Gives the same summary and interval lines as writeEconpassingRegion but tab-separated
		// without commas and without locking. The raw reads go to standard output instead of
		// fw_expr.
		System.out.println(candidate.toString());
		List<Interval> encompassing_locs_overlapped_g1 = GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g1,samheader);
		List<Interval> encompassing_locs_overlapped_g2= GeneUtils.GetOverlappingContiguousReadsAlignments(encompassing_list_g2,samheader);
		fw_expr.write(candidate.getGeneInfo1().getGeneName()+"	" + candidate.getGeneInfo2().getGeneName() + "	" + "#expr: " + (encompassing_locs_overlapped_g1.size()+encompassing_locs_overlapped_g2.size()) +"\n");
		for (Interval i: encompassing_locs_overlapped_g1)
		{
			fw_expr.write("	"+candidate.getGeneInfo1().getGeneRef()+"	" + 1 + "	"+i.getStart() + "	"+ i.getEnd() +"\n");
		
		}
		Iterator<SAMRecord> record_it1 = encompassing_list_g1.iterator();
		while(record_it1.hasNext())
		{
			SAMRecord record = record_it1.next();
			System.out.print("Gene1"+"\t"+record.getReadName()+"\t");
			System.out.print(record.getAlignmentStart()+"\t");
			System.out.print(record.getCigarString()+"\t");
		    System.out.print("\n");
		}
		for (Interval i: encompassing_locs_overlapped_g2)
		{
			fw_expr.write("	"+candidate.getGeneInfo2().getGeneRef()+"	" + 2 + "	"+i.getStart() + "	"+ i.getEnd() +"\n");
		}
		Iterator<SAMRecord> record_it2 = encompassing_list_g2.iterator();
		while(record_it2.hasNext())
		{
			SAMRecord record = record_it2.next();
			System.out.print("Gene2"+"\t"+record.getReadName()+"\t");
			System.out.print(record.getAlignmentStart()+"\t");
			System.out.print(record.getCigarString()+"\t");
		    System.out.print("\n");
		}
	}

	
	/**
	 * Returns the largest interval end; an empty list gives 0, and the int result is widened to
	 * long.
	 */
	public long getSup(List<Interval> intervals)
	{
		int result = 0;
		int end = 0;
		for(Interval i: intervals)
		{
			end = i.getEnd();
			if(end>result)
				result=end;
		}
		return(result);
	}
	/**
	 * Returns the smallest interval start, with 0 meaning "none seen yet": starts 50, 20 and 80
	 * give 20. An empty list gives 0.
	 */
	public long getInf(List<Interval> intervals)
	{
		int result = 0;
		int start = 0;
		for(Interval i: intervals)
		{
			start = i.getStart();
			if(result==0 || start<result)
				result=start;
		}
		return(result);
	}
	
	/*
	 * Utility function which, from a given interval list extracted by a given gene region, merges the intervals occurring one next to the other whose separation is lower 
	 * than 'minum_distance'.
	 */
	private ArrayList<Interval> MergeIntervalsAccordingToMinumIntronDistance(ArrayList<Interval> intervals, SAMFileHeader header, int minum_distance)
	{
		GeneUtils.SortIntervalList(intervals);
		ArrayList<Interval> result = new ArrayList<Interval>();
		Iterator<Interval> intervals_it = intervals.iterator();
		if(intervals_it.hasNext())
		{

			Interval curr = intervals_it.next();
			
			while(intervals_it.hasNext())
			{
				
				Interval next = intervals_it.next();
				// A negative difference (overlapping intervals) is also below any positive
				// minum_distance, so overlapping intervals are merged too.
				if(next.getStart()-curr.getEnd()<minum_distance)
				{
					curr = new Interval(curr.getSequence(), curr.getStart(), next.getEnd());
				}
				else
				{
					result.add(curr);
					curr = next;
				}
			}
			// The interval still being built when input runs out is added here; without this the
			// last merged interval would be lost.
			result.add(curr);
		}
		return(result);
	}
	

	public static void main(String args[]){

		// In the option string a letter followed by ':' takes an argument; getopt returns '?' for
		// an unknown letter or a missing argument, and that ends the program with status 1.
		Getopt g = new Getopt("CreateCandidates", args, "c:o:g:i:b:n:m:e:r:s:f:x:t:");
							
		String encompassingExpressedRegionsFile = null;
		String listcandidatepath = null;
		String gtf_filepath = null;
		String candstatoutpath = null;
		String bam_file = null;
		int maximum_inner_length = -1;
		int limitreads=-1;
		int maxgapdistance=-1;
		String transcript_file = null;
		String fasta_file = null;
		String filtered_file = null;
		int thread_n = -1;
		
		int c;
		while((c = g.getopt()) != -1){
			switch(c){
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
		          // Integer.parseInt throws NumberFormatException on non-numeric text, which is
		          // not caught here and stops the program.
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
		      case 'f':
		    	  fasta_file = g.getOptarg();
				  break;
		      case 's':
		    	  transcript_file = g.getOptarg();
				  break;
		      case 'x':
		    	  filtered_file = g.getOptarg();
				  break;
		      case 't':
		    	  thread_n = Integer.parseInt(g.getOptarg());
				  break;
		      case '?':
		    	  System.exit(1);
		      break;
		      default:
		    	  System.exit(1);
		    	  System.out.println("default");
			}
		}
		PropertyConfigurator.configure("log4j.properties");
		// -1 and null mark options not given. -i, -n and -f may be left out; every other
		// option is required.
		if(listcandidatepath==null || candstatoutpath==null || transcript_file == null || encompassingExpressedRegionsFile==null || bam_file==null || maxgapdistance==-1 || gtf_filepath ==null || filtered_file==null || thread_n==-1 )
		{
			System.out.println("wrong usage");
			System.exit(-1);
		}
		
		
		GTFInterface gtfinterface = null;
		try {
			List<String> indexes = new ArrayList<String>();
			indexes.add("gene_id");
			indexes.add("transcript_id");
			
			// A failure to read or parse the GTF is logged and ends the program, because every
			// later step needs the annotation.
			gtfinterface = new BiojavaGFF(gtf_filepath);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while reading the gtf file: "+e.getMessage());
			System.exit(-1);
		}
		
		
		try
		{
			long start = System.currentTimeMillis();
			// The whole candidate run happens inside this constructor call, so the timing covers
			// reading the candidates, scanning the BAM and writing every output.
			new CreateCandidatesBinarydualMate(listcandidatepath, candstatoutpath, gtfinterface, bam_file, encompassingExpressedRegionsFile,
			limitreads, maxgapdistance, maximum_inner_length, transcript_file, fasta_file, filtered_file, thread_n);
			long end = System.currentTimeMillis();
			
			// Integer division drops the fraction: 2500 ms prints "Time:2s".
			System.out.println("Time:"+(((end-start)/1000)+"s"));
			
		} catch (IOException e)
		{
			e.printStackTrace();
			System.exit(-1);
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
		
		
	}
}

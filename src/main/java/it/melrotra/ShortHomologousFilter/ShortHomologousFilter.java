package it.melrotra.ShortHomologousFilter;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.picard.reference.FastaSequenceIndex;
import net.sf.picard.reference.IndexedFastaSequenceFile;
import net.sf.picard.reference.ReferenceSequence;
import net.sf.picard.util.Interval;
import net.sf.picard.util.IntervalList;
import net.sf.picard.util.IntervalUtil;
import net.sf.picard.util.SamRecordIntervalIteratorFactory;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.util.CloseableIterator;

import org.biojava.nbio.genome.parsers.gff.Location;

/** 
 * 
 * Elaborates candidates information file producing as output two file:
 * 
 * 1) Fasta file containing the gene reference sequences. The name of each record has the following format:
 * >[GeneId]|[ReferenceName]|[Start]|[End]
 * 2) FastaFile containing all the overlapping reads aligned to the reference.
 * The name of each record has the following format:
 * >[ReadName]|[GeneId1]|[GeneId2]|
 * The overlapping reads belong to [GeneId1] and overlap [GeneId2]
 * 
 * Then executes formatdb to create blast database indexes. 
 *
 */

public class ShortHomologousFilter {
	private int examinatedCandidates = 0;
	
	/**
	 * Elaborates the candidates and creates datafiles used by further tests to identify false positives.
	 * Constructor takes as input the following parameters
	 * @param genomeReferencePath genome reference path in fasta format
	 * @param candidatePath path to the list of candidates
	 * @param outputfile path to the reference file to create
	 * @param bam_path path to the bam file
	 * @param encompassingFilePath Path to the data file describing the overlapping reads
	 */
	public ShortHomologousFilter(String genomeReferencePath, String candidatePath,String outputfile, String bam_path, String encompassingFilePath) {

		File genomeReferenceFastaFile = new File(genomeReferencePath);
		String genomeReferenceIndex = genomeReferenceFastaFile.getAbsolutePath()+".fai";
		File genomeReferenceIndexFile = new File(genomeReferenceIndex);

		// fall back to name.fa.fai if name.fai has not been found
		if (!genomeReferenceIndexFile.exists()){
			genomeReferenceIndexFile = new File(genomeReferenceFastaFile.getAbsolutePath()+ ".fa.fai");
		}

		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(candidatePath) ));
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(outputfile)));
			
			BufferedWriter bw_encompassing = new BufferedWriter(new FileWriter(new File(encompassingFilePath)));


			FastaSequenceIndex fastaseqindex = new FastaSequenceIndex(genomeReferenceIndexFile);
			IndexedFastaSequenceFile indexedfasta = new IndexedFastaSequenceFile(genomeReferenceFastaFile, fastaseqindex);
			String candidateline;
			while((candidateline = br.readLine()) != null){

				try {
						
					// Columns used for gene 1 are 1, 2, 3, 4 and 5, and for gene 2 they are 7, 8,
					// 9, 10 and 11: reads and references are labelled with the gene ids.
					if (!candidateline.matches("Gene[1-2]\t.*")){ //lines starting with Gene1/Gene2 are skipped, the others are candidate lines
	
						String[] candfields = candidateline.split("\t");
	
						// extract fields
						String gid1 = candfields[1];
						String ref1 = candfields[2].replaceAll(" +$", "");
						String strand1 = candfields[3].replaceAll(" +$", "");
						// Coordinates are parsed with Integer.parseInt, so they must fit in an int
						// even though they are stored as long. A bad value throws, the catch below
						// logs it, and the candidate is skipped.
						long start1 = Integer.parseInt(candfields[4]);
						long end1 = Integer.parseInt(candfields[5]);
						String gid2 = candfields[7];
						String ref2 = candfields[8].replaceAll(" +$", "");
						String strand2 = candfields[9].replaceAll(" +$", "");
						long start2 = Integer.parseInt(candfields[10]);
						long end2 = Integer.parseInt(candfields[11]);
	
						//write into the reference file the genes to be aligned
						// this method prints gene's sequence with the following format:
						// >[GeneId|ReferenceName|start|end]	
						CreateFastaReferenceFile(indexedfasta, bw, gid1, ref1, start1, end1, gid2, ref2, start2, end2 );			
						
						// collect the names of all the overlapping reads: the Gene1/Gene2 lines
						// that follow, however many were written
						
						HashMap<String,SAMRecord> encompassing = new HashMap<String, SAMRecord>();
						br.mark(1 << 16);
						while ((candidateline = br.readLine()) != null && candidateline.matches("Gene[1-2]\t.*")){
							br.mark(1 << 16);
							try{
								// The read name is the second tab field. The map serves only as a
								// name set: values stay null and duplicate names collapse.
								String id = candidateline.split("\t")[1];
								encompassing.put(id, null);
							} 
							catch (Exception e){
								System.err.println("invalid candidate line: " + candidateline);	
							}
						}
						// the line that ended the block opens the next candidate
						br.reset();
					
						RetrieveReadAlignmentFromSAMFile(encompassing, bw_encompassing , bam_path, gid1, ref1, start1, end1, gid2, ref2, start2, end2);
						// This is counted only if every step above finished without throwing.
						examinatedCandidates++;
	
					}
				} catch (Exception e) {
					// A failure on one candidate is logged and the next line is processed.
					e.printStackTrace();
					System.out.println(e.getMessage());
				}
			}
			// Both writers are closed before formatdb runs, so it sees the complete file.
			bw.flush();
			bw.close();
			
			bw_encompassing.flush();
			bw_encompassing.close();

			br.close();
			
			// exec(String) splits the command on whitespace, so outputfile must contain no spaces.
			Process p = Runtime.getRuntime().exec("formatdb -i "+outputfile+" -p F -V");
			try {
				p.waitFor();
			} catch (InterruptedException e1) {
				System.err.println("formatdb aborted");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure, such as a missing index or an unreadable input, ends the process
			// with status 1.
			System.exit(1);
		}
	}

	/** 
	 * writes the reference files containing the genome reference of the candidate
	 * @param indexedfasta Indexed Fasta file
	 * @param bw BufferedWriter 
	 * @param gid1 Id of the gene belonging to location1
	 * @param ref1 Reference1
	 * @param start1 Start of location1
	 * @param end1 End of location1
	 * @param gid2 Id of the gene belonging to location2
	 * @param ref2 Refernce2
	 * @param start2 Start of location2
	 * @param end2 End of location2
	 */
	private void CreateFastaReferenceFile(IndexedFastaSequenceFile indexedfasta, BufferedWriter bw, String gid1, String ref1, long start1, long end1, String gid2, String ref2,long start2, long end2) {
	
		// Picard coordinates here are 1-based and inclusive. For example, start 100 and end 199
		// yield 100 bases. The gene 1 record is always written before the gene 2 record.
		ReferenceSequence rs1 = indexedfasta.getSubsequenceAt(ref1,start1,end1);
		printReferenceSequenceInFastaFormat(rs1,gid1,start1,end1,bw);
		
		ReferenceSequence rs2 = indexedfasta.getSubsequenceAt(ref2,start2,end2);
		printReferenceSequenceInFastaFormat(rs2,gid2,start2,end2,bw);
	}

	/**
	 * Retrieve the reads aligned to the genomic locations from the BAM file
	 * and writes the overlapping reads in fasta format
	 * @param encompassing names of the overlapping reads
	 * @param bw writer of the overlapping reads file
	 * @param bam_path path to the bam file
	 */
	private void RetrieveReadAlignmentFromSAMFile(HashMap<String,SAMRecord> encompassing, BufferedWriter  bw,
			String bam_path, String gid1, String ref1, long start1, long end1,	String gid2, String ref2, long start2, long end2) {

		// gather reference from BAM file
		File bamFile = new File(bam_path);
		// The BAM index is expected next to the BAM with ".bai" appended, e.g. x.bam.bai.
		File baiFile = new File(bamFile.getAbsolutePath()+".bai");
		SAMFileReader sam = new SAMFileReader(bamFile,baiFile,true);	
		SAMFileHeader samheader = sam.getFileHeader();
		IntervalList il = new IntervalList(samheader);

		Location locg1 = new Location((int)start1,(int)end1);
		Location locg2 = new Location((int)start2,(int)end2);
		Interval interval1 = new Interval(ref1,locg1.start(),locg1.end());
		Interval interval2 = new Interval(ref2,locg2.start(),locg2.end());
		il.add(interval1);
		il.add(interval2);

		// Sorting puts the two intervals in dictionary order. If the check then fails, for example
		// because they overlap, the list is rebuilt unsorted with gene 2's interval first.
		il.sort();
		try{
			IntervalUtil.assertOrderedNonOverlapping(il.iterator(),samheader.getSequenceDictionary());
		}
		catch (RuntimeException ae){
			il = new IntervalList(samheader);
			il.add(interval2);
			il.add(interval1);
		}


		SamRecordIntervalIteratorFactory sriif = new SamRecordIntervalIteratorFactory();
		// true requests index-based lookup, which relies on the .bai opened above.
		CloseableIterator<SAMRecord> ci = sriif.makeSamRecordIntervalIterator(sam, il.getIntervals(), true);

		ArrayList<SAMRecord> encompassing_list_g1 = new ArrayList<SAMRecord>();
		ArrayList<SAMRecord> encompassing_list_g2 = new ArrayList<SAMRecord>();
	
		while (ci.hasNext()){
			SAMRecord samrec = ci.next();
			// Only reads named in the candidate block are kept. One name can yield several
			// records, for example both mates.
			if (encompassing.containsKey(samrec.getReadName())){
				// Overlap is strict. With a gene at 100-200, a read spanning 50-100 is rejected. A
				// read overlapping both genes goes only to gene 1, because that test comes first.
				if (samrec.getReferenceName().compareTo(ref1)==0 && (samrec.getAlignmentStart()<locg1.end() && samrec.getAlignmentEnd()>locg1.start())){
					encompassing_list_g1.add(samrec);
				}
				else if (samrec.getReferenceName().compareTo(ref2)==0 && (samrec.getAlignmentStart()<locg2.end() && samrec.getAlignmentEnd()>locg2.start())){
					encompassing_list_g2.add(samrec);
				}
				else{
					// A read whose name matches but lies outside both intervals is only reported
					// and then dropped.
					System.err.println("Error: Uncoherent read reference!");
				}
			}
		}
		sam.close();

	
		// Each list is labelled with its own gene first, giving ReadName|g1|g2| and
		// ReadName|g2|g1|.
		printEncompassing(encompassing_list_g1,gid1,gid2,bw);
		printEncompassing(encompassing_list_g2,gid2,gid1,bw);

	}

	private void printEncompassing(ArrayList<SAMRecord> encompassing, String GeneIdOriginal, String GeneIdToBeChecked, BufferedWriter bw) {
		try{
			for (SAMRecord s : encompassing){
				StringBuffer sb = new StringBuffer();
				sb.append(">");
				sb.append(s.getReadName()+"|");
				sb.append(GeneIdOriginal+"|");
				sb.append(GeneIdToBeChecked+"|");
				sb.append("\n");
				// The bases are as stored in the BAM, which under SAM are on the reference forward
				// strand.
				sb.append(s.getReadString());
				sb.append("\n");
				bw.write(sb.toString());
				bw.flush();
			}
			
		} catch (IOException e){
			e.printStackTrace();
			// A write failure ends the whole process.
			System.exit(1);
		}		
	}
	
	public int GetExaminatedCandidates(){
		return examinatedCandidates;
	}

	/** writes a reference sequence in the specified format and save it in file
	 * @param rs reference to the reference sequence
	 * @param gid gene id
	 * @param start start position
	 * @param end end position
	 */
	private void printReferenceSequenceInFastaFormat(ReferenceSequence rs, String gid , long start, long end, BufferedWriter bw) {
		StringBuffer sb = new StringBuffer();
		try{
				// The contig name comes from the returned sequence, not from the ref argument.
				sb.append(">"+gid+"|"+rs.getName()+"|"+start+"|"+end+"\n");
				byte[] bases = rs.getBases();
				for(int i = 0; i < bases.length; i++){
					// Bases are wrapped at 60 per line. For example, 130 bases give lines of 60,
					// 60 and 10. A break is added only before a base, so there is never a blank
					// line.
					if (i>0 && i%60==0) sb.append("\n");
					sb.append((char) bases[i]);
				}
				sb.append("\n");
			bw.write(sb.toString());
			bw.flush();
		} catch (IOException e){
			e.printStackTrace();
			System.exit(1);
		}
	}	
	
	/**
	 * Runs the class by parsing input parameters: -g -c -o -b -e
	 * @param args
	 */
	public static void main(String[] args) {

		String genomeReferencePath = "";
		String candidatePath  = "";
		String alignmentBamPath = "";
		String outputfilePath = "";
		String encompassingReadsFile = "";

		// Every option letter takes an argument, as marked by the trailing colon.
		Getopt g = new Getopt("ShortHomologousFilter", args, "g:c:o:b:e:");
		int c;

		while ((c = g.getopt()) != -1){

			switch(c){
			case 'g':
				genomeReferencePath = g.getOptarg();
				break;
			case 'c':
				candidatePath = g.getOptarg();
				break;
			case 'o':
				outputfilePath = g.getOptarg();
				break;
			case 'b':
				alignmentBamPath = g.getOptarg();
				break;
			case 'e':
				encompassingReadsFile = g.getOptarg();
				break;
			case '?':
				System.exit(1);
				break;
			default:
				System.exit(1);
				System.out.println("default");
			}
		}


		// All five options are required.
		if (genomeReferencePath.compareTo("") == 0 ||outputfilePath.compareTo("") == 0 || alignmentBamPath.compareTo("") == 0 || encompassingReadsFile.compareTo("") == 0 || candidatePath.compareTo("") == 0){

			System.err.println("" +
					"Error!\n" +
					"usage: java -jar ShortHomologousFilter -c [Candidate List] -g [Genome Reference Fasta File]");
			System.exit(1);
		}
		
		ShortHomologousFilter shf = new ShortHomologousFilter(genomeReferencePath, candidatePath, outputfilePath,alignmentBamPath,encompassingReadsFile);
		System.out.println("Finally Elaborated "+shf.GetExaminatedCandidates()+" Candidates");

	}

}

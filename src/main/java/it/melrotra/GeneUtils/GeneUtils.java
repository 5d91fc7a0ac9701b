package it.melrotra.GeneUtils;

import it.melrotra.CreateExactCandidateList.CandidateCouple;
import it.melrotra.CreateExactCandidateList.GeneInfo;
import it.melrotra.NGS.GTFInterface;
import it.melrotra.bellerophontes.data.CandidateInfo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import net.sf.picard.util.Interval;
import net.sf.picard.util.IntervalList;
import net.sf.samtools.Cigar;
import net.sf.samtools.CigarElement;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMRecord;

import org.apache.log4j.Logger;
import org.biojava.nbio.genome.parsers.gff.Location;

/**
 * Holds the thresholds that turn candidates into CandidateCouple objects, plus static helpers that
 * measure how much of the genome a set of alignments covers.
 */
public class GeneUtils {

	private static final String SEPARATOR = ":";
	public static Logger logger = Logger.getLogger(GeneUtils.class.getName());
	private int maximum_inner_length = 0;
	private int minSuppReads = 0;
	private int maxgapdistance = 300;

	public void setMinSuppReads(int minSuppReads)
	{
		// Only positive values are accepted. Zero or a negative value keeps the current threshold,
		// which is 0 unless set earlier.
		if(minSuppReads>0)	this.minSuppReads = minSuppReads;	
		else logger.error("Invalid minimum supporting reads inserted, disabling feature");
	}
	public void setMaximumInnerLength(int maximum_inner_length)
	{
		this.maximum_inner_length=maximum_inner_length;
	}

	public void setMaxgapdistance(int maxgapdistance) {
		this.maxgapdistance = maxgapdistance;
	}
	/** 
	 * Given two list of Strings returns true iff a name in the first
	 * list equals a name in the second list
	 * */
	private boolean CheckIfGeneNameOverlap(String[] genenames1,String[] genenames2){

		// Names must match exactly, case included. An empty array on either side gives false.
		for(String geneName1 : genenames1)
			for(String geneName2 : genenames2)
				if(geneName1.compareTo(geneName2)==0)
					return true;
		return false;
	}

	/* populate the set of genes*/
	public CandidateCouple getCandidateCouple(CandidateInfo cinfo, GTFInterface gtfi,BufferedWriter filter_log){

		// The first two gene list entries are the pair, so the list must hold at least two
		// entries. The pair passes only when the list size exceeds minSuppReads.
		String gene_id1 = cinfo.getGeneList().get(0);
		String gene_id2 = cinfo.getGeneList().get(1);
    if(cinfo.getGeneList().size()<=minSuppReads){
		try{
			filter_log.write("Candidate "+gene_id1+"-"+gene_id2+" filtered for insuffient supporting reads: \n");
		}catch(IOException e){e.printStackTrace();}
			logger.trace("Candidates filtered for insuffient supporting reads: ");
			return null;
		}
		Location loc_gene1 = gtfi.getLocationByGeneId(gene_id1);
		String strand1 = gtfi.getStrandbyGeneId(gene_id1);
		String ref1 = gtfi.getReferenceNameByGeneId(gene_id1);
		List<String> geneNames1= gtfi.getGeneNameByGeneId(gene_id1);

		Location loc_gene2 = gtfi.getLocationByGeneId(gene_id2);
		String strand2 = gtfi.getStrandbyGeneId(gene_id2);
		String ref2 = gtfi.getReferenceNameByGeneId(gene_id2);
		List<String> geneNames2= gtfi.getGeneNameByGeneId(gene_id2);

		// The distance filter applies only when both genes lie on the same reference. Pairs on
		// different references always pass it.
		if(ref1.equals(ref2)){
			int distance=0;

			// Distance is the gap between the facing ends: with gene1 ending at 500 and gene2
			// starting at 1200 it is 700, so with maximum_inner_length 1000 the pair is dropped.
			// Overlapping genes give a negative distance.
			if(loc_gene2.isAfter(loc_gene1))
				distance=(loc_gene2.start())-(loc_gene1.end());
			else
				distance=(loc_gene1.start())-(loc_gene2.end());
			if(distance<=maximum_inner_length){
			try{
				filter_log.write("Candidate "+gene_id1+"-"+gene_id2+"filtered because the distance is less than the MAXIMUM INTRON DISTANCE:\n");
			}catch(IOException e){System.err.println("Unable to write to the filter log");}
			
				logger.trace("Candidates filtered because the distance is less than the MAXIMUM INTRON DISTANCE: ");
				return null;
			}
		}

		StringBuilder g1 = new StringBuilder();
		StringBuilder g2 = new StringBuilder();


		for(String geneName : geneNames1)
			g1.append(geneName+",");
		for(String geneName : geneNames2)
			g2.append(geneName+",");
		// Drops the trailing comma. A gene with no names leaves the builder empty, and
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		g1.deleteCharAt(g1.length()-1);
		g2.deleteCharAt(g2.length()-1);

		// The read count passed on comes from cinfo, not from the gene list size used in the
		// threshold above.
		return new CandidateCouple(
				new GeneInfo(g1.toString(),ref1,gene_id1,loc_gene1,strand1),
				new GeneInfo(g2.toString(),ref2,gene_id2,loc_gene2,strand2),
				cinfo.GetSupportingReadIdCount());
	}

	/**
	 * Expects tab-separated fields: 0 and 3 are gene ids, 1 and 4 are comma-separated names, 2 and
	 * 5 are references (first space-separated token), and 6 is "key:count", so "reads:12" gives
	 * 12. Any parse failure is logged and gives null.
	 */
	public CandidateCouple getCandidateCouple(String line,GTFInterface gtfi,BufferedWriter filter_log) throws IOException {

		String gene_id1 = null;
		String[] geneNames1 = null;
		String refsgene1 = null;
		String gene_id2 = null;
		String[] geneNames2 = null;
		String refsgene2 = null;
		int readsnum = -1;
		try{
			String[] fields = line.split("\t");

			 gene_id1 = fields[0];

			 geneNames1 = fields[1].split(",");
			 refsgene1 = fields[2].split(" ")[0];
			 gene_id2 = fields[3];
			 geneNames2 = fields[4].split(",");
			 refsgene2 = fields[5].split(" ")[0];
			 readsnum  = Integer.parseInt(fields[6].split(":")[1]);
		}catch(Exception e){filter_log.write("Candidate "+gene_id1+"-"+gene_id2+" filtered for invalid line"+line+"\n");logger.trace("Candidates filtered invalid line: "+line);return null;}
    // Strict comparison: with minSuppReads 5, a pair needs at least 6 reads.
    if(readsnum<=minSuppReads){
    	filter_log.write("Candidate "+gene_id1+"-"+gene_id2+" filtered for insuffient supporting reads: "+line+"\n");
			logger.trace("Candidates filtered for insuffient supporting reads: "+line);
			return null;
		}
		Location loc_gene1 = gtfi.getLocationByGeneId(gene_id1);
		String strand1 = gtfi.getStrandbyGeneId(gene_id1);

		Location loc_gene2 = gtfi.getLocationByGeneId(gene_id2);
		String strand2 = gtfi.getStrandbyGeneId(gene_id2);

		// As in the CandidateInfo overload, the distance filter applies only when both genes lie
		// on the same reference.
		if(refsgene1.equals(refsgene2)){
			int distance=0;

			if(loc_gene2.isAfter(loc_gene1))
				distance=(loc_gene2.start())-(loc_gene1.end());
			else
				distance=(loc_gene1.start())-(loc_gene2.end());
			if(distance<=maximum_inner_length){
			
				filter_log.write("Candidate "+gene_id1+"-"+gene_id2+"filtered because the distance is less than the MAXIMUM INTRON DISTANCE: "+line+"\n");
				logger.trace("Candidates filtered because the distance is less than the MAXIMUM INTRON DISTANCE: "+line);
				return null;
			}
		}

		StringBuilder g1 = new StringBuilder();
		StringBuilder g2 = new StringBuilder();


		for(String geneName : geneNames1)
			g1.append(geneName+",");
		for(String geneName : geneNames2)
			g2.append(geneName+",");
		g1.deleteCharAt(g1.length()-1);
		g2.deleteCharAt(g2.length()-1);

		return new CandidateCouple(
				new GeneInfo(g1.toString(),refsgene1,gene_id1,loc_gene1,strand1),
				new GeneInfo(g2.toString(),refsgene2,gene_id2,loc_gene2,strand2),
				readsnum);
	} 
	/**
	 * Compares only the read name before the first ':', so "r1:1" and "r1:2" count as the same
	 * read. Each call scans all of enco2.
	 */
	public static boolean isContained(SAMRecord c,List<SAMRecord> enco2){
		for (SAMRecord sam : enco2) {
			if(c.getReadName().split(":")[0].equals(sam.getReadName().split(":")[0]))return true;

		}
		return false;
	}
	
	/**
	 * 
	 * @param enco1
	 * @param enco2
	 * @return validEnco1
	 * creates a list with only the records of enco1 whose read id is also present in enco2
	 */
	public static List<SAMRecord> getValidEnco1(List<SAMRecord> enco1,List<SAMRecord> enco2){
		List<SAMRecord>  result = new ArrayList<SAMRecord>();
		// Keeps enco1 order and any duplicates.
		for(int i = 0;i<enco1.size();i++){
			SAMRecord sam = enco1.get(i);
			if(isContained(sam, enco2))result.add(sam);
		}
		
		return result;
	}

	/**
	 * ComputeTotalOfIntervalsLength gets a list of intervals and returns the sum of their lengths.
	 * @param encompassing_locs_overlapped
	 * @return the total length of the intervals
	 */
	public static int ComputeTotalOfIntervalsLength(List<Interval> encompassing_locs_overlapped) {
		// Picard interval lengths are inclusive: 100-199 counts 100.
		int length = 0;
		for(Interval i: encompassing_locs_overlapped)
			length = length  + i.length();
		return length;
	}

	/**
	 *  Filter pair-end encompassing alignments by internal distance 
	 *	the total expressed length value is computed and compared with the value of the maximum Pair-end distance
	 *	if the total expressed length exceed the value of maximum Pair-end distance added with the mate_length of the whole two mates the alignmnet is purged
	 * @param samrecordlist
	 * @param header
	 * @return true if the alignments passed the filter
	 */
	public static boolean FilterEncompassingByMaximumGapDistance(ArrayList<SAMRecord> samrecordlist,
			SAMFileHeader header, int maxgapdistance,int mateLength) {

		List<Interval> encompassing_locs_overlapped = GetOverlappingContiguousReadsAlignments(samrecordlist,header);
		int total_expressed_length = ComputeTotalOfIntervalsLength(encompassing_locs_overlapped);
		logger.trace("MAXIMUM INNER DISTANCE: " + total_expressed_length);
		
		// Example: covered length 250, mateLength 100, maxgapdistance 100 gives 150, so the
		// alignments fail. Exactly equal values pass.
		if(total_expressed_length - mateLength > maxgapdistance) return false;
		else return true;
	}

	/**
	 * Gets a list of encompassing SAMRecord, builds a list of Picard intervals and computes their union
	 * @param samrecordlist SAMRecord encompassing
	 * @param header The Header of the mapper
	 * @return The union of the intervals
	 */
	public static List<Interval> GetOverlappingContiguousReadsAlignments(List<SAMRecord> samrecordlist,
			SAMFileHeader header) {

		// The header supplies the sequence dictionary. getUniqueIntervals merges overlapping
		// intervals, so shared bases are counted once.
		IntervalList interval_list = new IntervalList(header);
		ArrayList<Interval> tmp = new ArrayList<>();
		List<Interval> res = new ArrayList<>();
		for(SAMRecord s: samrecordlist) {
			Cigar cigar = s.getCigar();
			Vector<Location> locations = Cigar2LocationList(cigar,s.getAlignmentStart());
			for(Location l: locations) {
				tmp.add(new Interval(s.getReferenceName(),l.start(),l.end()));
			}
		}
		try {
			SortIntervalList(tmp);
			for(Interval i:tmp)
				interval_list.add(i);
			res = interval_list.getUniqueIntervals();
		} catch (NoSuchElementException e) {
			logger.error("inside Getoverlapping with " + samrecordlist.size() + " SAMRecord");
			logger.warn("*** ERROR: getofverlappingContiguosReadsAlignments:" + e.getMessage() + " ***");
		}
		return res;
	}

	/**
	 * sorts the list of intervals in their natural order
	 * @param intervals
	 */
	public static void SortIntervalList(ArrayList<Interval> intervals){
		Collections.sort(intervals);
	}

	/** Get a cigar and a start and returns a list of BioJava->Location objects
	 * translate the cigar and start in a list of Biojava Locations
	 * @param c
	 * @param s
	 * @return Vector of locations
	 */
	public static Vector<Location> Cigar2LocationList(Cigar c,int s) {
		Vector<Location> locations = new Vector<Location>();
		List<CigarElement> cigarelements = c.getCigarElements();
		Iterator<CigarElement> cei = cigarelements.iterator();
		int start = s;
		int end = s;
		int offset = 0;
		while(cei.hasNext()) {
			CigarElement ce = cei.next();
			switch(ce.getOperator()) {
			case M:
			case EQ:
			case X:
				offset = offset + ce.getLength();
				break;
			case I: 
				offset = offset + 0;
				break;
			case D: 
				offset = offset + ce.getLength();
				break;
			case N:
				// N closes the current block and starts the next one just past the skipped region.
				end = start + offset - 1;
				locations.add(new Location(start,end));
				offset = offset + ce.getLength();
				start = start + offset;
				offset = 0;
				break;
			case P:
				offset = offset + 0;
				break;

			}
		}
		end = start + offset - 1;
		locations.add(new Location(start,end));

		return locations;
	}


}

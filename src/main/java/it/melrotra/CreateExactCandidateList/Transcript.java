package it.melrotra.CreateExactCandidateList;

import it.melrotra.NGS.GTFInterface;

import java.util.ArrayList;
import java.util.List;

import net.sf.samtools.SAMRecord;

import org.biojava.nbio.genome.parsers.gff.FeatureList;
import org.biojava.nbio.genome.parsers.gff.Location;

/** A simple structure that keep track of a transcript and its read for strands */
public class Transcript {
	/**the right strand*/
	private List<SAMRecord> positive;
	/**the opposite strand*/
	private List<SAMRecord> negative;
	/**the gene name it belong to*/
	private String geneName;
	private int start;
	private int end;
	/**the strand of the gene*/
	char strand;

	public int getStart() {return start;	}
	public int getEnd() { return end;	}

	public List<SAMRecord> getPositive(){
		return positive;
	}
	public List<SAMRecord> getNegative(){
		return negative;
	}
	public char getStrand(){
		return strand;
	}


	FeatureList features;

	/**
	 * Sorts the reads that overlap any location of the transcript by strand relative to the
	 * transcript. Reads on the transcript's own strand go to positive, the others to negative.
	 * With no locations the method returns early, leaving both lists null and start/end at zero.
	 */
	public Transcript(String transcript_id, List<SAMRecord> reads, GTFInterface gtfi) {
		strand = gtfi.getTranscriptStrand(transcript_id);
		if(transcript_id.equals("TCONS_00000046"))
			transcript_id =transcript_id;

		List<Location> locs = gtfi.getTranscriptLocations(transcript_id);

		if(locs.size() == 0){
			System.out.println("No locations for transcript_id "+transcript_id);
			return;
		}


		positive = new ArrayList <SAMRecord>();
		negative = new ArrayList <SAMRecord> ();

		for(SAMRecord record : reads){
			int start = record.getAlignmentStart();
			int end = record.getAlignmentEnd();
			for (Location loc : locs) {
				if(loc.isNegative()) loc =loc.opposite();
				// Closed-interval overlap test. A read that overlaps several locations is added
				// once per location, so the lists can hold the same record more than once.
				if (start <= loc.end() && end >= loc.start()) {
					// we have an overlapping
					if(record.getReadNegativeStrandFlag()){
						// the actual strand is the '-'
						if(strand == '+')
							negative.add(record);
						else if(strand == '-')
							positive.add(record);
						else
							System.err.println("transcript "+transcript_id+"has invalid strand");
					}
					else {
						if(strand =='-')
							negative.add(record);
						else if(strand == '+')
							positive.add(record);
						else
							System.err.println("transcript "+transcript_id+"has invalid strand");
					}
				}	
			}
		}

		// the span covered by all the transcript locations
		Location init = locs.get(0);
		// Negative-strand locations are flipped before bioStart/bioEnd are read, so every minimum
		// and maximum is taken on the same coordinate basis.
		if(init.isNegative())
			init = init.opposite();
		int start = init.bioStart();
		int end =init.bioEnd();
		for (Location loc : locs) {
			if(loc.isNegative()) loc =loc.opposite();
			// The span is the smallest start and the largest end over all locations, e.g.
			// locations 100-200 and 300-450 give 100-450.
			if(start > loc.bioStart())
				start = loc.bioStart();
			if(end < loc.bioEnd())
				end = loc.bioEnd();
		}
		this.start = start;
		this.end = end;
	}
}

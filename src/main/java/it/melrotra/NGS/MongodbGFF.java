/*
 * Implements GTFInterface with bodies that read no annotation at all: each method returns null,
 * false or the zero char, whatever its arguments. Code that switches to this class from BiojavaGFF
 * gets nulls where BiojavaGFF returns empty collections, "" or '.'.
 */
package it.melrotra.NGS;

import java.util.Collection;
import java.util.List;

import net.sf.samtools.SAMRecord;

import org.biojava.nbio.genome.parsers.gff.FeatureList;
import org.biojava.nbio.genome.parsers.gff.Location;

public class MongodbGFF implements GTFInterface {

	@Override
	public Collection<String> getTranscriptsByGeneId(String xloc) {
		return null;
	}

	@Override
	public String getRefByTranscriptID(String transcriptID) {
		return null;
	}

	@Override
	public List<Location> getLocationListByTranscriptId(String transcript_id) {
		return null;
	}

	@Override
	public char getTranscriptStrand(String transcript_id) {
		// The zero char is none of the '+', '-' or '.' values that BiojavaGFF returns.
		return 0;
	}

	@Override
	public List<Location> getTranscriptLocations(String transcript_id) {
		return null;
	}

	@Override
	public List<String> getGeneNameByGeneId(String geneid) {
		return null;
	}

	@Override
	public String getReferenceNameByGeneId(String geneid) {
		return null;
	}

	@Override
	public Location getLocationByGeneId(String geneid) {
		return null;
	}

	@Override
	public boolean samRecordisinTranscript(SAMRecord record, String transcript_id) {
		// No alignment is ever reported as lying in a transcript.
		return false;
	}

	@Override
	public List<Location> getLocationsByGeneId(String geneid) {
		return null;
	}

	@Override
	public FeatureList getFeaturesByGeneId(String xloc) {
		return null;
	}

	@Override
	public String getStrandbyGeneId(String geneId) {
		// Returns null, where BiojavaGFF returns "." for an unknown gene.
		return null;
	}

	@Override
	public Collection<String> getGenesID() {
		return null;
	}

	@Override
	public String getFilePath() {
		return null;
	}

	@Override
	public String getGeneIDbyTranscript(String transcript) {
		return null;
	}

	@Override
	public String getGeneNamebyTranscript(String transcript) {
		return null;
	}

}

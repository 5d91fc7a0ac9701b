/*
 * Declares the annotation lookups the program uses, keyed by gene id or transcript id: strands,
 * reference names, exon locations, gene names, raw features, and whether a SAM alignment overlaps
 * a transcript. BiojavaGFF answers them from a parsed GFF file; MongodbGFF answers each with a
 * fixed placeholder value.
 */
package it.melrotra.NGS;

import java.util.Collection;
import java.util.List;

import net.sf.samtools.SAMRecord;

import org.biojava.nbio.genome.parsers.gff.FeatureList;
import org.biojava.nbio.genome.parsers.gff.Location;

public interface GTFInterface {

	public abstract Collection<String> getTranscriptsByGeneId(String xloc);

	public abstract String getRefByTranscriptID(String transcriptID);

	/**
	 * In BiojavaGFF this and getTranscriptLocations return the same list.
	 */
	public abstract List<Location> getLocationListByTranscriptId(
			String transcriptid);

	/**
	 * Returns a char ('+', '-', '.') in BiojavaGFF, while getStrandbyGeneId returns the same
	 * symbols as a String.
	 */
	public abstract char getTranscriptStrand(String transcript_id);

	public abstract List<Location> getTranscriptLocations(String transcript_id);

	public abstract List<String> getGeneNameByGeneId(String geneid);

	public abstract String getReferenceNameByGeneId(String geneid);

	public abstract Location getLocationByGeneId(String geneid);

	/**
	 * True in BiojavaGFF when the alignment overlaps any exon of the transcript.
	 */
	public abstract boolean samRecordisinTranscript(SAMRecord record,
			String transcript_id);

	public abstract List<Location> getLocationsByGeneId(String geneid);

	public abstract FeatureList getFeaturesByGeneId(String xloc);

	public abstract String getStrandbyGeneId(String gene_id);

	public abstract Collection<String> getGenesID();

	public abstract String getFilePath();

	public abstract String getGeneIDbyTranscript(String transcript);

	public abstract String getGeneNamebyTranscript(String transcript);

}

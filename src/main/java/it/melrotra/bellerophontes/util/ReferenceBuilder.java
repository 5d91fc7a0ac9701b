package it.melrotra.bellerophontes.util;

import it.melrotra.NGS.GTFInterface;
import it.melrotra.NGS.GenomeProvider;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;

import org.biojava.nbio.genome.parsers.gff.Location;

/**
 * Writes FASTA references of the exons of genes, one record per exon of every transcript, with
 * header >transcript@ref@pos|neg@start@end@gene_id. start is the exon's 0-based start and end its
 * 1-based end, and the sequence is always the plus-strand genome, so start plus a 1-based
 * position in the record gives the genome position.
 */
public class ReferenceBuilder {

	private GenomeProvider genome;
	private GTFInterface gtfi;

	public void setGenome(GenomeProvider genome)
	{
		this.genome = genome;
	}

	public void setGtfi(GTFInterface gtfi)
	{
		this.gtfi = gtfi;
	}

	/**
	 * Writes the exons of the given genes; the file is written anew.
	 */
	public void writePositiveCuffFastafromXloc(Collection<String> gene_ids, String fasta) throws IOException
	{
		BufferedWriter bw = new BufferedWriter(new FileWriter(fasta));
		for (String gene_id : gene_ids)
			writeGene(gene_id, bw);
		bw.close();
	}

	/**
	 * Writes the exons of every gene of the annotation.
	 */
	public void writeFullTrascriptoma(String fasta) throws IOException
	{
		writePositiveCuffFastafromXloc(gtfi.getGenesID(), fasta);
	}

	private void writeGene(String gene_id, BufferedWriter bw) throws IOException
	{
		for (String transcript_id : gtfi.getTranscriptsByGeneId(gene_id)) {
			String ref = gtfi.getRefByTranscriptID(transcript_id);
			for (Location l : gtfi.getLocationListByTranscriptId(transcript_id)) {
				String strand = l.isNegative() ? "neg" : "pos";
				// negative locations hold negated coordinates: opposite() gives the plus-strand ones
				if (l.isNegative())
					l = l.opposite();
				bw.write(">" + transcript_id + "@" + ref + "@" + strand + "@" + l.start() + "@" + l.end() + "@" + gene_id + "\n");
				bw.write(genome.getBases(ref, l.start() + 1, l.end(), true) + "\n");
			}
		}
	}
}

package it.melrotra.bellerophontes.data;

import org.biojava.nbio.genome.parsers.gff.Location;

/**
 *<p>The  GeneInfo class stores a gene Name (the name used as identifier in 
 *GTF annotation file), 
 *a gene ID, the strand and the genomic coordinates of the gene, 
 *expressed as an instance of org.biojava.nbio.genome.parsers.gff.Location object.</p>
 */

public class GeneInfo {

	private String geneRef;
	private String geneID;
	private String strand;
	private Location geneLoc;
	
	/**
	 * Argument order differs from field order: name, id, location, then strand.
	 */
	public GeneInfo (String geneRef, String geneID, Location geneLoc, String strand)
	{
		this.geneRef = geneRef;
		this.geneLoc = geneLoc;
		this.geneID  = geneID;
		this.strand  = strand;
	}
	
	public String getGeneRef()
	{
		return this.geneRef;
	}
	
	public String getGeneID()
	{
		return this.geneID;
	}
	
	public Location getGeneLocation()
	{
		return this.geneLoc;
	}
	/**
	 * Still called by toString, so removing it changes that output.
	 */
	@Deprecated
	public String getStrand()
	{
		return this.strand;
	}
	
	public void setGeneRef(String geneRef)
	{
		this.geneRef = geneRef;
	}
	
	public void setGeneID(String geneID)
	{
		this.geneID = geneID;
	}
	
	public void setGeneLocation(Location geneLoc)
	{
		this.geneLoc = geneLoc;
	}
	
	public void setStrand(String strand)
	{
		this.strand = strand;
	}
	
	/**
	 * Tab-separated id, name, strand, start and end, with a trailing tab. A null location throws
	 * NullPointerException here.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getGeneID()+"\t");
		sb.append(getGeneRef()+"\t");
		sb.append(getStrand()+"\t");
		sb.append(getGeneLocation().start()+"\t");
		sb.append(getGeneLocation().end()+"\t");
		return sb.toString();
	}
}

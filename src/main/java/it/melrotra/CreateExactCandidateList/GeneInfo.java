/*
 * Holds one gene's name, reference, id, strand and Location, each replaceable through its setter,
 * and renders them as a single tab-separated row for candidate output.
 */
package it.melrotra.CreateExactCandidateList;

import org.biojava.nbio.genome.parsers.gff.Location;

public class GeneInfo {
	
	private  String geneName;
	private String  geneRef;
	private String geneID;
	private String strand;
	private  Location geneLoc;
	
	public GeneInfo(String name, String ref,String id,Location l, String strand){
		geneName = name;
		geneRef = ref;
		geneLoc = l;
		geneID=id;
		this.strand=strand;
	}

	public String getGeneName() {
		return geneName;
	}
	
	
	public String getGeneRef() {
		return geneRef;
	}

	public String getGeneID() {
		return geneID;
	}
	public Location getGeneLocation() {
		return geneLoc;
	}
	@Deprecated
	public String getStrand(){
		return strand;
	}
	public void setGeneName(String geneName) {
		this.geneName = geneName;
	}

	public void setGeneRef(String geneRef) {
		this.geneRef = geneRef;
	}
	public void setGeneID(String geneID) {
		this.geneID = geneID;
	}
	public void setGeneLocation(Location geneLoc) {
		this.geneLoc = geneLoc;
	}
	public void setStrand(String strand){
		this.strand=strand;
	}
	
	/**
	 * The row reads name, id, ref, strand, start, end, each followed by a tab, so it ends with a
	 * trailing tab. A GeneInfo built with a null Location throws NullPointerException here.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(getGeneName()+"\t");
		sb.append(getGeneID()+"\t");
		sb.append(getGeneRef()+"\t");
		sb.append(getStrand()+"\t");
		sb.append(getGeneLocation().start()+"\t");
		sb.append(getGeneLocation().end()+"\t");
		
		return sb.toString();
	}
	
	
}

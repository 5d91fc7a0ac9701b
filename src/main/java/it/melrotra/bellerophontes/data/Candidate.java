/*
 * A mutable pair of gene id strings, set in the constructor and changeable through setters, with
 * no validation or equality logic.
 */
package it.melrotra.bellerophontes.data;

/**
 * Holds the two gene ids of a candidate.
 */
public class Candidate
{
	private String gene_id1;
	private String gene_id2;
	
	public Candidate (String gene_id1, String gene_id2){
	
		this.gene_id1= gene_id1;
		this.gene_id2= gene_id2;
	
}
	
	public String getGene_id1() {
	return  gene_id1;
}

public void setGene_id1(String gene_id1) {
	this.gene_id1 = gene_id1;
}

public String getGene_id2() {
	return  gene_id2;
}

public void setGene_id2(String gene_id2) {
	this.gene_id2 = gene_id2;
}
}

package it.melrotra.bellerophontes.data;

/**
 * Holds two gene names; the getters and setters are named gene_id but read and write these name
 * fields.
 */
public class Candidate
{
	private String genename1;
	private String genename2;
	
	public Candidate (String gene_id1, String gene_id2){
	
		genename1= gene_id1;
		genename2= gene_id2;
	
}
	
	public String getGene_id1() {
	return  genename1;
}

public void setGene_id1(String genename1) {
	this.genename1 = genename1;
}

public String getGene_id2() {
	return  genename2;
}

public void setGene_id2(String genename2) {
	this.genename2 = genename2;
}
}

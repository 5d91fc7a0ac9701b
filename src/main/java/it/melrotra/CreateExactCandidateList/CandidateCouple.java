package it.melrotra.CreateExactCandidateList;

import java.util.List;

/**
 * Pairs two genes with their supporting reads. The read count is always derived from the list and
 * is never stored on its own.
 */
public class CandidateCouple {
	private GeneInfo gene1,gene2;
	private List<String> reads_id;
	/** the constructor of a CandidateCouple without read identifiers; numReads is not stored */
	public CandidateCouple(GeneInfo gene1, GeneInfo gene2, int numReads) {
		this.gene1 = gene1;
		this.gene2 = gene2;
	}
	/** the constructor of a CandidateCouple that requires the list of reads */
	public CandidateCouple(GeneInfo gene1, GeneInfo gene2, List<String> reads_id) {
		this.gene1 = gene1;
		this.gene2 = gene2;
		this.reads_id = reads_id;
	}
	/** return the first partner */
	public GeneInfo getGeneInfo1(){
		return gene1;
	}
	/** return the second partner */
	public GeneInfo getGeneInfo2(){
		return gene2;
	}
	/** return the list of read idenfitiers */
	public List<String> getReads(){
		return reads_id;
	}
	/** return the number of reads if the list of readid is present otherwise zero */
	public int getNumReads() {
		if(reads_id != null)
			return reads_id.size();
		else
			return 0;
	}
	public String toString(){
		// Each GeneInfo string already ends with a tab, so the two genes join directly and the
		// count follows after one more tab.
		return gene1.toString()+gene2.toString()+"\t#reads:"+getNumReads()+"\n";
	}
}

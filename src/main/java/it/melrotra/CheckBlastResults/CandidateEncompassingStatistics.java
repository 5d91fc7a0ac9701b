package it.melrotra.CheckBlastResults;

/**
 * One gene-pair candidate with the location of each gene and two read counters; both counters
 * start at 0.
 */
public class CandidateEncompassingStatistics {

	// candidate name 1
	private String gname1;
	// candidate name 2
	private String gname2;
	// candidate xloc id 1
	private String xloc1;
	// candidate xloc id 2
	private String xloc2;
	// candidate reference 1
	private String ref1;
	//candidate reference 2
	private String ref2;
	// start position of gene 1
	private long start1;
	//start position of gene 2
	private long start2;
	// end position of gene 1  
	private long end1; 
	// end position of gene 2
	private long end2;
	// strand of gene 1
	private String strand1;
	// strand of gene 2
	private String strand2;
	// number of encompassing reads
	private int numEncompassing = 0;
	// number of homologous reads 
	private int numHomologousReads = 0;
	
	/**
	 *  Constructor for the candidate encompassing statistics class
	 */
	public CandidateEncompassingStatistics(String gname1, String gname2) {
		// Only the names are set. XLOC ids, references and strands stay null and positions stay 0
		// until their setters are called.
		this.gname1 = gname1;
		this.gname2 = gname2;
	}
	
	/**
	 * Complete constructor
	 * @param gname1
	 * @param gname2
	 * @param ref1
	 * @param ref2
	 * @param xloc1
	 * @param xloc2
	 * @param strand1
	 * @param strand2
	 * @param start1
	 * @param start2
	 * @param end1
	 * @param end2
	 */
	public CandidateEncompassingStatistics(String gname1, String gname2, String ref1, String ref2, String xloc1, String xloc2, String strand1, String strand2, long start1, long start2, long end1, long end2) {
		// Arguments come grouped by kind (names, references, XLOC ids, strands, starts, ends),
		// gene 1 before gene 2 in each group. The counters still start at 0.
		this.gname1 = gname1;
		this.gname2 = gname2;
		this.xloc1 = xloc1;
		this.xloc2 = xloc2;
		this.ref1 = ref1;
		this.ref2 = ref2;
		this.strand1 = strand1;
		this.strand2 = strand2;
		this.start1 = start1;
		this.start2 = start2;
		this.end1 = end1; 
		this.end2 = end2;
	}
	
	/**
	 *  Get the gene1 name
	 */
	public String getCandidateName1() {
		return this.gname1;
	}
	
	/**
	 * Get gene2 name
	 */
	public String getCandidateName2() {
		return this.gname2;
	}
	
	/**
	 * Get XLOC id of gene1
	 */
	public String getCandidateXLOC1() {
		return this.xloc1;
	}
	
	/**
	 * Get XLOC id of gene2
	 */
	public String getCandidateXLOC2() {
		return this.xloc2;
	}
	
	/**
	 * Get strand of gene1
	 */
	public String getStrand1() {
		return this.strand1;
	}
	
	/**
	 * Get strand of gene2
	 */
	public String getStrand2() {
		return this.strand2;
	}
	/**
	 * Get reference of gene1
	 */
	public String getCandidateRef1() {
		return this.ref1;
	}
	
	/**
	 * Get reference of gene2
	 */
	public String getCandidateRef2() {
		return this.ref2;
	}
	
	/**
	 * Get start position of gene1
	 */
	public long getStart1() {
		return this.start1;
	}
	
	/**
	 * Get end position of gene1
	 */
	public long getEnd1() {
		return this.end1;
	}
	
	/**
	 * Get start position of gene 2
	 */
	public long getStart2() {
		return this.start2;
	}
	
	/**
	 * Get end position of gene 2
	 */
	public long getEnd2() {
		return this.end2;
	}
	
	/**
	 * Get the number of encompassing reads
	 */
	public int getNumEncompassing() {
		return this.numEncompassing;
	}
	
	/**
	 * Get the number of homologous reads
	 */
	public int getNumHomologousReads() {
		return this.numHomologousReads;
	}
	
	/**
	 * Set the gene1 XLOC id
	 * @param xloc1
	 */
	public void setCandidateXLOC1(String xloc1) {
		this.xloc1 = xloc1;
	}
	
	/**
	 * Set the gene2 XLOC id
	 * @param xloc2
	 */
	public void setCandidateXLOC2(String xloc2) {
		this.xloc2 = xloc2;
	}
	
	/**
	 * Set the gene1 strand
	 * @param strand
	 */
	public void setStrand1(String strand){
		this.strand1 = strand;
	}
	
	/**
	 * Set the gene2 strand
	 * @param strand
	 */
	public void setStrand2(String strand){
		this.strand2 = strand;
	}
	
	/**
	 * Set the gene1 reference 
	 * @param ref
	 */
	public void setCandidateRef1(String ref) {
		this.ref1 = ref;
	}
	
	/**
	 * Set the gene2 reference
	 * @param ref
	 */
	public void setCandidateRef2(String ref) {
		this.ref2 = ref;
	}

	/**
	 * Set the gene1 start position
	 * @param start
	 */
	public void setStart1(long start) {
		this.start1 = start;
	}
	
	/**
	 * Set the gene1 end position 
	 * @param end
	 */
	public void setEnd1(long end) {
		this.end1 = end;
	}
	
	/**
	 * Set the gene2 start position
	 * @param start
	 */
	public void setStart2(long start) {
		this.start2 = start;
	}
	
	/**
	 * Set the gene2 end position 
	 * @param end
	 */
	public void setEnd2(long end) {
		this.end2 = end;
	}
	
	/**
	 * Set the gene1 name
	 * @param gname 
	 */
	public void setCandidateName1(String gname) {
			this.gname1 = gname;
	}
	
	/**
	 * Set the gene2 name
	 * @param gname
	 */
	public void setCandidateName2(String gname) {
		this.gname2 = gname;
	}
	
	/**
	 * Set the number of encompassing reads
	 * @param n
	 */
	public void setNumEncompassing(int n) {
		// This overwrites the count, so a caller merging several lines must add
		// getNumEncompassing() to the new value itself.
		this.numEncompassing = n;
	}
	
	/**
	 * Set the number of homologous reads
	 * @param n
	 */
	public void setNumHomologousReads(int n) {
		this.numHomologousReads = n;
	}
	
	/**
	 * Return the couple of genes candidates separated by a pipe
	 */
	public String getCandidateNameAsStringCouple() {
		// Joins the names, not the XLOC ids, e.g. "A|B". CheckBlastResults keys its map by the
		// XLOC pair instead.
		return (this.gname1 + "|" + this.gname2);
	}
	
	/**
	 * Return the candidate names, the number of encompassing reads and the number of homologous reads
	 */
	@Override
	public String toString() {
		// Tab-separated: names A and B with 5 encompassing and 3 homologous reads give
		// "A|B\t5\t3".
		StringBuffer sb = new StringBuffer();
		sb.append(this.getCandidateNameAsStringCouple()+"\t");
		sb.append(this.numEncompassing+"\t");
		sb.append(this.numHomologousReads);
		return sb.toString();
	}
}

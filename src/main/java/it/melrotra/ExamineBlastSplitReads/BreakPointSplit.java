/*
 * Holds one fusion breakpoint pair. The 5' and 3' breakpoint positions are fixed at construction.
 * Gene names, transcript IDs, a 5' start, a 3' end and a spanning length are filled in later
 * through setters. toString renders only the names, the IDs and the two breakpoints, as one
 * tab-separated line.
 */
package it.melrotra.ExamineBlastSplitReads;

public class BreakPointSplit {
	
	private int fivePrimeBreakPoint;
	private int threePrimeBreakPoint;
	/**
	 * Name and ID strings start empty rather than null, so toString yields empty columns for any
	 * setter that was never called.
	 */
	private String fivePrimeGeneName="";
	/**
	 * fivePrimeStart and threePrimeEnd default to 0 and never appear in the toString output.
	 */
	private int fivePrimeStart;
	private String fivePrimeTranscriptId="";
	private String threePrimeGeneName="";
	private String threePrimeTranscriptId="";
	private int threePrimeEnd;
	private int spanningLength=0;
	
	public BreakPointSplit(int fivePrimeBreakPoint, int threePrimeBreakPoint) {
		this.fivePrimeBreakPoint=fivePrimeBreakPoint;
		this.threePrimeBreakPoint=threePrimeBreakPoint;
	}
	public int getFivePrimeBreakpoint() {
		return fivePrimeBreakPoint;
	}
	public int getThreePrimeBreakpoint() {
		return threePrimeBreakPoint;
	}
	
	public void setFivePrimeGeneName(String fivePrimeGeneName) {
		this.fivePrimeGeneName = fivePrimeGeneName;
	}
	public void setFivePrimeTranscriptId(String fivePrimeTranscriptId) {
		this.fivePrimeTranscriptId = fivePrimeTranscriptId;
	}
	
	public String getFivePrimeGeneName() {
		return fivePrimeGeneName;
	}
	public String getFivePrimeTranscriptId() {
		return fivePrimeTranscriptId;
	}
	
	public void setFivePrimeStart(int fivePrimeStart) {
		this.fivePrimeStart = fivePrimeStart;
	}
	public void setThreePrimeEnd(int threePrimeEnd) {
		this.threePrimeEnd = threePrimeEnd;
	}
	
	public void setThreePrimeGeneName(String threePrimeGeneName) {
		this.threePrimeGeneName = threePrimeGeneName;
	}
	
	public void setThreePrimeTranscriptId(String threePrimeTranscriptId) {
		this.threePrimeTranscriptId = threePrimeTranscriptId;
	}
	
	public String getThreePrimeGeneName() {
		return threePrimeGeneName;
	}

	public String getThreePrimeTranscriptId() {
		return threePrimeTranscriptId;
	}

	public int getFivePrimeStart() {
		return fivePrimeStart;
	}
	
	public int getThreePrimeEnd() {
		return threePrimeEnd;
	}

	public void setSpanningLength(int spanningLength) {
		this.spanningLength = spanningLength;
	}

	public int getSpanningLength() {
		return spanningLength;
	}

	/**
	 * The six columns are 5' gene, 5' transcript, 5' breakpoint, 3' gene, 3' transcript and 3'
	 * breakpoint; with no setters called, the first two columns are empty.
	 */
	@Override
	public String toString() {
		//GENE1     ENST00000567561 20128135        BCR     ENST00000396394 20288371
		return fivePrimeGeneName + "\t" + fivePrimeTranscriptId + "\t" + fivePrimeBreakPoint
		+ "\t" + threePrimeGeneName + "\t" + threePrimeTranscriptId + "\t" + threePrimeBreakPoint;
	}

	
}

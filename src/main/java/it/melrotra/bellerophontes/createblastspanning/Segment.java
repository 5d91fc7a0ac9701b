/*
 * Holds one aligned chunk of a read: the xloc it hit, its start and end on the read, its start and
 * end on the genome, and a strand flag. One constructor parses a tab-separated blast row and the
 * others take the values directly. CreateSpanning.addSegment uses the setters to stretch an
 * existing segment when a new chunk on the same xloc abuts it on the read.
 */
package it.melrotra.bellerophontes.createblastspanning;

public class Segment {
	private String xloc;
	private int start_read;
	private int end_read;
	private int start_genomic;
	private int end_genomic;
	
	public String getXloc() {
		return xloc;
	}
	public int getStart_read() {
		return start_read;
	}
	public int getEnd_read() {
		return end_read;
	}
	public int getStart_genomic() {
		return start_genomic;
	}
	public int getEnd_genomic() {
		return end_genomic;
	}
	
	
	private boolean isForward;
	
	public Segment(String blast_string) {
		super();
		// Column 1 holds '@'-separated transcript fields: index 5 is the xloc, index 3 the
		// transcript start and index 2 the strand word. Columns 6-7 are read coordinates and
		// columns 8-9 are subject coordinates.
		String[] values=blast_string.split("\t");
		String[] transcript_info=values[1].split("@");
		xloc = transcript_info[5];
		
		int t_start=Integer.parseInt(transcript_info[3]);
		int t_stop=Integer.parseInt(transcript_info[4]);
		boolean t_isReverse = transcript_info[2].equals("neg");
		
		int read_start=Integer.parseInt(values[6]);
		int read_end=Integer.parseInt(values[7]);
		int read_start_reference = Integer.parseInt(values[8]);
		int read_end_reference = Integer.parseInt(values[9]);
				
		start_read = read_start;
		end_read = read_end;
		// Genomic positions are the transcript start offset by the subject coordinates, e.g. start
		// 1000 with subject 5..60 gives 1005..1060.
		start_genomic = t_start+read_start_reference;
		end_genomic = t_start+read_end_reference;
		isForward = read_start_reference < read_end_reference;
	}
	public boolean isForward(){
		return isForward;
	}

	public void setStart_read(int start_read) {
		this.start_read = start_read;
	}
	public void setEnd_read(int end_read) {
		this.end_read = end_read;
	}
	public void setStart_genomic(int start_genomic) {
		this.start_genomic = start_genomic;
	}
	public void setEnd_genomic(int end_genomic) {
		this.end_genomic = end_genomic;
	}
	
	/**
	 * readId is not stored, and isForward is left false.
	 */
	public Segment(String readId, String xloc, int start_read, int end_read, int start_genomic, int end_genomic){
		this.xloc = xloc;
		this.start_read = start_read;
		this.end_read = end_read;
		this.start_genomic = start_genomic;
		this.end_genomic = end_genomic;
	}
	public Segment(String xloc, int start_read, int end_read, int start_genomic, int end_genomic) {
		this.xloc = xloc;
		this.start_read = start_read;
		this.end_read = end_read;
		this.start_genomic = start_genomic;
		this.end_genomic = end_genomic;
		// Forward when the subject coordinates ascend, as for a blast row.
		isForward = start_genomic < end_genomic;
	}
	/**
	 * Returns end minus start without the +1, so read positions 1..40 give 39.
	 */
	public int getLenght(){
		return Math.abs(end_read-start_read);
	}

}

/*
 * Records one junction found in a single read: two segments on different xlocs that meet on the
 * read, the first being the chunk whose read end abuts the second's start.
 * CreateSpanning.getSpannings builds these and collects them in a HashSet. toString gives the
 * tab-separated row the writers emit: the read id, both xlocs, both genomic start/end pairs, then
 * '+' or '-' for each chunk's strand.
 */
package it.melrotra.bellerophontes.createblastspanning;

public class Spanning {
	private String xloc1;
	private String xloc2;
	private String read_id;
	
	private int genomic_start1;
	private int genomic_end1;
	private int genomic_start2;
	private int genomic_end2;
	private boolean isChunk1Forward;
	private boolean isChunk2Forward;

	@Override
	public String toString(){
		return read_id+"\t"+xloc1 +"\t"+ xloc2 +"\t"+genomic_start1 +"\t"+genomic_end1 +"\t"+genomic_start2 +"\t"+genomic_end2+"\t"+ (isChunk1Forward?"+":"-") +"\t"+(isChunk2Forward?"+":"-");
	}
	
	
	/**
	 * Fields follow the argument order, so seg1 fills the first xloc, the first coordinate pair
	 * and the first strand.
	 */
	public Spanning(Segment seg1, Segment seg2, String read_id) {
		super();
		this.xloc1 = seg1.getXloc();
		this.xloc2 = seg2.getXloc();
		this.genomic_end1 = seg1.getEnd_genomic();
		this.genomic_end2 = seg2.getEnd_genomic();
		this.genomic_start1 = seg1.getStart_genomic();
		this.genomic_start2 = seg2.getStart_genomic();
		this.read_id = read_id;
		isChunk1Forward = seg1.isForward();
		isChunk2Forward = seg2.isForward();
	}

	/**
	 * Hash and equality cover the read id, both xlocs and the four genomic positions but not the
	 * strand flags. getSpannings' nested loop meets each adjacent pair in both orders, and both
	 * orders build Spanning(A, B), so the set keeps a single entry.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + genomic_end1;
		result = prime * result + genomic_end2;
		result = prime * result + genomic_start1;
		result = prime * result + genomic_start2;
		result = prime * result + ((read_id == null) ? 0 : read_id.hashCode());
		result = prime * result + ((xloc1 == null) ? 0 : xloc1.hashCode());
		result = prime * result + ((xloc2 == null) ? 0 : xloc2.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Spanning other = (Spanning) obj;
		if (genomic_end1 != other.genomic_end1)
			return false;
		if (genomic_end2 != other.genomic_end2)
			return false;
		if (genomic_start1 != other.genomic_start1)
			return false;
		if (genomic_start2 != other.genomic_start2)
			return false;
		if (read_id == null) {
			if (other.read_id != null)
				return false;
		} else if (!read_id.equals(other.read_id))
			return false;
		if (xloc1 == null) {
			if (other.xloc1 != null)
				return false;
		} else if (!xloc1.equals(other.xloc1))
			return false;
		if (xloc2 == null) {
			if (other.xloc2 != null)
				return false;
		} else if (!xloc2.equals(other.xloc2))
			return false;
		return true;
	}


	public String getXloc1() {
		return xloc1;
	}


	public String getXloc2() {
		return xloc2;
	}


	public String getRead_id() {
		return read_id;
	}


	public int getGenomic_start1() {
		return genomic_start1;
	}


	public int getGenomic_end1() {
		return genomic_end1;
	}


	public int getGenomic_start2() {
		return genomic_start2;
	}


	public int getGenomic_end2() {
		return genomic_end2;
	}

	
	
}

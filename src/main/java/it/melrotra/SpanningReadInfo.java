/*
 * Holds one split read's two alignments: for each side, a reference name, a start position kept as
 * a string, and a CIGAR. It also offers a field-by-field equality test and a tab-separated text
 * form.
 */
package it.melrotra;

import net.sf.samtools.Cigar;

/**
 * 
 * This class represents a SpanningRead, 
 * that is, a split read mapped on two different
 * potential junction partners
 *
 */


public class SpanningReadInfo {
	
	private String ReadID;
	private String ref_left;
	private String ref_right;
	private String start_left;
	private String start_right;
	private Cigar cigar_left;
	private Cigar cigar_right;
	
	public SpanningReadInfo(String ReadID,String ref_left,String ref_right,String start_left,String start_right,Cigar cigar_left, Cigar cigar_right){
		this.ReadID=ReadID;
		this.ref_left=ref_left;
		this.ref_right=ref_right;
		this.start_left=start_left;
		this.start_right=start_right;
		this.cigar_left=cigar_left;
		this.cigar_right=cigar_right;		
	}
	
	public String getReferenceLeft(){
		return this.ref_left;
	}
	
	public String getReferenceRight(){
		return this.ref_right;
	}
	
	public  String getStartLeft(){
		return this.start_left;
	}
	public  String getStartRight(){
		return this.start_right;
	}
	
	public Cigar getCigarLeft(){
		return this.cigar_left;
	}
	public Cigar getCigarRight(){
		return this.cigar_right;
	}
	public String getReadID(){
		return this.ReadID;
	}
	
	
	/**
	 * Equal only when both references, both starts and both CIGARs match as text. Starts are
	 * compared as strings, so "0100" and "100" count as different. CIGARs are compared through
	 * their toString form.
	 */
	public boolean compareSpanningRead(SpanningReadInfo r){
		if (this.ref_left.compareTo(r.getReferenceLeft())!=0){return false;}
		if (this.ref_right.compareTo(r.getReferenceRight())!=0){return false;}
		if (this.start_left.compareTo(r.getStartLeft())!=0){return false;}
		if (this.start_right.compareTo(r.getStartRight())!=0){return false;}
		if (this.cigar_left.toString().compareTo(r.cigar_left.toString())!=0){return false;}
		if (this.cigar_right.toString().compareTo(r.cigar_right.toString())!=0){return false;}
		return true;
	}
	
	/**
	 * A leading tab, then read ID and the left side's reference, start and CIGAR, followed by the
	 * right side's.
	 */
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("\t");
		sb.append(this.ReadID);
		sb.append("\t");
		sb.append(this.ref_left);
		sb.append("\t");
		sb.append(this.start_left);
		sb.append("\t");
		sb.append(this.cigar_left.toString());
		sb.append("\t");
		sb.append(this.ref_right);
		sb.append("\t");
		sb.append(this.start_right);
		sb.append("\t");
		sb.append(this.cigar_right.toString());
		return sb.toString();
	}
	
	

}

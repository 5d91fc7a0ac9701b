/*
 * A mutable holder for setting strings, filled through setters and read through getters; nothing
 * is validated, and values that are never set stay null.
 */
package it.melrotra.bellerophontes.data;

public class Config {

	private String gtfi_file;
	private String bam_file;
	private String intersection_output1_name;
	private String intersection_bin;

	public String getIntersection_bin() {
		return intersection_bin;
	}

	public void setIntersection_bin(String intersection_bin) {
		this.intersection_bin = intersection_bin;
	}

	public String getGtfi_file() {
		return gtfi_file;
	}

	public void setGtfi_file(String gtfi_file) {
		this.gtfi_file = gtfi_file;
	}

	public String getBam_file() {
		return bam_file;
	}

	public void setBam_file(String bam_path) {
		this.bam_file = bam_path;
	}
	
}

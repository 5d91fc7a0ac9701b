/*
 * A serializable record that links a read id, an xloc string and a short mate number. All three
 * are set in the constructor and can be replaced through setters.
 */
package it.melrotra.bellerophontes.data;

import java.io.Serializable;

/**
 *Associates a read ID with an xloc and the mate the read belongs to.
 */

public class Resout implements Serializable {
	
	/**
	 * The explicit id keeps serialized instances readable as long as the field layout stays
	 * compatible, instead of depending on a computed hash.
	 */
	private static final long serialVersionUID = 4540418445201326703L;
	private String readId;
	private String xloc;
	/**
	 * Stored as given, with no range check.
	 */
	private short mate;
	
	public Resout(String readId, String xloc, short mate)
	{
		this.readId = readId;
		this.xloc = xloc;
		this.mate = mate;
	}

	public String getReadId() {
		return readId;
	}

	public void setReadId(String readId) {
		this.readId = readId;
	}

	public String getXloc() {
		return xloc;
	}

	public void setXloc(String xloc) {
		this.xloc = xloc;
	}

	public short getMate() {
		return mate;
	}

	public void setMate(short mate) {
		this.mate = mate;
	}
}

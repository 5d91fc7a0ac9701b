/*
 * Pairs one read id with an ordered list of distinct gene ids. addGeneId skips an id that is
 * already present, and CheckIfGeneIdIsPresent does a linear search by string comparison.
 * getGeneIds returns the live Vector, so changes made through it bypass the duplicate check.
 */
package it.melrotra.CreateList;

import java.util.Iterator;
import java.util.Vector;

public class ReadGeneMapping {

	private String ReadId;
	private Vector<String> GeneIds;
	
	/**
	 * The first id is added without a check, which is fine because the list starts empty.
	 */
	public ReadGeneMapping(String rid, String gid){
		ReadId = rid; 
		GeneIds = new Vector<String>();
		GeneIds.add(gid);
	}
	
	public ReadGeneMapping(String rid){
		ReadId = rid; 
		GeneIds = new Vector<String>();
	}
	public boolean isGeneIdListEmpty(){
		return GeneIds.isEmpty();
	} 
	public String getReadId() {
		return ReadId;
	}

	public Vector<String> getGeneIds() {
		return GeneIds;
	}

	public synchronized void addGeneId(String gid){
		Iterator iterator = GeneIds.iterator();
		while(iterator.hasNext()){
			String gi = (String) iterator.next();
			if(gi.compareTo(gid)==0) return;
		}
		GeneIds.add(gid);
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(ReadId + "\t");
		for(String g: GeneIds)
			sb.append(g + "|");
		sb.append("\n");
		return sb.toString();
	}
	
	public boolean CheckIfGeneIdIsPresent(String geneid){
		Iterator iterator = GeneIds.iterator();
		while(iterator.hasNext()){
			String gid = (String) iterator.next();
			if(gid.compareTo(geneid)==0) return true;
		}
		return false;
	}
}

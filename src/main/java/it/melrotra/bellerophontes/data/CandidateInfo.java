package it.melrotra.bellerophontes.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *<p>The CandidateInfo class holds the set of gene IDs composing a candidate
 *  and the set of Read IDs that supports the candidate.
 *</p>
 *<p> 
 *  CandidateInfo class implements java.io.Serializable. In this way, it is possible
 *  to easily serialize and deserialize instances of CandidateInfo object, to and from binary files.
 *</p> 
 */

public class CandidateInfo implements Serializable {
	
	/**
	 * Changing this value or the fields makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1685999656147673484L;
	
	private ArrayList<String> GeneIdCandidates;
	private ArrayList<String> SupportingReadId;
	
	public CandidateInfo ()
	{
		GeneIdCandidates = new ArrayList<String>();
		SupportingReadId = new ArrayList<String>();
		
	}

	/**
	 * Returns the live list, so changes through it alter this object.
	 */
	public List<String> getGeneList() {
		return GeneIdCandidates;
	}

	public void AddGeneIdCandidate(String geneId)
	{
		this.GeneIdCandidates.add(geneId);
	}
	
	/**
	 * Re-sorts the whole list, so ids added this way give the same CandidateId whatever their
	 * order; ids added with AddGeneIdCandidate keep insertion order until the next sorted add.
	 */
	public void AddGeneIdCandidateAndSort(String geneId)
	{
		this.GeneIdCandidates.add(geneId);
		Collections.sort(this.GeneIdCandidates);
	}
	
	public void AddSupportingReadId(String readId)
	{
		this.SupportingReadId.add(readId);
	}
	
	public boolean isGeneIdList_empty()
	{
		return GeneIdCandidates.isEmpty();
	}
	
	
	public boolean isSupportingReadList_empty()
	{
		return SupportingReadId.isEmpty();
	}
	
	public Iterator<String> GetGeneId_Iterator()
	{
		return GeneIdCandidates.iterator();
	}
	
	public Iterator<String> GetSupportingReadId_Iterator()
	{
		return SupportingReadId.iterator();
	}
	
	public int GetSupportingReadIdCount()
	{
		return SupportingReadId.size();
	}
	
	/**
	 * Joins ids with no separator, so "AB"+"C" and "A"+"BC" both give "ABC"; an empty list gives
	 * an empty id.
	 */
	public String CandidateId()
	{
		StringBuffer sb = new StringBuffer();
		for(String gid:this.GeneIdCandidates)
			sb.append(gid);
		return sb.toString();
	}

	public List<String> getReadId() {
		return SupportingReadId;
	}
	
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(String geneid: GeneIdCandidates)
		{
			sb.append(geneid+"\t");
		}
		sb.append("\n");
		for(String readid: SupportingReadId)
		{
			sb.append("\t"+readid+"\n");
		}
		
		return sb.toString();
	}
}

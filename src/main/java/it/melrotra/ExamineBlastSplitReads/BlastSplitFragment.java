/*
 * Holds one BLAST hit of a read and decodes the subject name into transcript id, gene name, strand
 * and gene bounds. Those fields are separated by '@' in the subject name. Hit offsets on the
 * subject are turned into genome coordinates in a way that depends on strand. equals and hashCode
 * cover every field, so identical hits collapse in hash sets.
 */
package it.melrotra.ExamineBlastSplitReads;

public class BlastSplitFragment 
{
	private String read_id;
	
	private String ref;
	
	/**
	 * Alignment start on the read (query). BlastSplitFragmentList sorts and chains fragments by
	 * q_start and q_end.
	 */
	private int q_start;
	
	private int q_end;
	
	/**
	 * Alignment start on the subject sequence, counted from 1. The genomic coordinate methods map
	 * it onto the genome.
	 */
	private int r_start;
	
	private int r_end;
	
	private String transcript_id;
    private String gname;
    
    private String strand;
    
    private int g_start;
    private int g_end;
    
	
	
	/**
	 * Parses the subject name immediately. A name with fewer than five '@' fields throws
	 * ArrayIndexOutOfBoundsException, and non-numeric bounds throw NumberFormatException.
	 */
	public BlastSplitFragment(String read_id, String ref, int q_start, int q_end, int r_start, int r_end)
	{
		this.read_id = read_id;
		this.ref = ref;
		this.q_start = q_start;
		this.q_end = q_end;
		this.r_start = r_start;
		this.r_end = r_end;
		
		// set other properties
		transcriptInfoFromRef(this.ref);
		
		
	}
	
	private void transcriptInfoFromRef(String ref)
	{
		// Example: "T1@GA@neg@1000@2000" gives transcript T1, gene GA, strand "-", g_start 1000
		// and g_end 2000.
		String[] ref_fields = ref.split("@");
		
		this.transcript_id = ref_fields[0];
		this.gname = ref_fields[1];
		// Only the exact text "neg" means the minus strand; any other value is read as plus.
		this.strand=ref_fields[2].compareTo("neg")==0?"-":"+";
		this.g_start=Integer.parseInt(ref_fields[3]);
		this.g_end=Integer.parseInt(ref_fields[4]);
	}
	
	public String getReadID() 
	{
		return read_id;
	}
	public String getRef() 
	{
		return ref;
	}
	
	public int getQueryStart()
	{
		return q_start;
	}
	public int getQueryEnd() 
	{
		return q_end;
	}
	public int getRefStart() 
	{
		return r_start;
	}
	public int getRefEnd() 
	{
		return r_end;
	}
	public String getTranscriptId()
    {
    	return transcript_id;
    }
	
	public String getGeneName()
    {
    	return gname;
    }
	
	public int getGeneStart()
	{
		return g_start;
	}
	
	public int getGeneEnd() 
	{
		return g_end;
	}
	
	public String getGeneStrand() 
	{
		return strand;
	}
	
	/**
	 * On plus, the offset counts forward from g_start: g_start 1000 and r_start 1 give 1000. On
	 * minus, it counts back from g_end: g_end 2000 and r_start 1 give 2000.
	 */
	public int getGenomicStartCoordinates()
	{
		int genome_start;
		if(strand.compareTo("-")==0)
		{
			genome_start=g_end-r_start+1;
		}
		else
		{
			genome_start=g_start+r_start-1;
		}
		return genome_start;
	}
	
	/**
	 * Same mapping for r_end. On the minus strand this end is usually lower than the start from
	 * getGenomicStartCoordinates.
	 */
	public int getGenomicEndCoordinates()
	{
		int genome_end;
		if(strand.compareTo("-")==0)
		{
			genome_end=g_end-r_end+1;
		}
		else
		{
			genome_end=g_start+r_end-1;
		}
		return genome_end;
	}
	
	/**
	 * read_id comes first; BlastSplitExaminer takes the read id from this first tab field.
	 */
	@Override
	public String toString()
	{
		return read_id+"\t"+ref+"\t"+q_start+"\t"+q_end+"\t"+r_start+"\t"+r_end;
	}
	
	/**
	 * Uses the same fields as equals, keeping equal fragments in the same hash bucket.
	 */
	@Override
    public int hashCode()
    {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + g_end;
	    result = prime * result + g_start;
	    result = prime * result + ((gname == null) ? 0 : gname.hashCode());
	    result = prime * result + q_end;
	    result = prime * result + q_start;
	    result = prime * result + r_end;
	    result = prime * result + r_start;
	    result = prime * result + ((read_id == null) ? 0 : read_id.hashCode());
	    result = prime * result + ((ref == null) ? 0 : ref.hashCode());
	    result = prime * result + ((strand == null) ? 0 : strand.hashCode());
	    result = prime * result + ((transcript_id == null) ? 0 : transcript_id.hashCode());
	    return result;
    }

	@Override
    public boolean equals(Object obj)
    {
	    if (this == obj)
		    return true;
	    if (obj == null)
		    return false;
	    if (getClass() != obj.getClass())
		    return false;
	    BlastSplitFragment other = (BlastSplitFragment) obj;
	    if (g_end != other.g_end)
		    return false;
	    if (g_start != other.g_start)
		    return false;
	    if (gname == null)
	    {
		    if (other.gname != null)
			    return false;
	    }
	    else if (!gname.equals(other.gname))
		    return false;
	    if (q_end != other.q_end)
		    return false;
	    if (q_start != other.q_start)
		    return false;
	    if (r_end != other.r_end)
		    return false;
	    if (r_start != other.r_start)
		    return false;
	    if (read_id == null)
	    {
		    if (other.read_id != null)
			    return false;
	    }
	    else if (!read_id.equals(other.read_id))
		    return false;
	    if (ref == null)
	    {
		    if (other.ref != null)
			    return false;
	    }
	    else if (!ref.equals(other.ref))
		    return false;
	    if (strand == null)
	    {
		    if (other.strand != null)
			    return false;
	    }
	    else if (!strand.equals(other.strand))
		    return false;
	    if (transcript_id == null)
	    {
		    if (other.transcript_id != null)
			    return false;
	    }
	    else if (!transcript_id.equals(other.transcript_id))
		    return false;
	    return true;
    }
	
	

	
}

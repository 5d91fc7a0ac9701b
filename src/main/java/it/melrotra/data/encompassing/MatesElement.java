/*
 * Counts one mate's reads by gene (Gene1 or Gene2) and strand (+ or -); EncompassingElement
 * creates one per mate id and feeds it through addStrand.
 */
package it.melrotra.data.encompassing;

public class MatesElement 
{
	private int readsGene1StrandPositive = 0;
	private int readsGene1StrandNegative = 0;
	private int readsGene2StrandPositive = 0;
	private int readsGene2StrandNegative = 0;
	
	public MatesElement()
	{
		
	}
	
	/**
	 * Any other gene or strand value throws before a counter changes, so a failed call leaves the
	 * counts as they were.
	 */
	public void addStrand(String geneMate, String strandId) throws Exception
	{
		if(geneMate.equals("Gene1"))
		{
			if(strandId.equals("+"))
			{
				readsGene1StrandPositive++;
			}
			else if(strandId.equals("-"))
			{
				readsGene1StrandNegative++;
			}
			else
			{
				throw new Exception("StrandId unexpected: "+strandId);
			}
		}
		else
		{
			if(geneMate.equals("Gene2"))
			{
				if(strandId.equals("+"))
				{
					readsGene2StrandPositive++;
				}
				else if(strandId.equals("-"))
				{
					readsGene2StrandNegative++;
				}
				else
				{
					throw new Exception("StrandId unexpected: "+strandId);
				}
			}
			else
			{
				throw new Exception("GeneMate unexpected: "+geneMate);
			}
		}
	}
	
	/**
	 * The first newline is followed by a space, so the second label starts one character in.
	 */
	public String toString()
	{
		String ret ="readsGene1StrandPositive: "+this.readsGene1StrandPositive+"\n "+
					"readsGene1StrandNegative: "+this.readsGene1StrandNegative+"\n"+
					"readsGene2StrandPositive: "+this.readsGene2StrandPositive+"\n"+
					"readsGene2StrandNegative: "+this.readsGene2StrandNegative+"\n";
		return ret;
	}
}

/*
 * Keeps a chain of hits ordered by query start, then query end. It also tests whether another hit
 * begins within 3 bases of the chain's last end. The sorted set compares only these two positions.
 * Hits on different subjects with identical query spans therefore count as duplicates, and only
 * the first added is kept.
 */
package it.melrotra.ExamineBlastSplitReads;

import java.util.Comparator;
import java.util.TreeSet;

public class BlastSplitFragmentList
{
	
	/**
	     * Comparator for fragments to order by query start, then by query end
	     */
		Comparator<BlastSplitFragment> comparator = new Comparator<BlastSplitFragment>() 
		{
            public int compare(BlastSplitFragment frag1, BlastSplitFragment frag2) 
            {
            	if (frag1.getQueryStart() < frag2.getQueryStart()) 
                {
	                return -1;
                }
            	else if (frag1.getQueryStart() > frag2.getQueryStart()) 
                {
	                return 1;
                }
            	else
            	{
            		if (frag1.getQueryEnd() < frag2.getQueryEnd()) 
                    {
    	                return -1;
                    }
                	else if (frag1.getQueryEnd() > frag2.getQueryEnd()) 
                    {
    	                return 1;
                    }
                	else
                	{
                		return 0;
                	}
            	}
            }
		};


		private TreeSet<BlastSplitFragment> fragments;
		
		
		
		public BlastSplitFragmentList()
		{
			// An empty chain; isFragmentOverlapping would throw NoSuchElementException until a
			// fragment is added.
			fragments = new TreeSet<BlastSplitFragment>(comparator);
		}
		
		public BlastSplitFragmentList(BlastSplitFragment frag)
		{
			fragments = new TreeSet<BlastSplitFragment>(comparator);
			fragments.add(frag);
		}
		
		/**
		 * Compares only against the hit with the greatest query start. With a last end of 50, any
		 * start from 47 to 53 counts as overlapping, so small gaps and overlaps both join the
		 * chain.
		 */
		public boolean isFragmentOverlapping(BlastSplitFragment frag)
		{
			BlastSplitFragment last_fragment=fragments.last();
			
			if((Math.abs(last_fragment.getQueryEnd()-frag.getQueryStart())<=3)&&(Math.abs(last_fragment.getQueryEnd()-frag.getQueryStart())>=0))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		public void addFragment(BlastSplitFragment f)
		{
			fragments.add(f);
		}

		/**
		 * Returns the live set, not a copy, so changes made by callers alter this chain.
		 */
		public TreeSet<BlastSplitFragment> getFragmentList()
        {
            return fragments;
        }
		
		/**
		 * One line per fragment, in query order, each ending with a newline.
		 */
		@Override
		public String toString()
		{
			String s="";
			for (BlastSplitFragment frag : fragments)
            {
	            s+=frag.toString()+"\n";
            }		
			return s;
		}
		
		
		
		
		
	
	
}

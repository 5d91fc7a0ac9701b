/*
 * Reads tab-separated BLAST hits and reports fusion breakpoints supported by split reads. Hits are
 * grouped into runs of consecutive lines with the same read id, so input must keep each read's
 * lines together. For each read, hits are bucketed by transcript and every pair of transcripts is
 * examined, including a transcript paired with itself. Within a pair, hits are chained when one
 * starts within 3 query bases of the chain's last end. Each chain that spans exactly two genes,
 * with a single transcript on each side, becomes one output line holding both genes' coordinates
 * and the breakpoint. main reads the -i input and -o output paths.
 */
package it.melrotra.ExamineBlastSplitReads;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BlastSplitExaminer 
{
	/**
	 * Does all the work. Reading or writing failures are only printed, not rethrown. On an empty
	 * input the method returns early, but try-with-resources still closes the writer, leaving an
	 * empty output file.
	 */
	public BlastSplitExaminer(String blastouputfile, String splitoutputfile)
	{
		
		try (FileReader fr_blast = new FileReader(new File(blastouputfile));
				BufferedReader br_blast = new BufferedReader(fr_blast);
				BufferedWriter writer=new BufferedWriter(new FileWriter(new File(splitoutputfile))))
        {
	        
	        String line;
	        
	        // The first line seeds the current read group; the loop below compares every later
	        // line with it.
	        if((line=br_blast.readLine())!=null)
	        {
	        	// In BLAST tabular output, field 0 is the query (read) id, 1 the subject id, 6-7
	        	// the query start and end, and 8-9 the subject start and end.
	        	String[] blast_fields=line.split("\t");
	        	// create fragment of blast
		        BlastSplitFragment blast_frag_curr=new BlastSplitFragment(blast_fields[0], blast_fields[1], Integer.parseInt(blast_fields[6]), Integer.parseInt(blast_fields[7]), Integer.parseInt(blast_fields[8]), Integer.parseInt(blast_fields[9]));
		        
		        // A HashSet using BlastSplitFragment.equals, so an exactly repeated hit line
		        // counts once.
		        Set <BlastSplitFragment> current_fragList=new HashSet<BlastSplitFragment>();
		        current_fragList.add(blast_frag_curr);
		        
		        BlastSplitFragment blast_frag_prev=blast_frag_curr;	
		        // Groups are closed on a change of read id. A read whose lines appear in two
		        // separate runs is examined as two independent groups.
		        while((line=br_blast.readLine())!=null)
		        {	        	
		        	String[] blast_fields1=line.split("\t");
		        	// create fragment of blast
			        blast_frag_curr=new BlastSplitFragment(blast_fields1[0], blast_fields1[1], Integer.parseInt(blast_fields1[6]), Integer.parseInt(blast_fields1[7]), Integer.parseInt(blast_fields1[8]), Integer.parseInt(blast_fields1[9]));
		        	
		            //Creo una lista di fragmenti:
		            
		            // controllo il read id
		            if(blast_frag_prev.getReadID().equals(blast_frag_curr.getReadID()))
		            {
		            	// if it is the same read id add it to the list
		            	current_fragList.add(blast_frag_curr);	            	
		            }
		            else
		            {
		            	// if it is not the same create the current one
		            	saveSpitRecords(current_fragList,writer);
		            	
		            	//re-initialize
		            	current_fragList=new HashSet<BlastSplitFragment>();
		            	current_fragList.add(blast_frag_curr); 	
		            	// prev only changes when a new group starts, since within a group every
		            	// fragment shares the same read id.
		            	blast_frag_prev=blast_frag_curr;
		            }
		         }
		        // save the fragments of the last read
		        saveSpitRecords(current_fragList,writer);
	        }
	        else
	        {
	        	return;
	        }
	        // The explicit flush and close come before the try-with-resources close, which then
	        // finds the writer already closed.
	        writer.flush();
	        writer.close();
        }
        catch (FileNotFoundException e)
        {
	        e.printStackTrace();
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
	}

	/**
	 * Buckets the read's hits by transcript id, then sends the union of every pair of buckets to
	 * PrintSplitRecords. The inner loop starts at i, so pairs include (i, i). For example,
	 * transcripts T1, T2 and T3 give six calls: (T1,T1), (T1,T2), (T1,T3), (T2,T2), (T2,T3) and
	 * (T3,T3).
	 */
	private void saveSpitRecords(Set<BlastSplitFragment> fragList, BufferedWriter writer)
	{
		Map<String, Set<BlastSplitFragment>> fragment_map=new HashMap<String, Set<BlastSplitFragment>>();
		
		for (BlastSplitFragment fragment : fragList)
        {
	        String t_id = fragment.getTranscriptId();
	        
	        Set<BlastSplitFragment> l_fragment=fragment_map.get(t_id);
	        
	        if(l_fragment==null)
	        {
	        	l_fragment=new HashSet<BlastSplitFragment>();
	        	fragment_map.put(t_id, l_fragment);
	        }
	        
	        l_fragment.add(fragment);	        	
        }
		
		// check transcript joint pairs
		//get transcript list
		
		String[] transcripts_total=Arrays.copyOf(fragment_map.keySet().toArray(), fragment_map.keySet().toArray().length, String[].class);
		for (int i = 0; i < transcripts_total.length; i++)
        {
	        for (int j = i; j < transcripts_total.length; j++)
	        {
	        	
		        // pair_fragList is a copy, so each pair i,j sees only the fragments of its two transcripts.
		        Set<BlastSplitFragment> pair_fragList=new HashSet<BlastSplitFragment>(fragment_map.get(transcripts_total[i]));
		        pair_fragList.addAll(fragment_map.get(transcripts_total[j]));
		        
		        try
		        {
		        	// A write failure for one pair is printed, and the remaining pairs are still
		        	// processed.
		        	PrintSplitRecords(pair_fragList,writer);
		        }
		        catch (IOException e)
		        {
			        e.printStackTrace();
		        }
	        }
        }
		
	}

	/**
	 * Starts with one single-fragment chain per hit. Each round extends every chain by every hit
	 * that starts within 3 query bases of the chain's last end. If any extension happened, only
	 * the extended chains are kept for the next round. The loop ends when no chain can grow.
	 * Example: A at query 1-50 and B at 51-100. Round one extends {A} with B to give {A,B}, while
	 * {B} does not grow, so the set becomes {{A,B}}. Round two finds nothing and returns {{A,B}}.
	 * BlastSplitFragmentList has no equals, so chains with the same content are kept separately.
	 */
	private Set<BlastSplitFragmentList> AssembleBlastFragments(Set<BlastSplitFragment> fraglist) 
	{
		//create a set including all the fragments list with fragments overlapping of 3 bases
		Set<BlastSplitFragmentList> composed_fragment_list=new HashSet<BlastSplitFragmentList>();	
	
		for (BlastSplitFragment frag : fraglist)
        {
	        BlastSplitFragmentList composed_fragment=new BlastSplitFragmentList(frag);	        
	        composed_fragment_list.add(composed_fragment);
        }
		
		boolean overlap=true;
		while(overlap==true)
		{
			Set<BlastSplitFragmentList> composed_fragment_list_def=new HashSet<BlastSplitFragmentList>();
			overlap=false;
			for (BlastSplitFragmentList composed_fragment : composed_fragment_list)
	        {
		        for (BlastSplitFragment frag : fraglist)
		        {
		        	if(composed_fragment.isFragmentOverlapping(frag))
		        	{
		        		BlastSplitFragmentList new_composed_fragment=new BlastSplitFragmentList();
		        		
		        		// put all the fragment in the fragment list composed
		        		for (BlastSplitFragment f : composed_fragment.getFragmentList())
                        {
	                        new_composed_fragment.addFragment(f);
                        }
		        		// add overlapping read
		        		new_composed_fragment.addFragment(frag);
		        		
		        		composed_fragment_list_def.add(new_composed_fragment);
		        		overlap=true;
		        	}
		        }
	        }
			// The set is non-empty exactly when overlap is true. When nothing was extended, the
			// previous chains are kept and returned.
			if(composed_fragment_list_def.size()!=0)
				composed_fragment_list=composed_fragment_list_def;
		}
		return composed_fragment_list;	
	}

	/**
	 * Returns null unless the chain spans at least two gene names and each chosen side has a
	 * single transcript id. The spanning length sums |qend-qstart| over the chain; hits at 1-50
	 * and 51-100 give 49+49=98. With more than two genes, the two compared are the first two in
	 * HashMap key order.
	 */
	private BreakPointSplit getSplitFragmentBreakPointIfValid(BlastSplitFragmentList composed_fragment)
	{
		HashMap<String,BlastSplitFragmentList> gene_count=new HashMap<String, BlastSplitFragmentList>();
		int composed_fragment_length=0;
		for (BlastSplitFragment frag : composed_fragment.getFragmentList())
        {
			composed_fragment_length+=Math.abs(frag.getQueryEnd()-frag.getQueryStart());
			if(gene_count.containsKey(frag.getGeneName()))
	        {
	        	BlastSplitFragmentList fragment_list=gene_count.get(frag.getGeneName());	        	
	        	fragment_list.addFragment(frag);	    	        	
		        gene_count.put(frag.getGeneName(), fragment_list);
	        }
	        else
	        {
	        	BlastSplitFragmentList fragment_list=new BlastSplitFragmentList();
	        	fragment_list.addFragment(frag);
	        	gene_count.put(frag.getGeneName(), fragment_list);
	        }        	
        }
		
		if(gene_count.size()<2)
			return null;
		
		//check fiveprime and threeprime genes
		ArrayList<BlastSplitFragmentList> genes=new ArrayList<BlastSplitFragmentList>();
		
		for (String gname : gene_count.keySet())
		{
			genes.add(gene_count.get(gname));			
		}
			
		BlastSplitFragmentList fivePrime;
		BlastSplitFragmentList threePrime;
		// The gene whose earliest hit (by query start) comes first on the read is the five-prime
		// side. For example, starts at 1 and 51 make the first gene five-prime. On equal starts
		// the else branch picks genes.get(1) as five-prime.
		if (genes.get(1).getFragmentList().first().getQueryStart() > genes.get(0).getFragmentList().first().getQueryStart())
		{// the gene starting first on the read is the fivePrime
			fivePrime = genes.get(0);
			threePrime = genes.get(1);
		}
		else
		{
			fivePrime = genes.get(1);
			threePrime = genes.get(0);
		}
		
		// check transcript id matches
		HashMap<String,Integer> transcripts_fiveprime=new HashMap<String, Integer>();
		String fiveprimetranscriptid="";
		// Only the set of distinct ids matters here; the value put is null. The id kept for the
		// output is the last one visited.
		for (BlastSplitFragment frag : fivePrime.getFragmentList())
        {
	        transcripts_fiveprime.put(frag.getTranscriptId(), null);
	        fiveprimetranscriptid=frag.getTranscriptId();
        }
		
		if(transcripts_fiveprime.size()!=1)
			return null;
		
		HashMap<String,Integer> transcripts_threeprime=new HashMap<String, Integer>();
		String threeprimetranscriptid="";
		for (BlastSplitFragment frag : threePrime.getFragmentList())
        {
	        transcripts_threeprime.put(frag.getTranscriptId(), null);
	        threeprimetranscriptid=frag.getTranscriptId();
        }
		
		if(transcripts_threeprime.size()!=1)
			return null;
				
		
		// check gname matches
		HashMap<String,Integer> gname_fiveprime=new HashMap<String, Integer>();
		String fiveprimegname="";
		for (BlastSplitFragment frag : fivePrime.getFragmentList())
        {
	        gname_fiveprime.put(frag.getGeneName(), null);
	        fiveprimegname=frag.getGeneName();
        }
	
		if(gname_fiveprime.size()!=1)
			return null;
		
		HashMap<String,Integer> gname_threeprime=new HashMap<String, Integer>();
		String threeprimegname="";
		for (BlastSplitFragment frag : threePrime.getFragmentList())
        {
	        gname_threeprime.put(frag.getTranscriptId(), null);
	        threeprimegname=frag.getGeneName();
        }
	
		if(gname_threeprime.size()!=1)
			return null;
		
		
		// The breakpoint joins the genomic end of the five-prime side's last hit (in query order)
		// with the genomic start of the three-prime side's first hit. Both are mapped through each
		// hit's strand.
		int fivePrimeCoordinate = fivePrime.getFragmentList().last().getGenomicEndCoordinates();
		int fivePrimeCoordinateStart = fivePrime.getFragmentList().first().getGenomicStartCoordinates();
		int threePrimeCoordinate = threePrime.getFragmentList().first().getGenomicStartCoordinates();
		int threePrimeCoordinateEnd = threePrime.getFragmentList().last().getGenomicEndCoordinates();
		
		BreakPointSplit breakpoint = new BreakPointSplit(fivePrimeCoordinate, threePrimeCoordinate);
		breakpoint.setFivePrimeGeneName(fiveprimegname);
		breakpoint.setFivePrimeTranscriptId(fiveprimetranscriptid);
		breakpoint.setThreePrimeGeneName(threeprimegname);
		breakpoint.setThreePrimeTranscriptId(threeprimetranscriptid);
		breakpoint.setFivePrimeStart(fivePrimeCoordinateStart);
		breakpoint.setThreePrimeEnd(threePrimeCoordinateEnd);
		breakpoint.setSpanningLength(composed_fragment_length);
		
		
		return breakpoint;
		
	}

	/**
	 * Writes one tab-separated line per valid chain: five-prime gene, transcript, start and
	 * breakpoint; then three-prime gene, transcript, breakpoint and end; then the spanning length
	 * and read id. The read id is the first field of the chain's first fragment, as printed by
	 * toString.
	 */
	private void PrintSplitRecords(Set<BlastSplitFragment> fraglist, BufferedWriter output) throws IOException
	{
		Set<BlastSplitFragmentList> composed_fragment_list=AssembleBlastFragments(fraglist);		
		BreakPointSplit breakpoint;
		for (BlastSplitFragmentList composed_fragment : composed_fragment_list)
        {
	        if((breakpoint=getSplitFragmentBreakPointIfValid(composed_fragment))!=null)
	        {
	        	output.write(breakpoint.getFivePrimeGeneName() + "\t"
	        				+breakpoint.getFivePrimeTranscriptId()+"\t"
	        				+breakpoint.getFivePrimeStart()+"\t"
	        				+breakpoint.getFivePrimeBreakpoint()+"\t"
	        				+breakpoint.getThreePrimeGeneName()+"\t"
	        				+breakpoint.getThreePrimeTranscriptId()+"\t"
	        				+breakpoint.getThreePrimeBreakpoint()+"\t"
	        				+breakpoint.getThreePrimeEnd()+"\t"
	        				+breakpoint.getSpanningLength()+"\t"
	        				+composed_fragment.toString().split("\t")[0]+"\n");
	        }
        }	
	}

	/**
	 * Accepts -i for the BLAST result file and -o for the report path. An unknown option or a
	 * missing argument exits with status 1.
	 */
	public static void main(String args[])
	{
		String BlastOuputFilePath="";
		String SplitOutputFile="";
		int c;
		String arg;	
		Getopt g = new Getopt("ExamineBlastSplitReads", args, "i:o:");
	      
		while((c = g.getopt())!= -1)
	    {
	    	switch(c)
	    	{   
		    	
	    		case 'i':    			
	    			arg = g.getOptarg();
	    			BlastOuputFilePath=arg;		    				
	    		break;   
	    		
		    	case 'o':    			
	    			arg = g.getOptarg();
	    			SplitOutputFile=arg;		    				
	    		break;      		
	    		
	    		
	    		case '?':
	    			System.exit(1);
	    		break;	
	    		
	    		default:
			    	System.exit(1);
			    	System.out.println("default");
		    	break;
	    	}	    	
	    }		
			
		//CHECK THE CORRECTNESS OF PARAMETERS INSERTION
		if(BlastOuputFilePath.compareTo("")==0||SplitOutputFile.compareTo("")==0)
		{
			// Both paths are required; if either is empty, the program prints the usage and exits
			// with status 1.
			System.err.println("Error!\nusage: java -jar ExamineBlastSplitReads -i [Blast Output File]  -o [Split Report File]");
			System.exit(1);
		}
	    new BlastSplitExaminer(BlastOuputFilePath,SplitOutputFile);
	}
}

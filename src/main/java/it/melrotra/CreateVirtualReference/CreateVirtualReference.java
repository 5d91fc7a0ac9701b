/*
 * Builds a FASTA file of paired reference regions from a tab-separated list of candidate gene
 * pairs. main reads the -g, -c and -o paths with Getopt and then hands all the work to the
 * constructor. The constructor opens the reference through its ".fai" index and streams the
 * candidate list. For each row that is not a header, it writes one FASTA record. The record holds
 * a header line followed by both regions. Each region is reverse-complemented on the "-" strand
 * and preceded by a line of N.
 */
package it.melrotra.CreateVirtualReference;

import gnu.getopt.Getopt;

import it.melrotra.NGS.GTFInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.sf.picard.reference.FastaSequenceIndex;
import net.sf.picard.reference.IndexedFastaSequenceFile;
import net.sf.picard.reference.ReferenceSequence;
import net.sf.samtools.util.SequenceUtil;

public class CreateVirtualReference
{
    
    /**
     * Does the whole conversion in one pass over the candidate list. A missing file or any read or
     * write failure prints the stack trace and exits the JVM with status 1.
     */
    public CreateVirtualReference(String genomeReferencePath, String candidateListPath, String outputFASTAfilePath)
    { 
	    File genomeReferenceFastaFile=new File(genomeReferencePath);
	    // The index is expected beside the FASTA file, at its absolute path plus ".fai". For
	    // example, /data/ref.fa becomes /data/ref.fa.fai.
	    String genomeReferenceIndex=genomeReferenceFastaFile.getAbsolutePath()+".fai";
	    File genomeReferenceIndexFile= new File(genomeReferenceIndex);
	
	    try
	    {
	    	BufferedReader br= new BufferedReader(new FileReader(new File(candidateListPath)));
	    	BufferedWriter bw=new BufferedWriter(new FileWriter(new File(outputFASTAfilePath)));
	    	
	    	FastaSequenceIndex fastaseqindex=new FastaSequenceIndex(genomeReferenceIndexFile);
	    	IndexedFastaSequenceFile indexedfasta=new IndexedFastaSequenceFile(genomeReferenceFastaFile,fastaseqindex);
	    
	    	// Only reports the index state; processing goes on in either branch.
	    	if(indexedfasta.isIndexed())
	    	{
	    		System.out.println("File  has been indexed.");
	    	}
	    	else
	    	{
	    		System.err.println("CreateVirtualReference: Error. Unable to index the "+genomeReferenceFastaFile+" file.");
	    	}
	    	
	    	String candidateline;
	    	while((candidateline=br.readLine())!=null)
	    	{
	    		// Rows starting with "Gene1" or "Gene2" followed by a tab are treated as header
	    		// rows and skipped. Every other row must be a full data row.
	    		if(!(candidateline.matches("Gene[1-2]\t.*"))) //Remove Header
	    		{
	    			// Fields 0 and 6 are the gene names, 2 and 8 the sequence names, 3 and 9 the
	    			// strands, 4-5 and 10-11 the start and end. Fields 1 and 7 are not read. A row
	    			// with fewer than 12 fields throws ArrayIndexOutOfBoundsException, which is
	    			// not caught here.
	    			String candfields[]=candidateline.split("\t");
	    			
	    			// Trailing commas are stripped from gene names, and trailing spaces from
	    			// sequence names, before they go into the header.
	    			String gname1=candfields[0].replaceAll(",+$", "");
	    			String ref1=candfields[2].replaceAll(" +$", "");
	    			String strand1=candfields[3];
	    			// Coordinates are parsed as int and then widened to long. A value outside the
	    			// int range, or one that is not a number, throws NumberFormatException.
	    			long start1=Integer.parseInt(candfields[4]) ;
	    			long end1=Integer.parseInt(candfields[5]);
	    			String gname2=candfields[6].replaceAll(",+$", "");
	    			
	    			String ref2=candfields[8].replaceAll(" +$", "");
	    			String strand2=candfields[9];
	    			long start2=Integer.parseInt(candfields[10]);
	    			long end2=Integer.parseInt(candfields[11]);
                   
	    			CreateFastaReferenceFile(indexedfasta,bw,gname1,ref1,strand1,start1,end1,gname2,ref2,strand2,start2,end2);
	    		
	    		}
	    		
	    	}	    
	    	// Closing the writer flushes whatever is still buffered. This is only reached when
	    	// every row succeeded.
	    	br.close();
	    	bw.close();
	    }
        catch (FileNotFoundException e)
        {
	        e.printStackTrace();
	        System.exit(1);
        } 
        catch (IOException e)
        {
	        e.printStackTrace();
	        System.exit(1);
        }    	
    
    }
    
    
    public void createFullTranscriptReference(GTFInterface gtfi, File output_file)
    {
    	
    }
    
    
    /**
     * Writes one FASTA record: a header joining both sequence names, both gene names and the four
     * coordinates with ':'. For example, ">chr1:chr2:A:B:100:200:300:400". The first region
     * follows, then the second. A failure writing the header is only printed; both sequences are
     * still written after it.
     */
    private void CreateFastaReferenceFile(IndexedFastaSequenceFile indexedfasta, BufferedWriter bw,String gname1, String ref1, String strand1, long start1,long end1,
    		String gname2,String ref2, String strand2, long start2,long end2)  	
    {
    		// Generates a Fasta file entry for a candidate gene pair
    		try
	        {
		        bw.write(">"+ref1+":"+ref2+":"+gname1+":"+gname2+":"+start1+":"+end1+":"+start2+":"+end2+"\n");
	        }
	        catch (IOException e)
	        {
		        e.printStackTrace();
	        }
	  
		        
	        // start and end are passed unchanged to the Picard reader, which treats them as
	        // 1-based and inclusive.
	        ReferenceSequence rs1=indexedfasta.getSubsequenceAt(ref1, start1,end1);
	        // Only the exact string "-" selects the reverse complement. Any other strand value is
	        // written as read.
	        if(strand1.compareTo("-")==0)
	        {	          
	        	printReferenceSequenceInFastaFormat(rs1,gname1,start1,end1,bw,true);
	        }	    
	        else
	        {	            
	        	printReferenceSequenceInFastaFormat(rs1,gname1,start1,end1,bw,false);
	        }
	        
	        ReferenceSequence rs2=indexedfasta.getSubsequenceAt(ref2, start2,end2);
	        if(strand2.compareTo("-")==0)
	        {	            
	        	printReferenceSequenceInFastaFormat(rs2,gname2,start2,end2,bw,true);
	        }	    
	        else
	        {	            
	        	printReferenceSequenceInFastaFormat(rs2,gname2,start2,end2,bw,false);
	        }
    }
    
    /**
     * Collects one region's text in a buffer: a line of 60 N, then the bases wrapped at 60 per
     * line. The buffer is written and flushed at once. Any write failure exits the JVM with status
     * 1.
     */
    private void printReferenceSequenceInFastaFormat(ReferenceSequence rs, String gname,long start, long end,BufferedWriter bw,boolean reverse)
    {
    	StringBuffer sb=new StringBuffer(10000);
    	try
	    {
    		byte[] bases=rs.getBases();
    		
    		// add a prefixing line of 'N'
    		sb.append("NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN\n");
    		
        	if(reverse)
	        {
        		// Reverse-complements the byte array in place, so the wrapped output below is
        		// already in reverse-complement order.
        		SequenceUtil.reverseComplement(bases);
	        }
        	
        	// The first base is appended before the loop so that a newline falls before indexes
        	// 60, 120 and so on. An empty region has no bases[0] and throws
        	// ArrayIndexOutOfBoundsException.
        	sb.append((char)(bases[0]));
	        for (int i=1;i<bases.length;i++)
	        {
	        	// Example: 130 bases give lines of 60, 60 and 10, each ended by a newline.
	        	if((i%60)==0)
	        	{
	        		sb.append("\n");
	        	}
	            
	        	sb.append((char)(bases[i]));
	        }
	        
	        sb.append("\n");
	        bw.write(sb.toString());
	        // Flushing after each region keeps output on disk in step with progress.
	        bw.flush();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	        System.exit(1);
	    }
    }
    
    /**
     * Accepts -g for the reference FASTA, -c for the candidate list and -o for the output file. An
     * unknown option or a missing argument ends the program with status 1.
     */
    public static void main(String args[])
	{
    	String candidateListPath="";
    	String outputFASTAfilePath="";
    	String genomeReferencePath="";
    	int c;
		String arg;	
		Getopt g = new Getopt("CreateVirtualReference", args, "g:c:o:");
	      
		while((c = g.getopt())!= -1)
	    {
	    	switch(c)
	    	{   
		    	
	    		case 'g':    			
	    			arg = g.getOptarg();
	    			genomeReferencePath=arg;		    				
	    		break;   
	    		
		    	case 'c':    			
	    			arg = g.getOptarg();
	    			candidateListPath=arg;		    				
	    		break;      		
	    		
	    		case 'o':    			
	    			arg = g.getOptarg();
	    			outputFASTAfilePath=arg;		    				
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
		if(genomeReferencePath.compareTo("")==0||outputFASTAfilePath.compareTo("")==0||candidateListPath.compareTo("")==0)
		{
			// All three paths are required; if any is empty, the program prints the usage and
			// exits with status 1.
			System.err.println("Error!\nusage: java -jar CreateVirtualReference -c [Candidate List] -g [Genome Reference Fasta File] -o [Virtual Reference Output File]");
			System.exit(1);
		}
	    new CreateVirtualReference(genomeReferencePath,candidateListPath,outputFASTAfilePath);
		
	}
    
    
	
}

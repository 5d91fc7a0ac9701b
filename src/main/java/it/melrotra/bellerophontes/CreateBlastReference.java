package it.melrotra.bellerophontes;

import gnu.getopt.Getopt;

import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;
import it.melrotra.NGS.GenomeProvider;
import it.melrotra.bellerophontes.data.Candidate;
import it.melrotra.bellerophontes.util.CandidatesParser;
import it.melrotra.bellerophontes.util.ReferenceBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

/**
 * This main creates the reference used by bellerophontes. For each gene id that appears in the candidate list it extracts the
 * transcript from the genome, writes it in a file and runs formatdb on it.
 * 
 * Before that, where the fixed full transcriptoma file is, it writes its decompressed copy to a fixed output file.
 *
 */
public class CreateBlastReference {
	
	/**
	 * The file is copied line by line, so line endings become the platform separator. With append
	 * set to true, existing content is kept.
	 */
	public static void writeFullTranscriptoma(String zip_file,String output_reference, boolean append) throws FileNotFoundException, IOException{
		GZIPInputStream in = new GZIPInputStream( new FileInputStream(zip_file) );
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		BufferedWriter bw = new BufferedWriter(new FileWriter(output_reference,append));
		
		String line = null;
		while ((line = br.readLine() )!= null){
			bw.write(line);
			bw.newLine();
		}
		bw.flush();
		bw.close();
		br.close();
		
	}
	
	
	public static void writeReference(String filter_hs, String output_reference,GTFInterface gtfi,String genomepath) throws IOException{
		
		// create the parent directories of the output file
		File preparation = new File(output_reference);
		// mkdirs creates the output path itself as a directory, and delete then removes that leaf,
		// leaving only the parents. An existing file at that path is removed as well.
		preparation.mkdirs();
		preparation.delete();

		
	    // A TreeSet removes duplicates and orders the ids. Both gene ids of every candidate are
	    // collected.
	    Set<String> input = new TreeSet<String>();
	    
	    List<Candidate> cands = CandidatesParser.getCandidatesFromFilterHSResult(filter_hs);
	    
	    for (Candidate candid:cands){
	    	input.add(candid.getGene_id1());
	    	input.add(candid.getGene_id2());
	    }

	    // The genome index must sit at genomepath + ".fai".
	    GenomeProvider genome = new GenomeProvider(genomepath, genomepath+".fai");

	    ReferenceBuilder rb = new ReferenceBuilder();
		rb.setGenome(genome);
		rb.setGtfi(gtfi);

		rb.writePositiveCuffFastafromXloc(input, output_reference);
		
		// The output path must contain no whitespace, because exec(String) splits on spaces.
		Process p = Runtime.getRuntime().exec("formatdb -i "+output_reference+" -p F -V");
		try {
			p.waitFor();
		} catch (InterruptedException e1) {
			System.err.println("formatdb aborted");
		}
	    
	}
	
	
	public static void main(String[] args) throws IOException{
		String filter_hs = null;
		String output_reference = null;
		String gtfpath = null;
		String genomepath = null;
		Getopt g = new Getopt("CreateBlastReference", args, "i:g:f:o:");
		int c;
		while ((c = g.getopt()) != -1){

			switch(c){
			case 'i':
				filter_hs = g.getOptarg();
				break;
			case 'o':
				output_reference = g.getOptarg();
				break;
			case 'g':
				gtfpath = g.getOptarg();
				break;				
			case 'f':
				genomepath = g.getOptarg();
				break;
			case '?':
				System.exit(1);
				break;
			default:
				System.exit(1);
				System.out.println("default");
			}
		}
		
		if (filter_hs == null || output_reference == null || gtfpath ==null || genomepath == null){
			System.err.println("Wrong usage.\nusage: CreateBlastReference.jar -i [filter_hs.txt] -o [output_reference.txt]");
			// On POSIX systems, -1 is reported as exit status 255.
			System.exit(-1);
		}
		
		
		// These paths are fixed and do not depend on the options. The step is skipped where the
		// file is missing, and each run replaces the unzipped copy.
		if(new File("/home/user/workspace/CreateTranscriptsReference/output_reference.fa.gz").exists())
			writeFullTranscriptoma("/home/user/workspace/CreateTranscriptsReference/output_reference.fa.gz","/home/user/workspace/CreateTranscriptsReference/output_reference_unzipped.fa",false);
		
		GTFInterface gtfi = new BiojavaGFF(gtfpath);
		
		writeReference(filter_hs, output_reference,gtfi,genomepath);
		
	}

}

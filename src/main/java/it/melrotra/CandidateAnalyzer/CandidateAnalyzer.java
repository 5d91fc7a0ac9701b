package it.melrotra.CandidateAnalyzer;

import gnu.getopt.Getopt;

import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;
import it.melrotra.bellerophontes.data.CandidateInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Reads the file containing the results of the read mapping and the candidate
 * analysis. The file must be in the following format: 
 * {@code NameRead} \t {@code Gene1} \t {@code Gene2}
 * where each gene field may hold several gene ids separated by a pipe.
 *
 */
public class CandidateAnalyzer {

	/**
	 * Contains the list of CandidateInfo
	 */
	private Hashtable<String, CandidateInfo> candidateInfoList;
	
	/**
	 * The concurrency class
	 */
	ExecutorService executor = null;

	/**
	 * Parse the file in the specified position and build the list of candidate information
	 * @param lcpath the path of the file to be parsed
	 * @param threadlevel number of threads needed to elaborate the data
	 */
	public CandidateAnalyzer(String lcpath, int threadlevel) {
		// The executor is created here and shut down only at the end of
		// saveCandidateList_CompleteInfo, so that method can run once per instance. A threadlevel
		// of 0 or less makes newFixedThreadPool throw IllegalArgumentException, which these
		// catches do not handle.
		try {
			// assing the number of threads for the analysis of data
			executor = Executors.newFixedThreadPool(threadlevel);
			
			// creates a new list for save the lines of the candidate list file
			this.candidateInfoList = new Hashtable<String, CandidateInfo>();
			
			// load the file
			FileReader listcandidatefile = new FileReader(new File(lcpath));
			
			// link the reader to a buffered stream
			BufferedReader rgfbr = new BufferedReader(listcandidatefile);
			// An open or read error is printed and ends the process with status 1.
			String line = "";
			
			// for every line read from the file...
			while ((line = rgfbr.readLine()) != null)                  
				ElaborateCandidateLine(line);
			
			// close the stream
			listcandidatefile.close();
			rgfbr.close();
			
		} catch (FileNotFoundException e) {
			// chain the error to standard error
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			// chain the error to standard error
			e.printStackTrace();
			System.exit(1);
		}

	}
	
	/**
	 * Print on screen simple information of the candidate list composited of the candidate 
	 * name and the number of reads that support them
	 */
	public void printCandidateList_SimpleInfo() {
		// Iteration follows Hashtable key order, not file order or sorted order.
		for (String keycandinfo : this.candidateInfoList.keySet()) { 
			// gets the candidate list
			CandidateInfo candinfo = this.candidateInfoList.get(keycandinfo);

			System.out.println(candinfo.toString());
		}
	}
	
	/**
	 * Retrieve the candidate list and save the data to a file
	 * @param Filename the name of the output file
	 * @param gtfi a reference to the gtfinterface class for retrieve information about the gene
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void saveCandidateList(String Filename, GTFInterface gtfi) throws FileNotFoundException, IOException {
		// create the object output stream
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(Filename));
		
		// for every candidate information found...
		for (CandidateInfo candidate : this.candidateInfoList.values())
			// write the entire candidate information to file
			oos.writeObject(candidate);

		// writeObject above needs CandidateInfo to be Serializable, or it throws
		// NotSerializableException. The stream holds one object per candidate with no count in
		// front.
		oos.flush();
		oos.close();
	}
	
	/**
	 * Print on screen complete information of the candidate list composited of the candidate 
	 * name and the number of reads that support them
	 */
	public void printCandidateList_CompleteInfo(GTFInterface gtfi) {
		// for every key of the candidate list...
		for (String keycandinfo : this.candidateInfoList.keySet()) { 
			// create a new string buffer
			StringBuffer sb = new StringBuffer();

			// obtain the candidate information
			CandidateInfo candinfo = this.candidateInfoList.get(keycandinfo);
			
			// obtain the iterator of genes on the candidate
			Iterator<String> candinfo_i = candinfo.GetGeneId_Iterator();
			
			// while there are gene on the candidate list...
			while (candinfo_i.hasNext()) {
				// obtain the gene  
				String gid = candinfo_i.next();
				// add the information about the gene to the string buffer
				sb.append(gid + "\t");
				
				// get the gene name from gene id and add to a list
				List<String> genenames = gtfi.getGeneNameByGeneId(gid);
				// Each name gets a trailing comma, so names A and B give "A,B,". With no names,
				// the column holds a placeholder word instead.
				if (!genenames.isEmpty())
					for (String genename: genenames)
						sb.append(genename + ",");
				else
					sb.append("Unkwown ");
				
				sb.append("\t");
				
				// get the gene reference (chromosome) from the gene id
				String reference = gtfi.getReferenceNameByGeneId(gid);
				// An empty reference gets the same placeholder word.
				if (reference.equals(""))
					sb.append("Unkwown ");
				else
					sb.append(reference);
				
				sb.append("\t");
			}

			// The summary line ends with the read count, e.g.
			// "G1\tA,\tchr1\tG2\tB,\tchr2\t#reads:3". The supporting read ids follow, one per
			// line, each indented by a tab.
			sb.append("#reads:" + candinfo.GetSupportingReadIdCount());
			
			sb.append("\n");
			
			// print reads that support the candidate
			Iterator<String> readid_i = candinfo.GetSupportingReadId_Iterator();
			while (readid_i.hasNext())
				sb.append("\t" + readid_i.next() + "\n"); 
			
			System.out.print(sb.toString());
		}
	}
	
	/**
	 * Elaborate a line of the candidate file
	 * @param line the line of the candidate file to be elaborated
	 */
	private void ElaborateCandidateLine(String line) {
		// split the line
		String[] fields = line.split("\t");
		// a blank line, or a line without both gene fields, names no candidate
		if (fields.length < 3)
			return;
		
		// obtain information about the read
		String readid = fields[0];
		
		// split gene name in case of multiple name
		String[] g1string = fields[1].split("\\|");
		// split takes a regular expression, so the pipe is escaped; unescaped it would split
		// between every character. Every id in field 1 is paired with every id in field 2, so 2
		// and 3 ids give 6 candidates, each credited with this read. Empty pieces, such as those
		// from "G1||G2" or a leading pipe, are skipped. The lookup key is the sorted pair
		// concatenated, so (G2, G1) and (G1, G2) both give "G1G2". New entries are stored under
		// CandidateId(), so later lines find them only if it returns that same string.
		String[] g2string = fields[2].split("\\|");
		
		// for string that compose gene 1...
		for (String gid1: g1string) {
			// if the string length is more than 0 (so a string)...
			if (!(gid1.compareTo("") == 0)) {
				// for string that compose gene 2...
				for (String gid2: g2string) {
					// if the string length is more than 0 (so a string)...
					if (!(gid2.compareTo("") == 0)) {
						// create a temporary array where to store second gene candidate string
						String tmpStringCandidate[] = new String[2];
						// add the first gene
						tmpStringCandidate[0] = gid1;
						// add the second gene
						tmpStringCandidate[1] = gid2;
						// sort the couple of string
						Arrays.sort(tmpStringCandidate); 
						// create the candidate key using the gene on alphabetic order
						String candidate_key = tmpStringCandidate[0] + tmpStringCandidate[1];
						
						// if the candidate key is already present on the list...
						if (this.candidateInfoList.containsKey(candidate_key)) {
							// obtain the candidate from the list
							CandidateInfo candinfo = this.candidateInfoList.get(candidate_key);
							// add the read_id to the read list
							candinfo.AddSupportingReadId(readid);
						}						
						// ...if the candidate key is not already present on the list...
						else {
							// create a new candidate
							CandidateInfo candinfo = new CandidateInfo();
							// add geneid 1 to the candidate
							candinfo.AddGeneIdCandidateAndSort(gid1);
							// add geneid 2 to the candidate
							candinfo.AddGeneIdCandidateAndSort(gid2);
							// add the read id to the candidate 
							candinfo.AddSupportingReadId(readid);
							// add the candidate key and the candidate information to list
							this.candidateInfoList.put(candinfo.CandidateId(), candinfo);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Elaborate a line of the candidate file
	 * @param line the line of the candidate file to be elaborated
	 */
	private void addResoutLine(String line) {
		// split the line
		String[] fields = line.split("\t");
		
		// obtain information about the read
		String readid = fields[0];
		String mate = fields[1];
		String xloc = fields[2];
		
		// split gene name in case of multiple name
		String[] g1string = fields[1].split("\\|");
		String[] g2string = fields[2].split("\\|");
		
		// for string that compose gene 1...
		for (String gid1: g1string) {
			// if the string length is more than 0 (so a string)...
			if (!(gid1.compareTo("") == 0)) {
				// for string that compose gene 2...
				for (String gid2: g2string) {
					// if the string length is more than 0 (so a string)...
					if (!(gid2.compareTo("") == 0)) {
						// create a temporary array where to store second gene candidate string
						String tmpStringCandidate[] = new String[2];
						// add the first gene
						tmpStringCandidate[0] = gid1;
						// add the second gene
						tmpStringCandidate[1] = gid2;
						// sort the couple of string
						Arrays.sort(tmpStringCandidate); 
						// create the candidate key using the gene on alphabetic order
						String candidate_key = tmpStringCandidate[0] + tmpStringCandidate[1];
						
						// if the candidate key is already present on the list...
						if (this.candidateInfoList.containsKey(candidate_key)) {
							// obtain the candidate from the list
							CandidateInfo candinfo = this.candidateInfoList.get(candidate_key);
							// add the read_id to the read list
							candinfo.AddSupportingReadId(readid);
						}						
						// ...if the candidate key is not already present on the list...
						else {
							// create a new candidate
							CandidateInfo candinfo = new CandidateInfo();
							// add geneid 1 to the candidate
							candinfo.AddGeneIdCandidateAndSort(gid1);
							// add geneid 2 to the candidate
							candinfo.AddGeneIdCandidateAndSort(gid2);
							// add the read id to the candidate 
							candinfo.AddSupportingReadId(readid);
							// add the candidate key and the candidate information to list
							this.candidateInfoList.put(candinfo.CandidateId(), candinfo);
						}
					}
				}
			}
		}	
	}
	
	
	/**
	 * Build the complete information of every candidate in parallel and save it to a file
	 * @param gtfi a reference to the gtfinterface class for retrieve information about the gene
	 * @param output_file_name the name of the output file
	 */
	public void saveCandidateList_CompleteInfo(GTFInterface gtfi, String output_file_name) {
		// All tasks are submitted before the output file is opened. The futures are kept in
		// submission order, so rows are written in key-iteration order whichever task finishes
		// first, and get() blocks on each in turn.
		LinkedList<Future<String>> candresults = new LinkedList<Future<String>>();
		
		// for every key of the candidate list...
		for (final String keycandinfo : this.candidateInfoList.keySet()) {
			// Tasks only read candidateInfoList and query gtfi; nothing in this method changes the
			// map while they run.
			Future<String> future = executor.submit(new Callable<String>() {				
				/**
				 * Build the output row of the candidate
				 * @return the genes, their names and references, and the supporting reads
				 */
				@Override
				public String call() {
					// create a new string buffer
					StringBuffer sb = new StringBuffer();

					// obtain the candidate information
					CandidateInfo candinfo = candidateInfoList.get(keycandinfo);
					
					// obtain the iterator of genes on the candidate
					Iterator<String> candinfo_i = candinfo.GetGeneId_Iterator();
					
					// while there are gene on the candidate list...
					while (candinfo_i.hasNext()) {
						// obtain the gene  
						String gid = candinfo_i.next();
						// add the information about the gene to the string buffer
						sb.append(gid + "\t");
						
						// get the gene name from gene id and add to a list
						List<String> genenames = gtfi.getGeneNameByGeneId(gid);
						if (!genenames.isEmpty())
							for (String genename: genenames)
								sb.append(genename + ",");
						else
							sb.append("Unkwown ");
						
						sb.append("\t");
						
						// get the gene reference (chromosome) from the gene id
						String reference = gtfi.getReferenceNameByGeneId(gid);
						if (reference.isEmpty())
							sb.append("Unkwown ");
						else
							sb.append(reference);
						
						sb.append("\t");
					}

					sb.append("#reads:" + candinfo.GetSupportingReadIdCount());
					
					sb.append("\n");
					
					// print reads that support the candidate
					Iterator<String> readid_i = candinfo.GetSupportingReadId_Iterator();
					while (readid_i.hasNext())
						sb.append("\t" + readid_i.next() + "\n"); 
					
					// The row already ends with a newline, and the consumer adds another with
					// newLine(), so a blank line separates candidates.
					return sb.toString();
				}
			});	
			
			candresults.add(future);
		}
		
		// create a buffered writer for outputting to file
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(output_file_name));
		} catch (IOException e1) {
			// Exiting here ends the process while the submitted tasks are still pending.
			System.err.println("Unable to create/obtain access to output file " + output_file_name + "\nAborting");
			System.exit(-1);
		}
		
		// for every calculated information of candidate consume the result and save them to file
		while (!candresults.isEmpty()) {
			// A failed task or write is printed and skipped, so the file can lack rows without the
			// method failing.
			try {
				// get the string
				String row = candresults.remove().get();
				// output to file the current row
				bw.write(row);
				// terminate the row with a newline
				bw.newLine();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// close the stream to the file
		try {
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// shut down the threads
		executor.shutdown();
	}
	
	/**
	 * Main method
	 * @param args the list of arguments
	 */
	public static void main(String[] args) {
		// list candidate file path
		String listcandidatepath = "";
		// file output of the main results
		String candstatoutpath = "";
		// path of the file containing the genomic features
		String gtf_filepath = "";
		// number of threads to be used
		int threadlevel = -1;
		
		long preInit, start, step1, step2;
		
		// read the values passed by the commandline and charge them to the local variables 
		Getopt g = new Getopt ("CandidateAnalyzer" , args, "c:o:g:t:") ;
		  
		int c;
		
		// Every letter in "c:o:g:t:" is followed by a colon, so each option needs an argument. An
		// unknown option or a missing argument comes back as '?' and ends the process with status
		// 1.
		while ((c = g.getopt()) != -1)
			switch(c) {
				case 'c':  
					listcandidatepath = g.getOptarg();
					break;
				case 'o': 
					candstatoutpath = g.getOptarg();
					break;
				case 'g': 
					gtf_filepath = g.getOptarg();
					break;
				case 't': 
					// A non-numeric value throws NumberFormatException here, outside the try
					// below.
					threadlevel = Integer.parseInt(g.getOptarg());
					break;
			case '?':
				System.exit(1) ;
				break;
			default:
				System.exit(1) ;
				System.out.println("default") ;
			}
		
		// if one or more of the path necessary for this program are empty...
		if (candstatoutpath.equals("") || gtf_filepath.equals("") || listcandidatepath.equals("") || threadlevel == -1 ) {
			// show a prompt of information about error
			System.err.println("Error!\nusage: java -jar CandidateAnalyzer -c [inputfile] -o [outputfile] -t [n# of threads]");
			System.exit(1);
		}
		// -1 marks "not given" in the check above, so -t -1 gets the usage error. This check
		// catches an explicit 0 or other negative count, which newFixedThreadPool would reject.
		if (threadlevel <=0) {
			System.err.println("ERROR: thread number must be greater than 0");
			System.exit(1);
		}
		
		try {
			preInit = System.currentTimeMillis();
			// initialize the gene feature interface
			GTFInterface gtfinterface = new BiojavaGFF(gtf_filepath);
			
			start = System.currentTimeMillis();
			System.out.println("Init: "+ (start-preInit) + "ms");
			
			// initialize the candidate analyzer
			CandidateAnalyzer candidateanalyzer = new CandidateAnalyzer(listcandidatepath, threadlevel);
		
			candidateanalyzer.saveCandidateList_CompleteInfo(gtfinterface, candstatoutpath);
			// the serialized candidates for CreateCandidates/CreateCandidatesBinary, as the pipeline writes them
			candidateanalyzer.saveCandidateList(candstatoutpath + ".dat", gtfinterface);
			
			// step1 is taken after the output is written, so Running covers parsing the candidate
			// file, building the rows and writing them.
			step1 = System.currentTimeMillis();
			step2 = System.currentTimeMillis();
			System.out.println("Init: "+ (start-preInit) + "ms\nRunning: " + (step1-start) + "ms");
			
		}
		
		// catch generic argument exception
		catch (Exception e) {
			// Any exception from loading or saving is printed and ends the process with status 1.
			e.printStackTrace();
			System.exit(1);
		}

		
	}
}

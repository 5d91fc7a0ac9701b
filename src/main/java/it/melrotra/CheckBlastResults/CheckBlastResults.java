package it.melrotra.CheckBlastResults;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads candidates with their encompassing read counts and counts homologous reads for each from a
 * BLAST result file. Candidates are then split into a result file and a filtered file by the ratio
 * of the two counts.
 */
public class CheckBlastResults {

	public CheckBlastResults(String blastOutputFilePath, String encompassingReadsFilePath, String resultOutputFilePath, String filteredOutputFilePath, double threshold) {
		File encompassingReadsFile = new File(encompassingReadsFilePath);
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(encompassingReadsFile));
		} catch (FileNotFoundException e1) {
			System.err.println("Error, encompassingReadsFile not found");
			e1.printStackTrace();
			return;
		}
		
		File blastOutputFile = new File(blastOutputFilePath);
		BufferedReader br_blast;
		try {
			br_blast = new BufferedReader(new FileReader(blastOutputFile));
		} catch (FileNotFoundException e1) {
			System.err.println("Error, blastOutputFile not found");
			e1.printStackTrace();
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		
		HashMap<String, CandidateEncompassingStatistics> candidates = new HashMap<String, CandidateEncompassingStatistics>();
		
		try {
			String candidateline;
			while (  (candidateline=br.readLine()) != null) {
				// Fields 0-5 describe gene 1 (name, XLOC id, reference, strand, start, end) and
				// fields 6-11 describe gene 2. The count is the integer after "#reads:"; if that
				// marker is missing, split(...)[1] throws ArrayIndexOutOfBoundsException.
				String candfields[] = candidateline.split("\t");
				// skip header lines and lines with too few fields
				if (!candidateline.matches("Gene[1-2]\t.*") && candfields.length > 11) {
					// Trailing commas are cut from names and trailing spaces from reference and
					// strand, so "A,B," becomes "A,B".
					String gname1 = candfields[0].replaceAll(",+$", "");
					String xloc1 = candfields[1];
					String ref1 = candfields[2].replaceAll(" +$", "");
					String strand1 = candfields[3].replaceAll(" +$", "");
					// Positions are parsed as int, so a value above 2147483647 throws
					// NumberFormatException. That exception ends reading of the whole file, and
					// candidates read so far are kept.
					long start1 = Integer.parseInt(candfields[4]);
					long end1 = Integer.parseInt(candfields[5]);
					String gname2 = candfields[6].replaceAll(",+$", "");
					String xloc2 = candfields[7];
					String ref2 = candfields[8].replaceAll(" +$", "");
					String strand2 = candfields[9].replaceAll(" +$", "");
					long start2 = Integer.parseInt(candfields[10]);
					long end2 = Integer.parseInt(candfields[11]);
					
					// The key is the XLOC pair in file order, so "X1|X2" and "X2|X1" are separate
					// entries. Repeated lines for one pair add up their read counts and keep the
					// locations from the first line.
					String candidateCouple = xloc1 + "|" + xloc2;
					if (!candidates.containsKey(candidateCouple)) {
						int readsnum = Integer.parseInt(candidateline.split("#reads:")[1]);
						
						CandidateEncompassingStatistics ces = new CandidateEncompassingStatistics(gname1, gname2, ref1, ref2, xloc1, xloc2, strand1, strand2, start1, start2, end1, end2);
						ces.setNumEncompassing(readsnum);
						ces.setNumHomologousReads(0);
						candidates.put(candidateCouple, ces);
					}
					else {
						int readsnum = Integer.parseInt(candidateline.split("#reads:")[1]);
						CandidateEncompassingStatistics ces = candidates.get(candidateCouple);
						int num_curr_encompassing = ces.getNumEncompassing();
						ces.setNumEncompassing(num_curr_encompassing + readsnum);
						candidates.put(candidateCouple, ces);
					}
				}
			}
			
			br.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//SRR800785.1241/1|ENSMUSG00000041869|ENSMUSG00000042080|ENSMUSG00000042080|0.138480
		//SRR800785.3490964/1|ENSMUSG00000069065|ENSMUSG00000069065|ENSMUSG00000068713|0.487010
		try {
			String blastline;
			while ((blastline = br_blast.readLine())!=null) {
				// A line needs at least four pipe-separated fields, or an
				// ArrayIndexOutOfBoundsException leaves the constructor. A read counts as
				// homologous only when fields 2 and 3 are equal. It goes to the candidate keyed by
				// fields 1 and 2 joined with a pipe, in either order, and is ignored when neither
				// key exists.
				String[] blastfields = blastline.split("\\|");
				
				String origGeneName = blastfields[1];
				String coupledGeneName = blastfields[2];
				String destGeneName = blastfields[3];
				
				if (coupledGeneName.compareTo(destGeneName) == 0) {
					String candidateCouple = origGeneName + "|" + coupledGeneName;
					if (candidates.containsKey(candidateCouple)) {
						CandidateEncompassingStatistics ces = candidates.get(candidateCouple);
						int numHomologousReads = ces.getNumHomologousReads() + 1;
						
						ces.setNumHomologousReads(numHomologousReads);
						candidates.put(candidateCouple, ces);
					}
					else {
						candidateCouple = coupledGeneName + "|" + origGeneName;
						if (candidates.containsKey(candidateCouple)) {
							CandidateEncompassingStatistics ces = candidates.get(candidateCouple);
							int numHomologousReads = ces.getNumHomologousReads() + 1;
							
							ces.setNumHomologousReads(numHomologousReads);
							candidates.put(candidateCouple, ces);
						}
					}
				}
			}

			br_blast.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	

		File resultOutputFile = new File(resultOutputFilePath);
		File filteredOutputFile = new File(filteredOutputFilePath);
		
		// create a buffered writer for outputting to file
		BufferedWriter bw_res;
		BufferedWriter bw_filtered;
		try {
			bw_res = new BufferedWriter(new FileWriter(resultOutputFile));
			bw_filtered = new BufferedWriter(new FileWriter(filteredOutputFile));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// Output order follows HashMap iteration, not input order.
		for (CandidateEncompassingStatistics ces: candidates.values()) {
			// if numHomologousReads/(numEncompassing*2) <= threshold output the candidate
			
			double ratio = ((double)ces.getNumHomologousReads())/(ces.getNumEncompassing()*2);
			
			// The cast makes the ratio a floating-point division: 3 homologous and 5 encompassing
			// reads give 3/10 = 0.3, which passes the default threshold of 0.4. With 0
			// encompassing reads the ratio is Infinity or NaN, and the candidate goes to the
			// filtered file.
			try {
				// Kept candidates are written in the same tab layout as the input, with a comma
				// after each name and the summed count; no per-read lines are written.
				if (ratio <= threshold) {
					//output candidate
					bw_res.write(ces.getCandidateName1()+",\t");
					bw_res.write(ces.getCandidateXLOC1()+"\t");
					bw_res.write(ces.getCandidateRef1()+"\t");
					bw_res.write(ces.getStrand1()+"\t");
					bw_res.write(ces.getStart1()+"\t");
					bw_res.write(ces.getEnd1()+"\t");
					
					bw_res.write(ces.getCandidateName2()+",\t");
					bw_res.write(ces.getCandidateXLOC2()+"\t");
					bw_res.write(ces.getCandidateRef2()+"\t");
					bw_res.write(ces.getStrand2()+"\t");
					bw_res.write(ces.getStart2()+"\t");
					bw_res.write(ces.getEnd2()+"\t");
					
					bw_res.write("#reads:"+ces.getNumEncompassing());
					bw_res.write("\n");
				}
				else {
					bw_filtered.write(ces.getCandidateName1() + "\t" +ces.getCandidateName2());
					bw_filtered.write("\n");
					// Rejected candidates are also reported on standard error together with their
					// ratio.
					System.err.println("-->" + ces.toString()+"\t"+ratio);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// close the stream to the file
		try {
			bw_res.flush();
			bw_filtered.flush();
			bw_res.close();
			bw_filtered.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void main(String[] args) {
		// blast result file
		String blastOutputFile = "";
		
		// file of the candidates with encompassing reads (result of candidate identification)
		String encompassingReadsFile = "";
		
		// result output file path
		String resultOutputFile = "";
		// filtered output file path
		String filteredOutputFile = "";
		
		// threshold value for discarding gene-gene candidates
		double threshold = 0.4;
		
		// read the values passed by the commandline and charge them to the local variables 
		Getopt g = new Getopt ("CheckBlastResults" , args, "b:e:t:o:f:") ;
		
		int c;
		while ((c = g.getopt()) != -1)
			switch(c) {
				case 'b': // blast result file
					blastOutputFile = g.getOptarg();
					break;	
				case 'e': // encompassing reads file
					encompassingReadsFile = g.getOptarg();
					break;
				case 't': // threshold
					// A non-numeric value throws NumberFormatException out of main.
					threshold = Double.parseDouble(g.getOptarg());
					break;
				case 'o': // result output file
					resultOutputFile = g.getOptarg();
					break;
				case 'f': // filtered output file
					filteredOutputFile = g.getOptarg();
					break;
				case '?':
					System.exit(1) ;
					break;
				default:
					System.exit(1) ;
					System.out.println("default") ;
			}
		
		// if one or more of the argument paths necessary for this program are empty...
		if (blastOutputFile.compareTo("") == 0 || resultOutputFile.compareTo("") == 0 || filteredOutputFile.compareTo("") == 0 || encompassingReadsFile.compareTo("") == 0) {
			// show a prompt of information about error
			System.err.println("Error!\nusage: java -jar CheckBlastResults -c [Candidate List] -g [Genome Reference Fasta File]");
			// exit with and error condition
			System.exit(1);
		}
		
		new CheckBlastResults(blastOutputFile, encompassingReadsFile, resultOutputFile, filteredOutputFile, threshold);
	}

}

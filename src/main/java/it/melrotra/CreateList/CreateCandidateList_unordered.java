/*
 * Loads a tab-separated read-to-gene file into two maps keyed by read id, one for each mate,
 * chosen by column 2. Column 4 is split on '|' into gene ids. The constructor loads the file and
 * then writes the candidate list at once, so building an instance does all the work. A read is
 * written only when both mates are mapped and share no gene id. A later line for the same read and
 * mate replaces the earlier mapping instead of merging with it.
 */
package it.melrotra.CreateList;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CreateCandidateList_unordered {

	/**
	 * LinkedHashMap keeps insertion order, so candidates come out in the order the mate-1 lines
	 * first appeared in the input.
	 */
	private Map<String,ReadGeneMapping> rgmapmate1;
	private Map<String,ReadGeneMapping> rgmapmate2;
	
	public CreateCandidateList_unordered(String rgfilepath,String listoutpath){
		rgmapmate1 = new LinkedHashMap<String,ReadGeneMapping>(); //linked map:  la iterazione tra le coppie chiave-valore separatamente, tiene traccia di ordine
		rgmapmate2 = new LinkedHashMap<String,ReadGeneMapping>();
		
		LoadReadGeneInMap(rgfilepath);
		
		try {
			CreateCandidateMethod2(listoutpath);
		} catch (IOException e) {
			System.err.println("Error creating " + listoutpath);
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	private void CreateCandidateMethod2(String listoutpath) throws IOException {
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(listoutpath)));
		
		// Only mate-1 keys are walked, so a read seen only as mate 2 is never written.
		Iterator<String> rmateid_i = rgmapmate1.keySet().iterator();
		while(rmateid_i.hasNext()){
			String rmateid = rmateid_i.next();
			ReadGeneMapping rgm1 = rgmapmate1.get(rmateid);
			if(rgmapmate2.containsKey(rmateid)){
				ReadGeneMapping rgm2 = rgmapmate2.get(rmateid);
				List<String> geneids1 = rgm1.getGeneIds();
				List<String> geneids2 = rgm2.getGeneIds();
				StringBuffer sb = new StringBuffer(70);
				sb.append(rmateid);
				sb.append("\t|");
				// a gene shared by both mates excludes the read from the candidates
				boolean gene_in_common = false;
				// Example: mate 1 has A|B and mate 2 has B|C. B is found in both, so the read is
				// dropped. With A and C only, the line written is "rid\t|A|\t|C|".
				for(String gid1 : geneids1){
					if(!rgm2.CheckIfGeneIdIsPresent(gid1)){
						sb.append(gid1+"|");
					}else gene_in_common=true;
				}
				sb.append("\t|");
				for(String gid2 : geneids2){
					if(!rgm1.CheckIfGeneIdIsPresent(gid2)){
						sb.append(gid2+"|");
					}else gene_in_common=true;
				}
				
				if(sb.toString().compareTo(rmateid+"\t"+"\t")!=0 && !gene_in_common)
					bw.append(sb.toString() +"\n");
			}
		}
		bw.flush();
		bw.close();
	
	}
	private void CreateCandidateMethod1(String listoutpath){
		
		Iterator<String> rmateid_i = rgmapmate1.keySet().iterator();
		while(rmateid_i.hasNext()){
			String rmateid = rmateid_i.next();
			ReadGeneMapping rgm1 = rgmapmate1.get(rmateid);
			if(rgmapmate2.containsKey(rmateid)){
				ReadGeneMapping rgm2 = rgmapmate2.get(rmateid);
				Vector<String> geneids1 = rgm1.getGeneIds();
				Vector<String> geneids2 = rgm2.getGeneIds();
				StringBuffer sb = new  StringBuffer();
				StringBuffer gsb = new  StringBuffer();
				sb.append(rmateid);
				sb.append("\t");
				gsb.append("\t");
				for(String gid1 : geneids1){
					gsb.append(gid1+"|");
					if(!rgm2.CheckIfGeneIdIsPresent(gid1)){
						sb.append(gid1+"|");
					}
				}
				
				sb.append("\t");
				gsb.append("\t");
				for(String gid2 : geneids2){
					gsb.append(gid2+"|");
					if(!rgm1.CheckIfGeneIdIsPresent(gid2)){
						sb.append(gid2+"|");
					}
				}
				
				if(sb.toString().compareTo(rmateid+"\t"+"\t")!=0)
					System.out.println(sb.toString()+"\t" + gsb.toString());
			}
		}
	
	}
	
	private void LoadReadGeneInMap(String rginpath){
		FileReader rgf;
		BufferedReader rgfbr;
		
		String line = "";
		
		try {
			rgf = new FileReader(new File(rginpath));
			rgfbr = new BufferedReader(rgf);
			
			while((line=rgfbr.readLine())!=null){
				ElaborateInputLine(line);	
			}
			rgfbr.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// no candidate list is written from an input that cannot be read
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	/**
	 * Lines with fewer than four fields are ignored without a message. Column 3 is never read.
	 */
	private void ElaborateInputLine(String line) {
		
		String[] fields = line.split("\t");
		String rid = fields[0];
		
		if(fields.length >=  4 ){
			String matepair = fields[1];
		
			ReadGeneMapping rgm = new ReadGeneMapping(rid);
		
			// The '|' is escaped because split takes a regular expression. Repeated ids such as
			// g1|g2|g1 collapse to [g1, g2] through addGeneId.
			String[] geneids = fields[3].split("\\|");
			for(String geneid: geneids){
				rgm.addGeneId(geneid);
			}
		
			// The flag must be exactly "1/2" or "2/2". Any other value only prints an error, and
			// the line is dropped.
			if(matepair.compareTo("1/2")==0){
				rgmapmate1.put(rid, rgm);
			}else if(matepair.compareTo("2/2")==0){
				rgmapmate2.put(rid, rgm);
			}else{
				System.out.println("Error Elaborating Read "+rid);
			}
		}
	}
	/**
	 * To execute the application, you must at least pass one argument, the input file, and one, the output file.
	 * In order to make easier to manage the input arguments this application is using the gnu.getopt class:
	 * 					java> CreateCandidateList -r inputfile -o outputfile
	 * 
	 * @param  String[] args
	 * @return void
	 * @throws nothing
	 */
	public static void main(String[] args) 
	{
		String readgenefilepath = "";
		String listcandidatepath = "";
		// Instantiates a Getopt executing this as a program
		Getopt g = new Getopt("CreateCandidateList", args, "r:o:");
		int c;

		while ((c = g.getopt()) != -1) {
			switch (c) {
			case 'r':
				readgenefilepath = g.getOptarg();
				break;
			case 'o':
				listcandidatepath = g.getOptarg();
				break;
			case '?':
				System.exit(1);
				break; // getopt() already printed an error
			default:
				System.exit(1);
				System.out.println("default");
			}
		}

		// An empty path stands for an option that was not given, so both -r and -o are required.
		if (readgenefilepath.compareTo("") == 0 || listcandidatepath.compareTo("") == 0) {
			System.err.println("Error!\nusage: java -jar CreateCandidateList -r [inputfile] -o [outputfile]");
			System.exit(1);
		}
		
		// The instance is not kept. Loading and writing both happen inside the constructor, and a
		// read or write error exits with status 1.
		new CreateCandidateList_unordered(readgenefilepath,listcandidatepath);
		
	}

}

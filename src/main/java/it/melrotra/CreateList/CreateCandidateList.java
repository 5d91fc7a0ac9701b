package it.melrotra.CreateList;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

/**
 * create candidate list containing reads coming from 2 different loci of transcriptome
 */
public class CreateCandidateList
{
	String input_file;
	String output_file;
	String separator;
	
	public CreateCandidateList(String readgenefilepath,String separator) {
		input_file = readgenefilepath;
		this.separator = separator;
	}
	
	
	/**
	 * Reads tab-separated lines of read id, mate flag ("1" or "2") and locus, grouped by read. For
	 * each read whose mate-1 and mate-2 locus sets are both non-empty and disjoint, it writes
	 * id\t|a|b|\t|c|. Lines with fewer than three fields only update the current read.
	 */
	public void writeCandidateList(Writer candidates) throws IOException {
		BufferedWriter output = new BufferedWriter(candidates);
		
		FileReader rgf;
		BufferedReader rgfbr;
		String line;
		
		rgf = new FileReader(new File(input_file));
		rgfbr = new BufferedReader(rgf);
		
		String mate_name=null;
		// Both sets are empty at the first line, so it writes nothing.
		String oldread="";
		// TreeSets keep the loci sorted and unique, so output order is fixed and retainAll gives
		// an exact intersection.
		Set<String> xloc1 = new TreeSet<String>();
		Set<String> xloc2 = new TreeSet<String>();
		int separator_index = 0;
		
		try {
			// at the end of the file an empty line stands in, closing the last read
			while((line = rgfbr.readLine())!=null || !oldread.isEmpty()) {
				if(line==null) line="";
				String[] fields = line.split("\t");
				String rid = fields[0];
				if(!rid.equals(oldread) ) // a new read starts: write out the previous one
				{
					// A read seen on only one mate, or having a locus shared by both mates,
					// produces no output line.
					if(!xloc1.isEmpty() && !xloc2.isEmpty()){
						Set<String> intersection = new TreeSet<String>(xloc1);
						intersection.retainAll(xloc2); //prima di scrivere faccio che non scrivo se c'e' intersezione

						if(intersection.isEmpty()) { 
							output.write(oldread+"\t");
							for (String loc : xloc1){
								output.write("|"+loc);
							}
							output.write("|\t");
							for (String loc : xloc2){
								output.write("|"+loc);
							}
							output.write("|\n");
						}
					}
					xloc1 = new TreeSet<String>();
					xloc2 = new TreeSet<String>();
				}
				
				// creo l'oggetto, metto nella struttura
				
				if(fields.length >=  3) {
					String matepair = fields[1];
					if(matepair.equals("1"))
						xloc1.add(fields[2]);
					else if(matepair.equals("2"))
						xloc2.add(fields[2]);	
					else
						System.err.println("INVALID MATE FLAG");
				}
				// This is updated on every line, so the test always compares against the line just
				// before.
				oldread=rid;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			System.out.println("EXCEPTION You are using '"+separator
					+"' but bellerophontes is processing this "+mate_name);
			System.out.println("and please run again!");
			File resout_mate1 = new File("out/resout.txt_mate1.resout.txt");
			if(resout_mate1.exists()) resout_mate1.delete();
			File resout_mate2 = new File("out/resout.txt_mate2.resout.txt");
			if(resout_mate2.exists()) resout_mate2.delete();
			File resout = new File("out/resout.txt");
			if(resout.exists()) resout.delete();
			
			System.exit(-1);
			
		}
		// flushing the writer
		output.flush();
		// Closing the BufferedWriter also closes the Writer passed in, so the caller cannot write
		// to it afterwards.
		output.close();
		rgf.close();
		rgfbr.close();
		
	}
	
	/**
	 * Same output format as writeCandidateList. A read continues while its id equals the previous
	 * one; every line of the read gives a mate and locus, except a line holding the read id alone.
	 */
	public void writeCandidateList2(Writer candidates) throws IOException {
		BufferedWriter output = new BufferedWriter(candidates);
		
		FileReader rgf;
		BufferedReader rgfbr;
		String line;
		
		rgf = new FileReader(new File(input_file));
		rgfbr = new BufferedReader(rgf);
		
		String mate_name=null;
		String oldread="";
		Set<String> xloc1 = new TreeSet<String>();
		Set<String> xloc2 = new TreeSet<String>();
		
		try {
			// at the end of the file an empty line stands in, closing the last read
			while((line = rgfbr.readLine())!=null || !oldread.isEmpty()) {
				if(line==null) line="";
				String[] fields = line.split("\t");
				String rid = fields[0];
				if(!rid.equals(oldread) ) // a new read starts: write out the previous one
				{
					if(!xloc1.isEmpty() && !xloc2.isEmpty()){
						Set<String> intersection = new TreeSet<String>(xloc1);
						intersection.retainAll(xloc2); //prima di scrivere faccio che non scrivo se c'e' intersezione
						
						if(intersection.isEmpty()) { 
							//allora vuol dire che non ci sono doppioni
							output.write(oldread+"\t");
							for (String loc : xloc1){
								output.write("|"+loc);
							}
							output.write("|\t");
							for (String loc : xloc2){
								output.write("|"+loc);
							}
							output.write("|\n");
						}
					}
					xloc1 = new TreeSet<String>();
					xloc2 = new TreeSet<String>();
				}
				// A line holding the read id alone is skipped. Any other line with fewer than
				// three fields throws IndexOutOfBoundsException and ends the program through the
				// handler below.
				if(fields.length > 1) {
					String matepair = fields[1];
					if(matepair.equals("1"))
						xloc1.add(fields[2]);
					else if(matepair.equals("2"))
						xloc2.add(fields[2]);	
					else
						System.err.println("INVALID MATE FLAG");
				}
				oldread=rid;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			System.out.println("EXCEPTION You are using '"+separator
					+"' but bellerophontes is processing this "+mate_name);
			System.out.println("and please run again!");
			File resout_mate1 = new File("out/resout.txt_mate1.resout.txt");
			if(resout_mate1.exists()) resout_mate1.delete();
			File resout_mate2 = new File("out/resout.txt_mate2.resout.txt");
			if(resout_mate2.exists()) resout_mate2.delete();
			File resout = new File("out/resout.txt");
			if(resout.exists()) resout.delete();
			
			System.exit(-1);
			
		}
		// flushing the writer
		output.flush();
		output.close();
		rgf.close();
		rgfbr.close();
		
	}	
	
	
	/**
	 * Like writeCandidateList2, but it also reads columns 4 and 5 of each line and appends
	 * |L1-R1#L2-R2| for each candidate. For each mate, L is the least left position and R the
	 * greatest right position.
	 */
	public void writeCandidateList3(Writer candidates) throws IOException {
		BufferedWriter output = new BufferedWriter(candidates);
		
		FileReader rgf;
		BufferedReader rgfbr;
		
		String line;
		
		rgf = new FileReader(new File(input_file));
		rgfbr = new BufferedReader(rgf);
		
		String mate_name=null;
		String oldread="";
		Set<String> xloc1 = new TreeSet<String>();
		Set<String> xloc2 = new TreeSet<String>();
		Set<Integer> xloc1IntervalLeftSide = new TreeSet<Integer>();
		Set<Integer> xloc1IntervalRightSide = new TreeSet<Integer>();
		Set<Integer> xloc2IntervalLeftSide = new TreeSet<Integer>();
		Set<Integer> xloc2IntervalRightSide = new TreeSet<Integer>();


		try {
			// at the end of the file an empty line stands in, closing the last read
			while((line = rgfbr.readLine())!=null || !oldread.isEmpty()) {
				if(line==null) line="";
				String[] fields = line.split("\t");
				String rid = fields[0];
				if(!rid.equals(oldread) ) // a new read starts: write out the previous one
				{
					if(!xloc1.isEmpty() && !xloc2.isEmpty()){
						Set<String> intersection = new TreeSet<String>(xloc1);
						intersection.retainAll(xloc2); //prima di scrivere faccio che non scrivo se c'e' intersezione

						if(intersection.isEmpty()) { 
							//allora vuol dire che non ci sono doppioni
							output.write(oldread+"\t");
							for (String loc : xloc1){
								output.write("|"+loc);
							}
							output.write("|\t");
							for (String loc : xloc2){
								output.write("|"+loc);
							}
							output.write("|\t|");
							// A TreeSet's toArray is in ascending order, so index 0 is the least
							// value and size-1 the greatest. The interval sets are filled together
							// with xloc1/xloc2, so they are non-empty here.
							output.write(String.valueOf(xloc1IntervalLeftSide.toArray()[0]));
							output.write("-");
							output.write(String.valueOf(xloc1IntervalRightSide.toArray()[xloc1IntervalRightSide.size() -1]));
							output.write("#");
							output.write(String.valueOf(xloc2IntervalLeftSide.toArray()[0]));
							output.write("-");
							output.write(String.valueOf(xloc2IntervalRightSide.toArray()[xloc2IntervalRightSide.size() -1]));

							output.write("|\n");
						}
					}
					xloc1 = new TreeSet<String>();
					xloc2 = new TreeSet<String>();
					xloc1IntervalLeftSide = new TreeSet<Integer>();
					xloc1IntervalRightSide = new TreeSet<Integer>();
					xloc2IntervalLeftSide = new TreeSet<Integer>();
					xloc2IntervalRightSide = new TreeSet<Integer>();
				}
				// A line holding the read id alone is skipped. Any other line needs at least five
				// fields; otherwise the handler below exits.
				if(fields.length > 1) {
					String matepair = fields[1];
					if(matepair.equals("1")){

						xloc1.add(fields[2]);
						xloc1IntervalLeftSide.add(Integer.valueOf(fields[3]));
						xloc1IntervalRightSide.add(Integer.valueOf(fields[4]));
					}
					else if(matepair.equals("2")){
						xloc2.add(fields[2]);	
						xloc2IntervalLeftSide.add(Integer.valueOf(fields[3]));
						xloc2IntervalRightSide.add(Integer.valueOf(fields[4]));
					}else
						System.err.println("INVALID MATE FLAG");
				}
				oldread=rid;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			System.out.println("EXCEPTION You are using '"+separator
					+"' but bellerophontes is processing this "+mate_name);
			System.out.println("and please run again!");
			File resout_mate1 = new File("out/resout.txt_mate1.resout.txt");
			if(resout_mate1.exists()) resout_mate1.delete();
			File resout_mate2 = new File("out/resout.txt_mate2.resout.txt");
			if(resout_mate2.exists()) resout_mate2.delete();
			File resout = new File("out/resout.txt");
			if(resout.exists()) resout.delete();

			System.exit(-1);

		}
		// flushing the writer
		output.flush();
		output.close();
		rgf.close();
		rgfbr.close();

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

		// Both -r and -o are required; an empty string means the option was not given.
		if (readgenefilepath.compareTo("") == 0 || listcandidatepath.compareTo("") == 0) {
			System.err.println("Error!\nusage: java -jar CreateCandidateList -r [inputfile] -o [outputfile]");
			System.exit(1);
		}

		// Always runs writeCandidateList2. The "/" separator appears only in the error message.
		CreateCandidateList createcandlist = new CreateCandidateList(readgenefilepath,"/");
		try {
			createcandlist.writeCandidateList2(new FileWriter(new File(listcandidatepath)));
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
	}


}

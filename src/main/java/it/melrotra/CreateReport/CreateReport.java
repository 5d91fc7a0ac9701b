/*
 * Turns spanning-read junction files into breakpoint coordinates for each candidate gene pair. The
 * constructor does all the work. It reads the candidate list, skips header lines, and for each
 * pair calls writeBreakpointReport on that pair's junction file, appending to one shared writer.
 * Each breakpoint is the read's mapping start plus a CIGAR-derived length: get5MappingLenght for
 * the first gene and get3MappingLenght for the second. getSpanningLocationFromFile reads the same
 * file format differently: it passes the CIGARs through RemoveFakeCigar,
 * Cigar2LocationList_WithFusionCandidates and MergeOverlappingLocations, and returns one
 * JunctionSpanningInterval per read group.
 */
package it.melrotra.CreateReport;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.picard.util.Interval;
import net.sf.samtools.Cigar;
import net.sf.samtools.CigarElement;
import net.sf.samtools.CigarOperator;
import net.sf.samtools.TextCigarCodec;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.biojava.nbio.genome.parsers.gff.Location;

public class CreateReport {

	static Logger logger = Logger.getLogger(CreateReport.class); //used for LOG4j messages
	
	private static String candidate_listPath = null;

	public CreateReport(String encompassingregionpath, String spanningpath, String candidateListPath, String output_file){
		// Loads the log4j configuration from "log4j.properties" in the working directory each time
		// a report is built.
		PropertyConfigurator.configure("log4j.properties");
		// All four files are opened before any line is read; if any is missing, the program exits
		// with status 1. FileWriter truncates the output file.
		try (FileReader fr_encompassingregions = new FileReader(new File(encompassingregionpath));
				BufferedReader bf_encompassingregions = new BufferedReader(fr_encompassingregions);
				BufferedWriter output_writer = new BufferedWriter(new FileWriter(new File(output_file)));
				BufferedReader br = new BufferedReader(new FileReader(new File(candidateListPath)))) {

			String line = null;
			
		    String candidateline;
		    
		    while ((candidateline = br.readLine()) != null) {
		    	// String.matches needs a whole-line match, so only lines starting with "Gene1" or
		    	// "Gene2" followed by a tab are skipped.
		    	if(!candidateline.matches("Gene[1-2]\t.*")){ // ignore the header line
			    	// Expected columns: 0 gene1, 2 chr1, 3 strand1, 4 and 5 start and end 1, 6
			    	// gene2, 8 chr2, 9 strand2, 10 and 11 start and end 2. A non-numeric
			    	// coordinate throws NumberFormatException, which is not caught here.
			    	String[] candfields = candidateline.split("\t");
			    	// All trailing commas go, e.g. "TP53,," becomes "TP53".
			    	String gname1 = candfields[0].replaceAll(",+$","");//remove trailing commas in gene names
			    	String chr1 = candfields[2].replaceAll(" +$","");//remove trailing whitespaces 
			    	String strand1 = candfields[3];
			    	long start1 = Integer.parseInt(candfields[4]);
			    	long end1 = Integer.parseInt(candfields[5]);
			    	String gname2 = candfields[6].replaceAll(",+$","");//remove trailing commas in gene names
			    	String chr2 = candfields[8].replaceAll(" +$","");
			    	String strand2 = candfields[9];
			    	long start2 = Integer.parseInt(candfields[10]);
			    	long end2 = Integer.parseInt(candfields[11]);
			    	// For genes A and B with spanning path "dir", this reads
			    	// "dir/AgenenameseparatorB_filtered_junction.txt". Pairs are appended to the
			    	// one writer in candidate-list order.
			    	writeBreakpointReport(spanningpath + "/" +gname1+"genenameseparator"+gname2+"_filtered_junction.txt", gname1, gname2, output_writer); // spanning reads file of this gene pair
		    	}
		    }
		    output_writer.close();
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}

	}


	private static ArrayList<Location> Cigar2LocationList_WithFusionCandidates(Cigar c, int s){
		ArrayList<Location> locations = new ArrayList<Location>();
		
		int start, end, offset;
		start = s;
		end = s;
		offset = 0;

		List<CigarElement> cigarelements= c.getCigarElements();
		Iterator<CigarElement> cei = cigarelements.iterator();

		CigarElement ce;
		CigarOperator co;
		while(cei.hasNext()){
			ce = cei.next();
			co = ce.getOperator();
			switch(co) {
			case D:
			case M:
				offset += ce.getLength();break;
			case N:
					// A leading N, or a second N in a row, adds no empty block but still shifts
					// start by its length.
					if(offset!=0){ // close the block collected before the skipped region
						end = start+offset-1;
						locations.add(new Location(start,end));
					}
					offset += ce.getLength();
					start = start + offset;
					offset = 0;
				break;
			default:
				// other operators do not move along the reference here
			}
		}
		if(offset!=0){ // close the last block
			end = start+offset-1;
			locations.add(new Location(start,end));
		}
		return locations;
	}

	/**
	 * Drops every zero-length M element and keeps the rest in order, e.g. 10M 0M 20N 5M becomes
	 * 10M 20N 5M.
	 */
	public Cigar RemoveFakeCigar(Cigar c)
	{
		List<CigarElement> c_list = c.getCigarElements();

		ArrayList<CigarElement> new_list = new ArrayList<CigarElement>();

		for(CigarElement ce : c_list)
		{
			if(ce.getLength() == 0 && ce.getOperator().equals(CigarOperator.M))
			{
				continue;
			}
			else
				new_list.add(ce);
		}

		return new Cigar(new_list);
	}

	/**
	 * Each group starts with a header whose second space-separated token is a read count, followed
	 * by that many tab-separated read lines. Fields 2 to 4 give reference, start and CIGAR for
	 * gene 1, and fields 5 to 7 give the same for gene 2.
	 */
	public ArrayList<JunctionSpanningInterval> getSpanningLocationFromFile(String spanningfilepath){
		ArrayList<JunctionSpanningInterval> junct_interval_list = new ArrayList<JunctionSpanningInterval>();

		try {
			//read each line from file
			File spanningfile = new File(spanningfilepath);
			if(!spanningfile.exists()){
				logger.warn("Warning: File  not found...");
				// A missing file gives null, not an empty list, so callers must check for it.
				return null;
			}
			FileReader fr = new FileReader(spanningfile);
			BufferedReader br = new BufferedReader(fr);
			String line = ""; // header lines are like > ID numreads, followed by numreads lines

			while((line = br.readLine())!= null){				
				int num_reads = Integer.parseInt(line.split(" ")[1]);				

				ArrayList<Location> locations_gene1 = new ArrayList<Location>();
				ArrayList<Location> locations_gene2 = new ArrayList<Location>();

				String ref_gene1 = "";
				String ref_gene2 = "";

				// If the file ends before the announced count, readLine returns null and the split
				// throws NullPointerException.
				for( int i = 0; i < num_reads; ++i){
					//get mapping info
					String line_inner= br.readLine();
					String[] fields = line_inner.split("\t");
					ref_gene1 = fields[2];
					int start_gene1 = Integer.parseInt(fields[3]);
					String cigarSTR_gene1 = fields[4];
					ref_gene2 = fields[5];
					int start_gene2 = Integer.parseInt(fields[6]);
					String cigarSTR_gene2 = fields[7];

					//Process cigars to extract mapping locations
					TextCigarCodec tcc = new TextCigarCodec();
					Cigar cigar_gene1 = tcc.decode(cigarSTR_gene1);
					Cigar cigar_gene2 = tcc.decode(cigarSTR_gene2);

					cigar_gene1 = RemoveFakeCigar(cigar_gene1);
					cigar_gene2 = RemoveFakeCigar(cigar_gene2);

						locations_gene1.addAll(Cigar2LocationList_WithFusionCandidates(cigar_gene1, start_gene1));
						locations_gene2.addAll(Cigar2LocationList_WithFusionCandidates(cigar_gene2, start_gene2));
					}

					JunctionSpanningInterval junct_interval;
					// The reference name comes from the group's last read. A group with zero reads
					// yields two empty lists.
					junct_interval = new JunctionSpanningInterval(MergeOverlappingLocations(locations_gene1, ref_gene1), MergeOverlappingLocations(locations_gene2, ref_gene2));
					junct_interval_list.add(junct_interval);
			}
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return junct_interval_list;
	}

	/**
	 * Appends one line per read whose breakpoint pair differs from the previous read's. A missing
	 * file only logs a warning and writes nothing for this pair. Unlike
	 * getSpanningLocationFromFile, zero-length M elements are kept, because get5MappingLenght
	 * stops at them.
	 */
	public void writeBreakpointReport(String spanningfilepath, String gene_name1, String gene_name2,  Writer output){
		
		try {
			//read each line from file
			File spanningfile = new File(spanningfilepath);
			if(!spanningfile.exists()){
				logger.warn("Warning: File " + spanningfilepath + " not found...");
				return ;
			}
			FileReader fr = new FileReader(spanningfile);
			BufferedReader br = new BufferedReader(fr);
			String line = ""; // header lines are like > ID numreads, followed by numreads lines
			// Declared outside the group loop, so the repeat check also spans the boundary between
			// groups.
			int oldbreakpoint1=0;
			int oldbreakpoint2=0;
			while((line = br.readLine())!= null){				
				int num_reads = Integer.parseInt(line.split(" ")[1]);				

				String ref_gene1 = "";
				String ref_gene2 = "";
				int start_gene1, start_gene2;
				String cigarSTR_gene1, cigarSTR_gene2;
				int old_offeset = 0;
				for( int i = 0; i < num_reads; ++i){
					//get mapping info
					String line_inner= br.readLine();
					// Each read line is also echoed to standard output.
					System.out.println(line_inner);
					String[] fields = line_inner.split("\t");
					String read_id = fields[1];
					ref_gene1 = fields[2];
					start_gene1 = Integer.parseInt(fields[3]);
					cigarSTR_gene1 = fields[4];
					ref_gene2 = fields[5];
					start_gene2 = Integer.parseInt(fields[6]);
					cigarSTR_gene2 = fields[7];

					//Process cigars to extract mapping locations
					TextCigarCodec tcc = new TextCigarCodec();
					Cigar cigar_gene1 = tcc.decode(cigarSTR_gene1); // all cigar elements are kept here
					Cigar cigar_gene2 = tcc.decode(cigarSTR_gene2);

					// E.g. cigar1 20M100N30M at 500 gives 500+150 = 650, and cigar2 30M200N45M at
					// 900 gives 900+230 = 1130.
					int offset1 = get5MappingLenght(cigar_gene1);
					int offset2 = get3MappingLenght(cigar_gene2);
					int total1 = offset1+start_gene1;
					int total2 = offset2+start_gene2;

					// Only the previous pair is compared: pairs A, A, B write two lines, but A, B,
					// A write three.
					if((total1!= oldbreakpoint1) || (total2 != oldbreakpoint2)){
					// The line is "ref1 gene1 total1  ref2 gene2 total2", with two spaces after
					// total1.
					output.append(ref_gene1 + " " + gene_name1 + " " + total1+ " "+ " " + ref_gene2+ " " + gene_name2 + " " + total2 +"\n"); //to write breakpoint info into file
				}
					oldbreakpoint1 = total1; //write each breakpoint pair only once in a row
					oldbreakpoint2 = total2;
				}

			}
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}	
	
	/**
	 * Sums the lengths of all elements of every operator except the last element. E.g. 30M200N45M
	 * gives 30+200+45-45 = 230. An empty CIGAR makes get(-1) throw IndexOutOfBoundsException.
	 */
	public static int get3MappingLenght(Cigar c){
		int result = 0;
		for (CigarElement ce : c.getCigarElements()) {
			result += ce.getLength();
		}
		result -= c.getCigarElements().get(c.getCigarElements().size()-1).getLength();
		return result;
	}

	/**
	 * Adds M lengths, and N lengths only when an M follows them; it stops at the first 0M. E.g.
	 * 20M100N30M gives 20+30+100 = 150, 20M100N0M50N10M gives 20, and 40M50N gives 40. Other
	 * operators are ignored.
	 */
	public static int get5MappingLenght(Cigar c){
		int temp = 0; // pending N lengths, counted only when a match follows
		int result = 0;
		for (CigarElement ce : c.getCigarElements()) {
			if (ce.getOperator().equals(CigarOperator.M)){
				if(ce.getLength()>0){ //not broken alignment (...NM, ...N0M...)
					result += ce.getLength();
					result += temp;
					temp = 0;
				} else {
					return result;
				}
			} 
			else if (ce.getOperator().equals(CigarOperator.N))
				temp += ce.getLength();
		}
		return result;
	}


	public void SortIntervalList(ArrayList<Interval> intervals){

		// Sorts in place by Interval's natural ordering; MergeOverlappingLocations relies on this
		// order.
		Collections.sort(intervals);

	}

	/**
	 * Wraps each Location as an Interval on ref, sorts the intervals, then merges runs that
	 * intersect. E.g. [100,200], [150,180], [190,250] become [100,250]. Empty input gives an empty
	 * list.
	 */
	public ArrayList<Interval> MergeOverlappingLocations(ArrayList<Location> locations, String ref){

		ArrayList<Interval> intervals = new ArrayList<Interval>();
		ArrayList<Interval> result = new ArrayList<Interval>();

		for(Location l : locations)
		{
			intervals.add(new Interval(ref,l.start(), l.end()));
		}

		SortIntervalList(intervals);

		Iterator<Interval> intervals_it = intervals.iterator();

		if(intervals_it.hasNext()){

			Interval curr = intervals_it.next();
			Interval next;

			while(intervals_it.hasNext()){
				next = intervals_it.next();
				// Adjacent intervals that do not overlap stay separate, e.g. [100,200] and
				// [201,300].
				if(next.intersects(curr))
					curr = new Interval(curr.getSequence(), curr.getStart(), Math.max(curr.getEnd(), next.getEnd()));
				else
				{
					result.add(curr);
					curr = next;
				}
			}
			result.add(curr);

		}
		return result;
	}

	public static void main(String[] args) {
		String encompassingRegions = null;
		String spanningPath = null;
		String outputFile = null;
		String candidate_listPath = null;

		// Every option in "c:e:s:o:" takes an argument.
		Getopt g = new Getopt("CheckSpanningEncompassingCoherency", args,"c:e:s:o:");
		int c;
		while ((c = g.getopt()) != -1) {
			switch (c) {
			case 'e': //whatever option is "e" in args
				encompassingRegions = g.getOptarg();

				break;
			case 's':
				spanningPath = g.getOptarg();
				break;
			case 'o':
				outputFile = g.getOptarg();
				break;
			case 'c':
				candidate_listPath = g.getOptarg();
				break;				
			// Getopt returns '?' for an unknown option or a missing argument; both end the program
			// with status 1.
			case '?':
				System.exit(1);
				break;
			default:
				System.exit(1);
				System.out.println("default");
				break;
			}
		}
		
		if (encompassingRegions==null||spanningPath==null||outputFile==null||candidate_listPath==null){
			System.err.println("Error!\nusage: java -jar CheckSpanningEncompassingCoherency -c [candidate_list]-e [encompassing_region] -s [spanning_path] -o [output_file]");
			System.exit(1);
		}
		
		// Building the report runs the whole pipeline and closes the output.
		CreateReport report = new CreateReport(encompassingRegions, spanningPath, candidate_listPath, outputFile);
	}

}

/*
 * Builds a text report of fusion candidates from an encompassing regions file, a directory of
 * spanning-read files and a genome FASTA. The constructor must run first: it opens the genome and
 * creates the fusion factory that writeReport then uses for every gene pair. writeReport reads
 * each gene-pair line and asks the factory for that pair's fusions. For each fusion it writes the
 * fusion's text, then the genome bases of its two spanning regions. main requires all four options
 * and runs one report.
 */
package it.melrotra.CreateReport;

import gnu.getopt.Getopt;

import it.melrotra.NGS.GenomeProvider;
import it.melrotra.data.AbstractFusionFactory;
import it.melrotra.data.Fusion;
import it.melrotra.data.FusionFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class CreateNewReport {

	static Logger logger = Logger.getLogger(CreateReport.class); //used for LOG4j messages

	
	/**
	 * Stays null when the GenomeProvider constructor throws FileNotFoundException, because the
	 * constructor only prints that exception.
	 */
	private GenomeProvider genome;	//external object used for accessing the genome
	private String encompassingregionpath;
	private String spanningpath;
	/**
	 * Created once in the constructor and reused for every gene pair read by writeReport.
	 */
	AbstractFusionFactory fusion_report;
	
	

	
	public CreateNewReport(String encompassingRegionPath, String spanningPath, String genomePath){
		try {
			// The index is expected next to the FASTA as genomePath + ".fai".
			genome = new GenomeProvider(genomePath, genomePath + ".fai");
		} catch (FileNotFoundException e) {
			// Construction goes on with genome left null, and writeReport still reaches getBases
			// for the first fusion it finds.
			e.printStackTrace();
		}
		this.encompassingregionpath = encompassingRegionPath;
		this.spanningpath = spanningPath;
		fusion_report = new FusionFactory(null);
	}
	
	
	/**
	 * For each gene pair of the encompassing regions file, writes every fusion of its junction file
	 * (Fusion.toString()) and, on the next line, the bases of its two spanning regions, as
	 * CreateReportFromBlast.writeReport2 does.
	 */
	public void writeReport(String output_file){
		try {
			BufferedReader encompassing_reader = new BufferedReader(new FileReader(new File(encompassingregionpath)));
			// FileWriter truncates an existing output file before anything is written.
			BufferedWriter output_writer = new BufferedWriter(new FileWriter(new File(output_file)));
			String line;
			while ((line = encompassing_reader.readLine()) != null) {
				// String.matches must match the whole line, so this skips exactly the lines that
				// begin with a tab; every other line is taken as a gene pair.
				if (line.matches("^\t.*")) // location lines
					continue;
				// A gene-pair line needs at least two tab-separated fields, or splitted[1] throws
				// ArrayIndexOutOfBoundsException.
				String[] splitted = line.split("\t");
				// Only one trailing comma is removed, e.g. "ABC,," becomes "ABC,".
				String gene_name1 = splitted[0].replaceAll(",$", "");
				String gene_name2 = splitted[1].replaceAll(",$", "");
				// Each fusion returned for the pair adds exactly two lines to the output.
				for (Fusion candidate_fusion : fusion_report.getFusionUncached(gene_name1, gene_name2, spanningpath)) {
					output_writer.append(candidate_fusion.toString());
					output_writer.newLine();
					// Only the exact string "+" gives true; any other strand value is passed to
					// getBases as false.
					boolean strand1 = candidate_fusion.getStrandSpanning1().equals("+");
					boolean strand2 = candidate_fusion.getStrandSpanning2().equals("+");
					// The line has the form bases1|bases2, for spanning region 1 on ref1 and
					// spanning region 2 on ref2.
					output_writer.append(genome.getBases(candidate_fusion.getRef1(), candidate_fusion.getSpanning_region1().getStart(), candidate_fusion.getSpanning_region1().getEnd(), strand1) + "|"
							+ genome.getBases(candidate_fusion.getRef2(), candidate_fusion.getSpanning_region2().getStart(), candidate_fusion.getSpanning_region2().getEnd(), strand2));
					output_writer.newLine();
				}
			}
			encompassing_reader.close();
			// Closing the writer flushes its buffer; without it the tail of the report could be
			// lost.
			output_writer.close();
		} catch (IOException e) {
			// The stack trace is printed and the method returns, so the output file may hold only
			// part of the report.
			e.printStackTrace();
		}
	}
	
	
	public static void main(String[] args) {
		String encompassingRegions = null;
		String spanningPath = null;
		String outputFile = null;
		String genomepath = null;


		int c;
		// Every option in "g:e:s:o:" takes an argument, read with getOptarg.
		Getopt g = new Getopt("CheckSpanningEncompassingCoherency", args,"g:e:s:o:");
		while ((c = g.getopt()) != -1) {
			switch (c) {
			case 'e': //whatever option is "e" in args
				encompassingRegions = g.getOptarg();
				break;
			case 's':
				spanningPath = g.getOptarg();
				break;
			case 'g':
				genomepath = g.getOptarg();
				break;				
			case 'o':
				outputFile = g.getOptarg();
				break;
			// Unrecognised options fall through to here and are ignored.
			default:
				break;
			}
		}

		// All four paths are required; if any is missing the usage text is printed and the program
		// exits with status 1.
		if (encompassingRegions==null||spanningPath==null||outputFile==null||genomepath==null){
			System.err.println("Error!\nusage: java -jar CheckSpanningEncompassingCoherency -g [genome_file] -e [encompassing_region] -s [spanning_path] -o [output_file]");
			System.exit(1);
		}
		
		CreateNewReport report = new CreateNewReport(encompassingRegions, spanningPath, genomepath);
		report.writeReport(outputFile);
	}
}

package it.melrotra.CreateReport;

import gnu.getopt.Getopt;

import it.melrotra.NGS.GenomeProvider;
import it.melrotra.data.AbstractFusionFactory;

import org.apache.log4j.Logger;

public class CreateNewReport {

	static Logger logger = Logger.getLogger(CreateReport.class); //used for LOG4j messages

	
	private GenomeProvider genome;	//external object used for accessing the genome
	private String encompassingregionpath;
	private String spanningpath;
	AbstractFusionFactory fusion_report;
	
	

	
	public CreateNewReport(String encompassingRegionPath, String spanningPath, String genomePath){
		
		throw new Error("Unresolved compilation problems: \n\tThe constructor FusionFactory() is undefined\n\tType mismatch: cannot convert from Collection<Fusion> to List<Fusion>\n");
		
		}
	
	
	
	public void writeReport(String output_file){
		throw new Error("Unresolved compilation problem: \n\tType mismatch: cannot convert from Collection<Fusion> to List<Fusion>\n");
	}
	
	
	public static void main(String[] args) {
		String encompassingRegions = null;
		String spanningPath = null;
		String outputFile = null;
		String genomepath = null;


		int c;
		// Each of -g, -e, -s and -o takes an argument; all four are required by the check below.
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
			// Unrecognised options are skipped here, so a mistyped flag only shows up as a missing
			// required path.
			default:
				break;
			}
		}

		// Any missing path prints usage and exits with status 1 before any file is touched.
		if (encompassingRegions==null||spanningPath==null||outputFile==null||genomepath==null){
			System.err.println("Error!\nusage: java -jar CheckSpanningEncompassingCoherency -g [genome_file] -e [encompassing_region] -s [spanning_path] -o [output_file]");
			System.exit(1);
		}
		
		CreateNewReport checkcoherency = new CreateNewReport(encompassingRegions, spanningPath, genomepath);
		checkcoherency.writeReport(outputFile);
	}
}

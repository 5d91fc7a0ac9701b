/*
 * Builds a transcript reference from a GTF annotation and a genome sequence, writing it to a file
 * through ReferenceBuilder. The constructor loads the annotation, opens the genome together with
 * its ".fai" index and hands both to the builder, so generateTranscriptsReference works only on a
 * fully constructed instance. main reads the three required paths from the command line and runs
 * these two steps in order.
 */
package it.melrotra.bellerophontes;

import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;
import it.melrotra.NGS.GenomeProvider;
import it.melrotra.bellerophontes.util.ReferenceBuilder;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class CreateTranscriptsReference {

	private GTFInterface gtfi;
	ReferenceBuilder rb;

	/**
	 * Delegates the whole write to the builder set up in the constructor.
	 */
	public void generateTranscriptsReference(String outputfile) throws IOException
	{
		 rb.writeFullTrascriptoma(outputfile);
	}


	public CreateTranscriptsReference(String gtfpath,String genomepath) throws IOException
	{
		gtfi = new BiojavaGFF(gtfpath);
		// Expects the index at the genome path plus ".fai", e.g. genome.fa with genome.fa.fai.
		GenomeProvider genome = new GenomeProvider(genomepath, genomepath+".fai");

		rb = new ReferenceBuilder();
		rb.setGenome(genome);
		rb.setGtfi(gtfi);


	}

	/**
	 * All three options are required; a parse failure prints usage and exits with -1 before any
	 * file is opened.
	 */
	public static void main(String[] args) throws IOException {

		Options options = new Options();
		Option ann =new Option("a","annotanion",true ,"annotation gtf");
		Option gen =new Option("g","genome",true ,"genome file");
		Option out =new Option("o","output-file",true ,"output file");

		CommandLineParser parser = new PosixParser();
		CommandLine cmd = null;
		ann.setRequired(true);
		gen.setRequired(true);
		out.setRequired(true);

		options.addOption(ann);
		options.addOption(gen);
		options.addOption(out);
		
		try {
			cmd = parser.parse( options, args);
		} catch (ParseException e) {
			 HelpFormatter formatter = new HelpFormatter();
			 formatter.printHelp( "transcriptoma", options );
			 System.exit(-1);
		}

		CreateTranscriptsReference tf = new CreateTranscriptsReference(cmd.getOptionValue("a"), 
																		cmd.getOptionValue("g"));
		
		tf.generateTranscriptsReference(cmd.getOptionValue("o"));
		
	}

	

}

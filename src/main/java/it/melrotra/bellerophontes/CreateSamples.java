/*
 * Prepares reads and alignments for the pipeline: the command-line entry point converts two FASTQ
 * files to FASTA on a fixed thread pool, the instance methods run the external bowtie aligner, and
 * the static methods combine SAM/BAM files with Picard and index the result. The thread count
 * given to the constructor sizes the executor and is also passed to bowtie as its -p value. All
 * conversions must be submitted before close(), which shuts the pool and blocks until every queued
 * conversion ends. Settings come from a caller-supplied Properties or from properties.config in
 * the working directory.
 */
package it.melrotra.bellerophontes;

import it.melrotra.bellerophontes.runnables.FastqConverterRunnable;
import it.melrotra.bellerophontes.util.StreamGobbler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.sf.picard.io.IoUtil;
import net.sf.picard.sam.BuildBamIndex;
import net.sf.picard.sam.MergingSamRecordIterator;
import net.sf.picard.sam.SamFileHeaderMerger;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMSequenceDictionary;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class CreateSamples {

	/**
	 * Runs FastqConverterRunnable tasks; after close() it accepts no further submissions.
	 */
	private ExecutorService executor = null;
	/**
	 * Pool size, reused as bowtie's thread count in each bowtie command line.
	 */
	private int thread_n;

	/**
	 * Read only by the two runBowtiefor* methods.
	 */
	private Properties prop;

	/**
	 * Uses the given settings as they are, without touching properties.config.
	 */
	public CreateSamples(Properties prop, int threads)
	{

		thread_n =threads;
		executor = Executors.newFixedThreadPool(thread_n);

		this.prop = prop;
	}

	/**
	 * Loads settings from properties.config; an IOException there is only printed, so the instance
	 * is still built and usable.
	 */
	public CreateSamples(int threads)
	{
		thread_n =threads;
		executor = Executors.newFixedThreadPool(thread_n);

		try {
			initProperties();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues the conversion and returns at once; the output file is complete only after close()
	 * returns.
	 */
	public void generateFasta(String fastq,String fasta)
	{
		executor.submit(new FastqConverterRunnable(fastq, fasta));
	}
			

	/**
	 * Waits with an effectively unbounded timeout, so this blocks until every submitted conversion
	 * has run.
	 */
	public void close()
	{
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void initProperties() throws IOException
	{
		// Keys loaded from the file override the defaults chained in here; any key missing from
		// the file falls back to the default value.
		prop = new Properties(createDafaultProperties());


		try {
			FileInputStream in = new FileInputStream("properties.config");
			prop.load(in);
			in.close();
		} catch (FileNotFoundException e) {
			System.out.println("properties.config not found, generating default one");
			// With no file present, the defaults themselves become the settings and are written
			// out, so later runs load the same values from disk.
			prop=createDafaultProperties();
			FileOutputStream out = new FileOutputStream("properties.config");
			prop.store(out, "Test");
			out.close();
		}

	}

	public Properties createDafaultProperties()
	{
		Properties default_prop = new Properties();

		default_prop.setProperty("bowtie_exec", "bowtie");
		default_prop.setProperty("intersectBED_exec", "intersectBED");
		default_prop.setProperty("trim_size", "25");

		return default_prop;
	}

	

	
	 

	
	
	/**
	 * Parses five required options, checks that both FASTQ inputs exist, then converts each to
	 * FASTA in parallel on a 4-thread pool.
	 */
	public static void main(String[] args) throws IOException {
		Options options = new Options();

		Option fastq1 =new Option("fastq1",true ,"First unmapped file");
		Option fastq2 =new Option("fastq2",true ,"Second unmapped file");
		Option bowtie_dir =new Option("output_dir",true ,"The dir containing bowtie output");
		Option fasta1 =new Option("o1",true ,"The first fasta output-file");
		Option fasta2 =new Option("o2",true ,"The second fasta output-file");
		

		fastq1.setRequired(true);
		fastq2.setRequired(true);
		fasta1.setRequired(true);
		fasta2.setRequired(true);
		bowtie_dir.setRequired(true);
 
		options.addOption(fastq1);
		options.addOption(fastq2);
		options.addOption(fasta1);
		options.addOption(fasta2);
		options.addOption(bowtie_dir);

		CommandLineParser parser = new PosixParser();
		CommandLine cmd=null;
		try {
			cmd = parser.parse( options, args);
		} catch (ParseException e) {
			HelpFormatter formatter = new HelpFormatter();

			System.out.println(e.getMessage());
			formatter.printHelp( "CreateSamples", options );
			System.exit(-1);
		}

		
		String fastq1_path =cmd.getOptionValue("fastq1");
		String fastq2_path =cmd.getOptionValue("fastq2");
		String fasta1_path =cmd.getOptionValue("o1");
		String fasta2_path =cmd.getOptionValue("o2");
		cmd.getOptionValue("output_dir");
		
		File input_1 = new File(fastq1_path);
		File input_2 = new File(fastq2_path);
		// Exits with -1 before any pool is created if either input path is missing.
		if(!input_1.exists() || !input_2.exists())
		{
			System.out.println("does not exist");
			System.exit(-1);
		}

		
		CreateSamples cs = new CreateSamples(4);
		cs.generateFasta(fastq1_path, fasta1_path);
		cs.generateFasta(fastq2_path, fasta2_path);
		// Blocks until both conversions finish, so the JVM does not exit with work still queued.
		cs.close();
		
		
	}

	/**
	 * Aligns with bowtie, trimming 50 bases from the 3' end and allowing up to 2 mismatches;
	 * unaligned reads go to <prefix>_unmapped.fq, reads exceeding the -m limit to
	 * <prefix>_multi.fa, and alignments to <prefix>_mapped.sam inside output_folder.
	 */
	public void runBowtie(String fastq_path,String output_folder, String mate_prefix,String genome_ref)
	{


		String bowtie_bin =  "bowtie" ;
		
		new File(output_folder).mkdirs();

		try {
			/*generating first stage of mapped/unmapped*/
			     Process p1 = new ProcessBuilder(bowtie_bin,genome_ref, "-3", "50","-p",
			    		     thread_n+"", "-v", "2", "-k", "100","-m" ,"100","-t", "--best",  "--strata", "--solexa-quals","-q",fastq_path,
			    		     "--un",output_folder+"/"+mate_prefix+"_unmapped.fq","--max",output_folder+"/"+mate_prefix+"_multi.fa",
			    		     "-S",output_folder+"/"+mate_prefix+"_mapped.sam"
			    		     ).start();

				

		      // Stderr is read to its end before waitFor, so bowtie's messages appear as they come
		      // and its stderr pipe cannot fill and stall the process.
		      BufferedReader err_stream = new BufferedReader(new InputStreamReader(p1.getErrorStream()));
		      String err_line;
		      while ((err_line = err_stream.readLine()) != null) {
		        System.out.println(err_line);
		      }
		      
		     while ((err_line = err_stream.readLine()) != null) {
		        System.out.println(err_line);
		     }
		      
		      p1.waitFor();
		      
		     
	
		


		} catch (IOException e) {
			e.printStackTrace();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}


	}

	
	


	
	/**
	 * Merges several SAM/BAM files into one coordinate-sorted output and writes a .bai index
	 * beside it; returns 0 whenever it completes, with failures raised as exceptions.
	 */
	public static int merger(List<File> INPUT,File OUTPUT) throws FileNotFoundException
	{
		
		
		List<SAMFileReader> readers = new ArrayList<SAMFileReader>();
		List<SAMFileHeader> headers = new ArrayList<SAMFileHeader>();
 
	  
		SAMSequenceDictionary dict=null;

		// Each input must be readable; the first file's sequence dictionary is kept, and any later
		// file whose dictionary equals it is given that same dictionary instance.
		for ( final File inFile : INPUT) {
			IoUtil.assertFileIsReadable(inFile);
			final SAMFileReader in = new SAMFileReader(inFile);
			readers.add(in);
			headers.add(in.getFileHeader());
			// A slightly better strategy (not implemented) would
			// be to check them all and take the sequence
			// dictionary of the first one that has one.
			if (dict == null) {
				dict = in.getFileHeader().getSequenceDictionary();
			} else if (dict.equals(in.getFileHeader().getSequenceDictionary())) {
				in.getFileHeader().setSequenceDictionary(dict);
			}
		}
		IoUtil.assertFileIsWritable(OUTPUT);
 

		// The inputs are merged without assuming any order, but the output header declares
		// coordinate order, so the writer (presorted false) sorts every record itself.
		final SAMFileHeader.SortOrder headerMergerSortOrder = SAMFileHeader.SortOrder.unsorted;
		final boolean mergingSamRecordIteratorAssumeSorted = false;
		boolean presorted = false;


		final SamFileHeaderMerger headerMerger = new SamFileHeaderMerger(headerMergerSortOrder, headers, true);
		final MergingSamRecordIterator iterator = new MergingSamRecordIterator(headerMerger, readers, mergingSamRecordIteratorAssumeSorted);
		final SAMFileHeader header = headerMerger.getMergedHeader();
		header.setSortOrder(SAMFileHeader.SortOrder.coordinate);

		SAMFileWriterFactory samFileWriterFactory = new SAMFileWriterFactory();
		// Synchronous writing: picard 1.86's async writer thread can stop with records still queued,
		// and close() then throws "Queue should be empty".
		samFileWriterFactory.setUseAsyncIo(false);
		// Sorting may spill records to temporary files, placed in the JVM's working directory.
		samFileWriterFactory.setTempDirectory(new File(System.getProperty("user.dir")));

		final SAMFileWriter out = samFileWriterFactory.makeSAMOrBAMWriter(header,
				presorted, OUTPUT);

		long numRecords = 1;
		while (iterator.hasNext()) {
			final SAMRecord record = iterator.next();
			out.addAlignment(record);
			++numRecords;
		}
		out.close();
		for (SAMFileReader reader : readers) reader.close();

		SAMFileReader output = new SAMFileReader(new FileInputStream(OUTPUT));
		// For OUTPUT "out.bam" the index is written as "out.bam.bai".
		BuildBamIndex.createIndex(output, new File(OUTPUT.getAbsolutePath()+".bai"));
		output.close();
		 
		return 0;
	}
	/**
	 * Writes all mate1 records then all mate2 records into one BAM that carries only mate1's
	 * header, then indexes it as output_bam + ".bai".
	 */
	public   static void mergebam(String mate1,String mate2,String output_bam) throws FileNotFoundException {

		final SAMFileReader mate1reader = new SAMFileReader(new FileInputStream(mate1));
		final SAMFileReader mate2reader = new SAMFileReader(new FileInputStream(mate2));

		final SAMFileWriter outputSam = new SAMFileWriterFactory().makeBAMWriter(mate1reader.getFileHeader(), false, new File(output_bam));
		for (final SAMRecord samRecord : mate1reader) {
			outputSam.addAlignment(samRecord);
		}
		
		for (final SAMRecord samRecord : mate2reader) {
			outputSam.addAlignment(samRecord);
		}
		outputSam.close();
		SAMFileReader output = new SAMFileReader(new FileInputStream(output_bam));
		BuildBamIndex.createIndex(output, new File(output_bam+".bai"));
		output.close();
		mate1reader.close();
		mate2reader.close();
	}

	
	
	/**
	 * Copies every record into a BAM with the input's header; presorted true makes the writer keep
	 * the input order.
	 */
	public void samtoBam(File inputSamOrBamFile, File outputSamOrBamFile) {

		 
		final SAMFileReader inputSam = new SAMFileReader(inputSamOrBamFile);
		final SAMFileWriter outputSam = new SAMFileWriterFactory().makeBAMWriter(inputSam.getFileHeader(), true, outputSamOrBamFile);
		for (final SAMRecord samRecord : inputSam) {
			outputSam.addAlignment(samRecord);
		}
		outputSam.close();
		inputSam.close();
	}
	
	/**
	 * Aligns reads with bowtie into a temporary SAM (output + ".tmp"), converts it to BAM at the
	 * given path, and returns bowtie's exit code, or -1 if starting or waiting failed.
	 */
	public int runBowtieforMapped(String fastq_path,String BAMorSAM_output,int trim,String genome_ref)
	{
		// the configured executable is read but the plain "bowtie" command is used
		prop.getProperty("bowtie_exec");
		
		String bowtie_bin="bowtie";
		
		// Creates the output's parent directories: for "res/run1/a.bam" mkdirs builds
		// res/run1/a.bam as a directory and delete removes just that last empty level; a file
		// already at that path is deleted as well.
		File tmp = new File(BAMorSAM_output);
		tmp.mkdirs();
		tmp.delete();
		
		int result=-1;

	
		try {
			/*generating first stage of mapped/unmapped*/
			
			String command = bowtie_bin+" "+genome_ref+ "  -3 "+trim+" -p "+thread_n+" -v 2 -k 100 -m 100 "+
			"-t --best --strata --solexa-quals -q "+fastq_path+" -S "+BAMorSAM_output+".tmp";
			
			System.out.println("running command: "+command);
				
			// Runtime.exec(String) splits the command on whitespace, so no path or reference name
			// may contain spaces; the double space is absorbed by that split.
			Process p = Runtime.getRuntime().exec(command);
			// bowtie warns once per short read: its output is copied to stderr so it never blocks
			new StreamGobbler(p.getErrorStream(), System.err).start();
			new StreamGobbler(p.getInputStream(), System.err).start();
				
		    result = p.waitFor();    
		    
		    File input = new File(BAMorSAM_output+".tmp");
		    // The SAM is converted only when bowtie exits with 0, and the .tmp file is then
		    // removed.
		    if(result==0) samtoBam(input,new File(BAMorSAM_output));
		    // The .tmp SAM is removed whether or not bowtie succeeded.
		    input.delete();
		    
		} catch (IOException e) {
			e.printStackTrace();
 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Runs bowtie writing unaligned reads to umapped_output and alignments as SAM to
	 * umapped_output + "_mapped"; returns the exit code, or -1 if starting or waiting failed.
	 */
	public int runBowtieforUnmapped(String fastq_path,String umapped_output,String genome_ref)
	{
		
		
		// the configured executable is read but the plain "bowtie" command is used
		prop.getProperty("bowtie_exec");
		String bowtie_bin="bowtie";
		
		// Same parent-directory trick as in runBowtieforMapped.
		File tmp = new File(umapped_output);
		tmp.mkdirs();
		tmp.delete();
		
		int result=-1;

	
		try {
			/*generating first stage of mapped/unmapped*/
			System.out.println("running command "+bowtie_bin+" "+genome_ref+ " -p "+thread_n+" -v 2 -k 100 -m 100 "+
					"-t --best --strata --solexa-quals -q "+fastq_path+" --un "+umapped_output+" -S "+umapped_output+"_mapped");
				
			// Runs exactly the command printed above; it too is split on whitespace, so paths must
			// contain no spaces.
			Process p = Runtime.getRuntime().exec(bowtie_bin+" "+genome_ref+ " -p "+thread_n+" -v 2 -k 100 -m 100 "+
					"-t --best --strata --solexa-quals -q "+fastq_path+" --un "+umapped_output+" -S "+umapped_output+"_mapped");
			new StreamGobbler(p.getErrorStream(), System.err).start();
			new StreamGobbler(p.getInputStream(), System.err).start();
				
			   result = p.waitFor();    
			
		} catch (IOException e) {
			e.printStackTrace();
 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result;
	}
	
}

/*
 * Runs a detection pipeline for candidate gene pairs from two paired-read FASTQ mates. main checks
 * the tools and options, tags the reads and aligns each mate with bowtie. It then intersects and
 * merges the alignments, builds, filters and analyzes a candidate list, screens candidates with
 * blast and writes report.txt. Every intermediate lives in working_dir and each stage reads files
 * written by earlier ones, so the call order in main cannot change. Tunable values come from
 * properties.config and are held in prop, which runBowtie, runCore and runBlast read. An optional
 * de-novo mode first builds the annotation with tophat, cufflinks and cuffcompare.
 */
package it.melrotra.bellerophontes;

import com.sun.tools.javac.util.Pair;

import it.melrotra.CandidateAnalyzer.CandidateAnalyzer;
import it.melrotra.CheckBlastResults.CheckBlastResults;
import it.melrotra.CreateList.CreateCandidateList;
import it.melrotra.CreateReport.CreateReportFromBlast;
import it.melrotra.GeneUtils.CreateCandidatesBinary;
import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;
import it.melrotra.NGS.GenomeProvider;
import it.melrotra.ShortHomologousFilter.ShortHomologousFilter;
import it.melrotra.bellerophontes.candidates.Intersection;
import it.melrotra.bellerophontes.createblastspanning.Blast;
import it.melrotra.bellerophontes.createblastspanning.CompareXloc;
import it.melrotra.bellerophontes.data.Candidate;
import it.melrotra.bellerophontes.util.CandidatesParser;
import it.melrotra.bellerophontes.util.ExternalSort;
import it.melrotra.bellerophontes.util.ReferenceBuilder;
import it.melrotra.bellerophontes.util.StreamGobbler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * An instance holds one run's working_dir, annotation, genome path, thread count and loaded
 * properties; the static main builds it only after preprocessing and the optional de-novo build
 * are done.
 */
public class Launcher {

	/**
	 * Copied from gtfi in the constructor; launchIntersection hands it to Intersection.
	 */
	String gtfpath;
	static String sampath;
	private final static String usage = "";
	private Properties prop;
	private GTFInterface gtfi;
	/**
	 * Passed on as the thread count to CreateSamples, CandidateAnalyzer, CreateCandidatesBinary
	 * and every Blast instance.
	 */
	private int parallelism = 1;
	/**
	 * Must end with the separator, because every path is formed by plain concatenation, e.g. "./"
	 * + "resout.txt" gives "./resout.txt".
	 */
	private String working_dir;
	private String genome_path;
	/**
	 * Set directly by main after construction and read only through isDeNovo.
	 */
	private boolean denovo;
	private final static String SEPARATOR = System.getProperty("file.separator");
	/**
	 * Merged BAM of both mates inside working_dir; runCore repeats the same literal, so the two
	 * must stay equal.
	 */
	private final static String mergedsortedbam = "headers_PREFIX.refcoff.sorted.bam";

	public static int threads = 0;
	static Logger logger = Logger.getLogger(Launcher.class);

	/**
	 * Creates the default parameters for Bellerophontes.
	 */
	public Properties createDafaultProperties(){
		// All values are strings; callers parse the numeric ones with Integer.parseInt, so a
		// non-numeric value in properties.config throws NumberFormatException where that key is
		// used.
		Properties default_prop = new Properties();

		default_prop.setProperty("bowtie_exec", "bowtie");
		// Any value other than "no" lets main skip bowtie for a mate whose BAM already exists.
		default_prop.setProperty("skip_bowtie", "yes");
		default_prop.setProperty("intersectBED_exec", "intersectBED");
		default_prop.setProperty("trim_size", "25");
		default_prop.setProperty("min_enco_read", "8");
		default_prop.setProperty("max_gap_distance", "5000");
		default_prop.setProperty("maximum_inner_length", "400");
		default_prop.setProperty("min_word_length_spanning", "28");
		default_prop.setProperty("mate_length", "100");
		return default_prop;
	}
	
	/**
	 * Reads the properties.config file in which the parameters for Bellerophontes are specified.
	 * If the file is not found, a new properties.config with the defaults is created.
	 * @throws IOException
	 */
	public void initProperties() throws IOException{
		// The defaults are chained under the loaded file, so a key missing from the file still
		// resolves through getProperty.
		prop = new Properties(createDafaultProperties());
		try{
			// Opened relative to the process's current directory, not working_dir.
			FileInputStream in = new FileInputStream("properties.config");
			prop.load(in);
			in.close();
		}catch(FileNotFoundException e){
			System.out.println("properties.config not found, generating default one");
			// The plain default set is used and also stored, so the next run finds a file and
			// takes the first branch.
			prop = createDafaultProperties();
			FileOutputStream out = new FileOutputStream("properties.config");
			prop.store(out,"Bellerophontes Config");
			out.close();
		}
	}

	/**
	 * The class constructor
	 * @param working_dir The working directory
	 * @param gtfi The GTFInterface for the gtf file
	 * @param genome_path The genome file in fasta format
	 * @param parallelism The number of threads
	 * @throws IOException
	 */
	public Launcher(String working_dir , GTFInterface gtfi, String genome_path, int parallelism) throws IOException{
		// gtfi is dereferenced at once, so it must not be null.
		this.gtfpath=gtfi.getFilePath();
		this.working_dir = working_dir;
		this.gtfi = gtfi;
		this.genome_path = genome_path;
		this.parallelism =  parallelism;
		// Runs last; an IOException while writing the default file aborts construction.
		initProperties();
	}

	/**
	 * Runs cufflinks on input_bam into cufflinks_out, then cuffcompare of its transcripts.gtf
	 * against annotation_path with the output prefix cufflinks_out/stdout, which yields the
	 * stdout.combined.gtf that main reads. Returns -1 if a process cannot be started, otherwise
	 * cufflinks' exit code when it is non-zero, otherwise cuffcompare's.
	 */
	public static int runCufflinks(String input_bam, String workingdir, int parallelism, String annotation_path){
		String command = "cufflinks -o "+workingdir+SEPARATOR+"cufflinks_out"+" "+ input_bam + " -p " + parallelism;
		System.out.println("Debug: "+command);
		Process p;
		try {
			p = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// The child's stderr is read to the end before waitFor and its stdout is copied to stderr,
		// so a full pipe cannot stall cufflinks while this thread waits on it.
		new StreamGobbler(p.getInputStream(), System.err).start();
		BufferedReader err_stream = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String line = null;
		try {
			while ((line = err_stream.readLine()) != null) {
				// drain the error stream
			}
			System.out.println(command);

		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			p.waitFor();
		} catch (InterruptedException e1) {
			System.err.println("cufflinks aborted");
		}
		// cuffcompare runs only after cufflinks exits with 0.
		if(p.exitValue()!=0)return p.exitValue();


		new File(workingdir+"cufflinks_out").mkdirs();

		// workingdir is joined without a separator here, so it has to end with one.
		command = "cuffcompare "+workingdir+"cufflinks_out"+SEPARATOR+"transcripts.gtf -r "+annotation_path+" -o "+workingdir+"cufflinks_out/stdout";
		System.out.println("Debug: "+command);

		try {
			p = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// Both streams of cuffcompare are drained on separate threads, so waitFor does not stall
		// on a full pipe.
		new StreamGobbler(p.getErrorStream(), System.err).start();
		new StreamGobbler(p.getInputStream(), System.err).start();

		try {
			p.waitFor();
		} catch (InterruptedException e1) {
			System.err.println("cufflinks aborted");
		}
		return p.exitValue();
	}

	/**
	 * Aligns both mates into output + "tophat_out", where main then expects accepted_hits.bam.
	 * Returns -1 if tophat cannot be started, otherwise its exit code; an interrupted wait is only
	 * reported.
	 */
	public static int runTophat(String sample1, String sample2, String output, int parallelism, String genome_path){
		String command = "tophat -r 100000 -o " +output+"tophat_out -p "+parallelism+" "+genome_path+" "+sample1 + " " + sample2;
		Process p;
		try {
			p = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// The gobblers copy the child's output to stderr, so tophat does not block on full pipes.
		new StreamGobbler(p.getErrorStream(), System.err).start();
		new StreamGobbler(p.getInputStream(), System.err).start();

		try {
			p.waitFor();
		} catch (InterruptedException e1) {
			System.err.println("tophat aborted");
		}
		return p.exitValue();
	}

	/**
	 * Intersects the alignments of the two mates and writes the result to output_file_path.
	 * @param bamfile1
	 * @param bamfile2
	 * @param output_file_path
	 * @throws IOException
	 */
	public void launchIntersection(String bamfile1, String bamfile2, String output_file_path) throws IOException{
		// Uses the annotation path captured at construction, which in de-novo mode is the combined
		// GTF from cuffcompare.
		Intersection intersect =new Intersection(gtfpath);
		intersect.writeResout(bamfile1,bamfile2,output_file_path);
	}

	/**
	 * Writes prefix_mapped.bam and prefix_full_unmapped.fq into working_dir/bowtie_run; main and
	 * runBlast later open these by the prefixes "mate1" and "mate2". The unmapped step runs only
	 * when the mapped step returns 0, and the first non-zero code is returned.
	 */
	public int runBowtie(String fastq_path, int trim, int parallelism, String prefix){
		String bowtie_output = working_dir+"bowtie_run"+SEPARATOR;
		File file = new File(bowtie_output);
		// mkdirs also creates working_dir when missing and just returns false when the directory
		// exists, so reruns proceed.
		file.mkdirs();

		CreateSamples samples = new CreateSamples(prop, parallelism);

		int result= samples.runBowtieforMapped(fastq_path,bowtie_output+prefix+"_mapped.bam",trim, genome_path);
		if(result!=0)return result;

		result = samples.runBowtieforUnmapped(fastq_path, bowtie_output+prefix+"_full_unmapped.fq", genome_path);
		return result;

	}

	/**
	 * Each stage is skipped when its output file already exists in working_dir, so a rerun resumes
	 * where the last one stopped. A stage output that exists but is incomplete is still treated as
	 * done; a failed pre-processing or bowtie run removes its output and stops the pipeline.
	 */
	public static void main(String[] args) throws Exception{
		// log4j.properties in the current directory takes precedence over the one under
		// /etc/bellerophontes-config; with neither, log4j stays unconfigured and only a notice is
		// printed.
		File logger_conf = new File("log4j.properties");

		if(!logger_conf .exists()){ 
			logger_conf  = new File("/etc/bellerophontes-config/log4j.properties");
		}
		if(logger_conf .exists()){
			PropertyConfigurator.configure(logger_conf.getAbsolutePath());
		}		
		else System.out.println("Logger configuration file not found!");

		// bowtie, intersectBed and blastall are checked before any option is parsed, so even -h
		// exits when one of them is missing.
		if(!checkProgReq()){
			System.exit(-1);
		}

		Options options = new Options();

		Option dir = new Option( "d", "working-dir", true,"working_dir" );
		Option fast1 = new Option( "f1", "fastq1", true,"First mate file" );
		Option fast2 = new Option( "f2", "fastq2", true,"Second mate file" );
		Option unmapped1 = new Option( "u1", "unmapped1", true,"Unmapped mate file" );
		Option unmapped2 = new Option( "u2", "unmapped2", true, "Unmapped mate file" );

		Option gen = new Option( "g", "genome-file", true,"Genome file" );
		Option ann = new Option( "a", "annotation-file", true, "GTF Annotation file" );
		Option userHelp = new Option( "h", "help", false,"Print this help message" );
		Option paral = new Option("t","thread-level",true,"The number of thread that will be used");
		Option den = new Option("n","de-novo",false,"A new reference will be generated, using the genome coverage computed using the provided samples");
		// The parser rejects a command line without -g, -f1 or -f2 with a ParseException, which
		// the catch below turns into the help text.
		gen.setRequired(true);
		fast1.setRequired(true);
		fast2.setRequired(true);

		CommandLineParser parser = new PosixParser();
		CommandLine cmd= null;

		options.addOption(userHelp);
		options.addOption(paral);
		options.addOption(dir);
		options.addOption(fast1);
		options.addOption(fast2);
		options.addOption(unmapped1);
		options.addOption(unmapped2);
		options.addOption(ann);
		options.addOption(gen);
		options.addOption(den);

		String fastq1=null;
		String fastq2=null;
		String gtffilepath=null;
		String genome_path=null;
		String bam1 = null;
		String bam2 = null;


		try {
			cmd=parser.parse(options,args);
			// -h is signalled through a ParseException with an empty message, so the catch prints
			// only the help.
			if(cmd.hasOption("h"))throw new ParseException("");
			if(!cmd.hasOption("f1")&&!(cmd.hasOption("un1") && cmd.hasOption("b1")))throw new ParseException("You have to specify a valid fasta OR a bam file and an unmapped fastq for mate 1");
			if(!cmd.hasOption("f2")&&!(cmd.hasOption("un2") && cmd.hasOption("b2")))throw new ParseException("You have to specify a valid fasta OR a bam file and an unmapped fastq for mate 2");
			if(cmd.hasOption("f1")&&(cmd.hasOption("un1") || cmd.hasOption("b1")))throw new ParseException("You have to choose only one between -f1 and the -b1 -un1 pair");
			if(cmd.hasOption("f2")&&(cmd.hasOption("un2") || cmd.hasOption("b2")))throw new ParseException("You have to choose only one between -f2 and the -b2 -un2 pair");
			// File checks run after the option-pairing checks, so a missing file is reported only
			// once the option set itself is valid.
			if(cmd.hasOption("f1") && !new File(cmd.getOptionValue("f1")).exists()) throw new ParseException("The first mate fasta: \""+cmd.getOptionValue("f1")+"\" does not exist");					
			if(cmd.hasOption("f2") && !new File(cmd.getOptionValue("f2")).exists()) throw new ParseException("The second mate fasta: \""+cmd.getOptionValue("f2")+"\" does not exist");
			if(cmd.hasOption("g") && !new File(cmd.getOptionValue("g")).exists()) throw new ParseException("Reference file: \""+cmd.getOptionValue("g")+"\" does not exist");
			if(cmd.hasOption("a") && !new File(cmd.getOptionValue("a")).exists()) throw new ParseException("The specified annotation file: \""+cmd.getOptionValue("a")+"\" does not exist");

		}
		catch(Exception e){
			// Any exception thrown in the block, not only ParseException, prints its message and
			// the help and exits with -1.
			if(!e.getMessage().equals(""))
				System.out.println(e.getMessage());
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp( "Bellerophontes", options );
			System.exit(-1);
		}
		// tophat and cufflinks are needed only in de-novo mode, so they are checked only then.
		if(cmd.hasOption("de-novo") && !checkOptReq()){
			System.exit(-1);
		}

		fastq1 = cmd.getOptionValue("f1");
		fastq2 = cmd.getOptionValue("f2");
		bam1 = cmd.getOptionValue("b1");
		bam2=cmd.getOptionValue("b2");
		// working_dir always ends with the separator; all later paths are built by appending file
		// names directly. Without -d it is the current directory.
		String working_dir=cmd.getOptionValue("d", ".") + SEPARATOR;

		new File(working_dir).mkdirs();

		// Defaults to 1; a non-numeric -t throws NumberFormatException out of main.
		int thread_l=Integer.parseInt(cmd.getOptionValue("t","1"));
		genome_path=cmd.getOptionValue("g");
		gtffilepath=cmd.getOptionValue("a");



		// Takes the text after the last dot of each file's name, e.g. "./reads.fq" gives "fq". A
		// name without a dot is taken whole.
		String fastq1_ext = new File(fastq1).getName().replaceAll(".*\\.", "");
		String fastq2_ext = new File(fastq2).getName().replaceAll(".*\\.", "");
		
		// The copies keep the input extension, e.g. reads.fastq becomes
		// working_dir/mate_1_input_sample_preprocessed.fastq.
		String fastq1_new = working_dir+"mate_1_input_sample_preprocessed."+fastq1_ext;
		String fastq2_new = working_dir+"mate_2_input_sample_preprocessed."+fastq2_ext;
		
		if(!new File(fastq1_new).exists()){
			System.out.println("Pre-processing sample mate 1");
			// The shell's exit status is used, which for the cat | awk pipeline is awk's, or -1
			// when the shell could not be run.
			if(preProcessBellerophontesSample(fastq1,fastq1_new)!=0){
				// a partial copy would be taken as done by the next run
				new File(fastq1_new).delete();
				System.err.println("Pre-processing of mate 1 terminated with an error.\nAborting");
				System.exit(-1);
			}
		}
		else System.out.println("file exist "+fastq1_new);
		
		if(!new File(fastq2_new).exists()){
			System.out.println("Pre-processing sample mate 2");
			if(preProcessBellerophontesSample(fastq2,fastq2_new)!=0){
				// a partial copy would be taken as done by the next run
				new File(fastq2_new).delete();
				System.err.println("Pre-processing of mate 2 terminated with an error.\nAborting");
				System.exit(-1);
			}
		}
		else System.out.println("file exist "+fastq2_new);
		
		// Every later step reads the tagged copies, never the user's original files.
		fastq1 = fastq1_new;
		fastq2 = fastq2_new;
		

		if(cmd.hasOption("de-novo")){
			System.out.println("Generating new GTF..");
			// The whole de-novo build is skipped once the combined GTF exists; tophat alone is
			// skipped once accepted_hits.bam exists, so a run that failed in cufflinks resumes
			// there.
			File gtf = new File(working_dir+"cufflinks_out"+SEPARATOR+"stdout.combined.gtf");	
			if(!gtf.exists()){
				File accepted = new File(working_dir+"tophat_out"+SEPARATOR+"accepted_hits.bam");
				if(!accepted.exists()){
					new File(working_dir+"tophat_out").mkdirs();
					int result = runTophat(fastq1, fastq2,working_dir,thread_l,genome_path);
					if(result!=0){
						logger.error("Tophat error, exit code: "+result);
						System.err.println("Tophat terminated with an error: check the logs.\nAborting");
						System.exit(-1);
					}
				}
				new File(working_dir+"cufflinks_out").mkdirs();
				System.out.println("Generated");
				int result = runCufflinks(working_dir+"tophat_out"+SEPARATOR+"accepted_hits.bam",working_dir,thread_l,gtffilepath);
				if(result!=0){
					logger.error("Cufflinks error, exit code: "+result);
					System.err.println("Cufflinks terminated with an error: check the logs.\nAborting");
					System.exit(-1);
				}
			}
			// Set even when nothing was rebuilt, so in de-novo mode the -a file serves only as
			// cuffcompare's reference and the combined GTF is used from here on.
			gtffilepath = working_dir+"cufflinks_out"+SEPARATOR+"stdout.combined.gtf";
		}
		// Without -a and without -n, gtffilepath is passed here as null.
		GTFInterface gtfi = new BiojavaGFF(gtffilepath);
		Launcher l = new Launcher(working_dir, gtfi, genome_path, thread_l);
		l.denovo = cmd.hasOption("de-novo");
		logger.info("Init done: starting flow");

		System.out.println("Running bowtie 1 / 2");
		if(cmd.hasOption("f1")){
			File mate1 = new File(working_dir+"bowtie_run"+SEPARATOR+"mate1_mapped.bam");
			// Skipping needs both an existing BAM and a skip_bowtie value other than "no"; with
			// "no" bowtie runs again for this mate.
			if(mate1.exists() && !l.prop.getProperty("skip_bowtie").equals("no")){
				logger.info("mate1.bam exists, skipping bowtie 1");
			}
			else {
				logger.info("launching bowtie mate1");
				// Trim length comes from trim_size, 25 by default.
				int result = l.runBowtie(fastq1,Integer.parseInt(l.prop.getProperty("trim_size")), l.parallelism,"mate1");
				if(result!=0){
					// without the BAM the next run does not skip this mate
					mate1.delete();
					logger.error("Bowtie error on mate 1, exit code: "+result);
					System.err.println("Bowtie terminated with an error: check the logs.\nAborting");
					System.exit(-1);
				}
			}
		}

		System.out.println("Running bowtie 2 / 2");
		if(cmd.hasOption("f2")){
			File mate2 = new File(working_dir+"bowtie_run"+SEPARATOR+"mate2_mapped.bam");
			if(mate2.exists() && !l.prop.getProperty("skip_bowtie").equals("no")){
				logger.info("mate2.bam exists, skipping bowtie 2");
			}
			else{
				logger.info("launching bowtie mate2");
				int result = l.runBowtie(fastq2,Integer.parseInt(l.prop.getProperty("trim_size")), l.parallelism,"mate2");
				if(result!=0){
					mate2.delete();
					logger.error("Bowtie error on mate 2, exit code: "+result);
					System.err.println("Bowtie terminated with an error: check the logs.\nAborting");
					System.exit(-1);
				}
			}
		}
		System.out.println("Conputing reads coordinates");
		// resout.txt is computed from both mate BAMs and the annotation GTF, and
		// createCandidateList reads it next.
		if(!new File(working_dir+"resout.txt").exists()){
			l.launchIntersection(working_dir+"bowtie_run"+SEPARATOR+"mate1_mapped.bam", working_dir+"bowtie_run"+SEPARATOR+"mate2_mapped.bam",working_dir+"resout.txt");
		}
		File unified_bam = new File(working_dir+mergedsortedbam);
		if(!unified_bam.exists()){
			System.out.println("merging_file "+unified_bam.getAbsolutePath());
			List<File> inputs = new ArrayList<File>(2);
			inputs.add(new File(working_dir+"bowtie_run"+SEPARATOR+"mate1_mapped.bam"));
			inputs.add(new File(working_dir+"bowtie_run"+SEPARATOR+"mate2_mapped.bam"));

			// The merged BAM is not read by the next few steps but by runCore, which passes it to
			// CreateCandidatesBinary and ShortHomologousFilter.
			CreateSamples.merger(inputs, unified_bam);
		}
		else {
			logger.info("file exist "+ unified_bam.getAbsolutePath());
		}
		File candidatelist = new File(working_dir+"candidatelist.txt");
		if(!candidatelist.exists()){
			System.out.println("Creating candidate list");
			// File names are relative; createCandidateList prefixes working_dir and takes the mate
			// separator from read-mate_separator, "/" by default.
			l.createCandidateList("resout.txt", "candidatelist.txt");
		}
		else {
			System.out.println("file exist "+candidatelist.getAbsolutePath());
			logger.info("file exist "+candidatelist.getAbsolutePath());
		}
		/*
		 * Se il file gene_filter_list.txt non esiste il filtro non si fa.
		 * Il formato è gene&gene
		 * oppure
		 * gene|gene in OR
		 */
		String candidateListFile = "candidatelist.txt";
		
		// Looked up in the current directory, not working_dir; unlike the other stages its output
		// has no existence check, so filtering runs on every start while the file is present.
		File gene_filter_list = new File("gene_filter_list.txt");
		if(gene_filter_list.exists()){
			System.out.println("file exist "+gene_filter_list.getAbsolutePath());
			System.out.println("Filtering candidate list");
			l.filterCandidateList("gene_filter_list.txt",working_dir+candidateListFile,working_dir+"candidatelist_filtered.txt");
			//e qui si setta candidateListFile a "candidatelist_filtered.txt"
			candidateListFile = "candidatelist_filtered.txt";
		}
		
		
		// candidateAnalyzer writes both candstatout.txt and candstatout.txt.dat: runCore reads the
		// .dat file and the report reads the .txt file.
		File candstatout = new File(working_dir+"candstatout.txt");
		if(!candstatout.exists()){
			System.out.println("Candidates analysis file: "+candidateListFile);
			l.candidateAnalyzer(candidateListFile, "candstatout.txt");
		}
		else {
			System.out.println("file exist "+candstatout.getAbsolutePath());
			logger.info("file exist "+candstatout.getAbsolutePath());
		}
		// Must follow candidateAnalyzer; it produces FilterHS_final_result.txt, which
		// createBlastReference reads next.
		l.runCore();
		// The genome index is expected next to the FASTA as genome_path + ".fai".
		int formatdb_result=l.createBlastReference("FilterHS_final_result.txt","virtual_reference/blast_reference.fa", gtfi,new GenomeProvider(genome_path, genome_path+".fai"));
		if(formatdb_result!=0){
			logger.error("blast's formatdb error, aborting");
			System.err.println("blast's formatdb error, check the executable.\n ");
			System.exit(-1);
		}
		logger.info("Starting blast-1/2");
		// When spanning.txt exists, both blast runs are skipped. Both mates write to one temporary
		// file, tagged "1" and "2", which is then sorted externally with CompareXloc and merged
		// into spanning.txt.
		File spanning = new File(working_dir+"spanning.txt");
		if(!spanning.exists()){
			BufferedWriter bw = new BufferedWriter(new FileWriter(working_dir+"spanning_tmp.txt")); 
			File mate1 = new File(working_dir+"blast_mate1");
			mate1.mkdirs();
			File mate2 = new File(working_dir+"blast_mate2");
			mate2.mkdirs();
			// Paths are relative to working_dir, which runBlast prepends; both mates are searched
			// against the reference formatted just above.
			l.runBlast("bowtie_run/mate1_full_unmapped.fq", "virtual_reference/blast_reference.fa",bw,"1");
			logger.info("Starting blast-2/2");
			l.runBlast("bowtie_run/mate2_full_unmapped.fq", "virtual_reference/blast_reference.fa",bw,"2");

			bw.flush();
			bw.close();

			List<File> list = ExternalSort.sortInBatch(new File(working_dir+"spanning_tmp.txt"), new CompareXloc(),20,  Charset.defaultCharset());

			logger.info("Done blast-2/2");
			File sortedspanning = new File(working_dir+"spanning.txt");

			ExternalSort.mergeSortedFiles(list, sortedspanning, new CompareXloc());
		}

		// Combines the blast-screened candidates, the sorted spanning hits, the genome, the
		// annotation and both candstatout files.
		CreateReportFromBlast reportfactory = new CreateReportFromBlast(working_dir+"/FilterHS_final_result.txt",working_dir+"spanning.txt",genome_path,gtfi,working_dir+"candstatout_result.txt",working_dir+"candstatout.txt");

		reportfactory.writeReport2(working_dir+"pre_report.txt");

		// pre_report.txt has to be written first, since postProcReport reads it back together with
		// FilterHS_final_result.txt.
		reportfactory.postProcReport(working_dir+"report.txt",working_dir+"pre_report.txt",working_dir+"FilterHS_final_result.txt");
	}


	/**
	 * Reads gene_filter_list twice: the first pass gathers OR genes and the second the AND pairs,
	 * so each pair is checked against every OR gene wherever its line appears in the file. Only
	 * tokens containing "ENSG" are kept. Matching lines of input are appended to output by grep
	 * through /bin/sh, and every exception is printed and swallowed.
	 */
	private void filterCandidateList(String gene_filter_list,String input, String output) {
		
		HashMap<String, String> orMap = new HashMap<String, String>();
		HashMap<Pair<String, String>,String> andMap = new HashMap<Pair<String, String>,String>();		
		FileReader gene_filter_listfileOr;
		try {
			gene_filter_listfileOr = new FileReader(new File(gene_filter_list));
			BufferedReader br = new BufferedReader(gene_filter_listfileOr);
			String line="";
			
			while ((line = br.readLine()) != null){	
				if(line.contains("|")){
					String [] orSplitted = line.split("\\|");
					
					for(int i = 0; i < orSplitted.length ; i++){
						// The map is used as a set; containsKey makes a gene listed on several
						// lines count once.
						if(orSplitted[i].contains("ENSG") && !orMap.containsKey(orSplitted[i])){
							orMap.put(orSplitted[i], orSplitted[i]);							
						}						
					}		
				}
			}
			gene_filter_listfileOr.close();
			br.close();
			
			gene_filter_listfileOr = new FileReader(new File(gene_filter_list));
			br = new BufferedReader(gene_filter_listfileOr);
			line="";
			
			while ((line = br.readLine()) != null){	
				if(line.contains("&")){
					String [] andSplitted = line.split("&");
					// An AND pair is dropped when either gene is an OR gene, e.g. "ENSG1&ENSG2"
					// with ENSG1 on an OR line, since the OR pass already keeps every line naming
					// ENSG1.
					if(!orMap.containsKey(andSplitted[0]) && !orMap.containsKey(andSplitted[1])){
						Pair<String, String> fusion = new Pair<String, String>(andSplitted[0], andSplitted[1]);
						if(andSplitted[0].contains("ENSG") && andSplitted[1].contains("ENSG") && !andMap.containsKey(fusion)){
							andMap.put(fusion, andSplitted[0]+"&"+andSplitted[1]);
						}
					}
				}
			}
			gene_filter_listfileOr.close();
			br.close();
			try {
				
				String geneOrList = new String();
				  
				Iterator it = orMap.entrySet().iterator();
				boolean first = true;
				// Builds one alternation, e.g. keys A and B give "A|B" in HashMap iteration order;
				// removing each entry empties the map as it goes.
				while (it.hasNext()) {
			        Map.Entry pairs = (Map.Entry)it.next();
			        if(first){
			        	geneOrList+=pairs.getKey();
			        	first=false;
			        }
			        else geneOrList+="|"+pairs.getKey();
			        it.remove();
			    }
				
				// first is still true only when orMap was empty, so no grep runs with an empty
				// pattern.
				if(!first){
					// -E makes | an alternation, -w demands whole-word matches and -i ignores
					// case; >> appends, so the OR and AND results collect in one file.
					String commandOr = "cat -- " +shellQuote(input)+ " | grep -E -i -w -e " + shellQuote(geneOrList) + " >> " +shellQuote(output);
					System.out.println("run: " + commandOr);
					String[] cmdOr = {"/bin/sh", "-c", commandOr};
					Process pOr = Runtime.getRuntime().exec(cmdOr);
					// Waiting makes each grep finish before the next one appends to the same
					// output file.
					pOr.waitFor();
				}
									
				Iterator it2 = andMap.entrySet().iterator();
			    while (it2.hasNext()) {
			        Map.Entry pairs = (Map.Entry)it2.next();
			        Pair<String, String> andElement = (Pair<String, String>) pairs.getKey();
			        // Two chained greps keep lines that contain both genes, matched as
			        // case-sensitive substrings without -w.
			        String commandAnd = "cat -- " +shellQuote(input)+ " | grep -e " + shellQuote(andElement.fst) + " |grep -e " +shellQuote(andElement.snd)+ " >> " +shellQuote(output);
					System.out.println("run: " + commandAnd);
					String[] cmdAnd = {"/bin/sh", "-c", commandAnd};
					Process pAnd = Runtime.getRuntime().exec(cmdAnd);
		        	pAnd.waitFor();
			        it2.remove();
			    }
			        
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Returns the shell's exit status, which for this pipeline is awk's, or -1 when exec fails or
	 * the wait is interrupted.
	 */
	private static int preProcessBellerophontesSample(String fastq1, String fastq1_new) {
		int result=-1;
		try {
			String command = "cat -- " +shellQuote(fastq1)+ " | awk -F '' 'BEGIN {count=1; step=1} { "
					+ " if(NR%4==0){count++} if(NR%2==1){ printf $1; printf \"B-\"count; printf\"\\n\";}else{print}}' > "+ shellQuote(fastq1_new);
			String[] cmd = {"/bin/sh", "-c", command};
			Process p = Runtime.getRuntime().exec(cmd);
			result=p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The method performs in a sequence the bowtie aligments and the intersection.
	 * @param fastq1
	 * @param fastq2
	 */
	public void runAll(String fastq1, String fastq2){

		// Bowtie runs here only when skip_bowtie is exactly "false", so the stored default "yes"
		// skips it; the trim is fixed at 50 and exit codes are ignored.
		if(prop.getProperty("skip_bowtie","false").equals("false")){
			runBowtie(fastq1, 50, parallelism,"mate1");
			runBowtie(fastq2, 50, parallelism,"mate2");
		}

		// skip_intersect has no default, so without that key getProperty returns "false" and the
		// intersection runs.
		if(prop.getProperty("skip_intersect","false").equals("false")){
			Intersection intersect =new Intersection(gtfi.getFilePath());
			try {
				logger.info("Running resout");
				intersect.writeResout(working_dir+"bowtie_run"+SEPARATOR+"mate1_mapped.bam", working_dir+"bowtie_run"+SEPARATOR+"mate2_mapped.bam",working_dir+"resout.txt");
				logger.info("Resout runned");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the reference database for blast from the genes of the candidates in filter_hs_file
	 * and formats it with formatdb.
	 * @param filter_hs_file
	 * @param output_reference
	 * @param gtfi
	 * @param genome
	 * @return the exit code of formatdb, -1 if it was interrupted
	 * @throws IOException
	 */

	public int createBlastReference(String filter_hs_file,String output_reference,GTFInterface gtfi, GenomeProvider genome) throws IOException{

		// mkdirs followed by delete creates the parent directories of output_reference and removes
		// only the leaf directory just made, leaving room for the file.
		File preparation = new File (working_dir+output_reference);
		preparation.mkdirs();
		preparation.delete();
		// The TreeSet drops repeated gene ids and sorts them, e.g. candidates (A,B) and (A,C) give
		// {A,B,C}.
		Set<String> input = new TreeSet<String>();
		List<Candidate> cands = CandidatesParser.getCandidatesFromFilterHSResult(working_dir+filter_hs_file);
		for(Candidate candid: cands){
			input.add(candid.getGene_id1());
			input.add(candid.getGene_id2());
		}
		ReferenceBuilder rb = new ReferenceBuilder();
		rb.setGenome(genome);
		rb.setGtfi(gtfi);
		// Removes any reference left by an earlier run before the new one is written.
		new File(working_dir+output_reference).delete();
		
		if(isDeNovo()) rb.writePositiveCuffFastafromXloc(input, working_dir+output_reference);
		rb.writePositiveCuffFastafromXloc(input, working_dir+output_reference);
		
		// -p F tells formatdb the input is nucleotide; the process's output is not read, only its
		// exit status.
		String command = "formatdb -i " +working_dir + output_reference+" -p F -V";
		logger.info("Running "+command);
		int result=-1;
		Process p = Runtime.getRuntime().exec(command);
		try {
			result=p.waitFor();
		} catch (InterruptedException e1) {
			logger.error(command+ " returned an error");
			System.err.println("formatdb aborted");
		}
		return result;
	}

	private boolean isDeNovo() {
		return denovo;
	}

	/**
	 * Wraps s in single quotes and turns each embedded quote into '\'' (close, escaped quote,
	 * reopen), e.g. a'b becomes 'a'\''b', so /bin/sh passes the path as one literal word.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	public void createCandidateList(String resout, String candidatelist){
		// read-mate_separator has no default entry, so "/" applies unless properties.config sets
		// it.
		createCandidateList(resout,candidatelist,prop.getProperty("read-mate_separator","/"));
	}

	public void createCandidateList(String resout, String candidatelist, String separator){


		// Both names are resolved against working_dir here.
		CreateCandidateList cl = new CreateCandidateList(working_dir+resout, separator);
		try {
			cl.writeCandidateList2(new FileWriter(working_dir+candidatelist));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void candidateAnalyzer(String candidatelist, String candstatout){
		try {
			// Every exception is caught and printed, so main goes on to runCore even when these
			// files were not written.
			CandidateAnalyzer cand_analyzer = new CandidateAnalyzer(working_dir+candidatelist,parallelism);
			cand_analyzer.saveCandidateList_CompleteInfo(gtfi, working_dir+candstatout);
			cand_analyzer.saveCandidateList(working_dir+candstatout+".dat",gtfi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only CreateCandidatesBinary is skipped on a rerun; ShortHomologousFilter, the homologous
	 * blast and CheckBlastResults run every time. Data flows from candstatout.txt.dat to
	 * candstatout_result.txt, then to encompassing.fa and tmp_reference.fa, then to
	 * blastout_selected.txt, and ends in FilterHS_final_result.txt.
	 */
	public void runCore() throws NumberFormatException, IOException{
		try {
			System.out.println("Filtering candidates");
			File candstatout_result = new File(working_dir+"candstatout_result.txt");
			if(!candstatout_result.exists()){
				// min_enco_read, max_gap_distance, trim_size and maximum_inner_length are parsed
				// from prop here, so a non-numeric value throws NumberFormatException out of
				// runCore.
				new CreateCandidatesBinary(working_dir+"candstatout.txt.dat", working_dir+"candstatout_result.txt", gtfi, 
						working_dir+"headers_PREFIX.refcoff.sorted.bam", working_dir+"encompassing_region.txt",
						Integer.parseInt(prop.getProperty("min_enco_read")), Integer.parseInt(prop.getProperty("max_gap_distance")), 
						Integer.parseInt(prop.getProperty("trim_size")), Integer.parseInt(prop.getProperty("maximum_inner_length")), 
						working_dir+"transcript.txt", genome_path, working_dir+"filtered_by_exactcandidate_list.txt", this.parallelism);
			}
			else {
				System.out.println("file exist "+candstatout_result.getAbsolutePath());
				logger.info("file exist "+candstatout_result.getAbsolutePath());
			}
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		// blast_target must exist before ShortHomologousFilter writes its two FASTA files into it.
		new File(this.working_dir+"blast_target"+SEPARATOR).mkdirs();

		new ShortHomologousFilter(genome_path, working_dir+"candstatout_result.txt", working_dir+"blast_target"+SEPARATOR+"tmp_reference.fa", working_dir+"headers_PREFIX.refcoff.sorted.bam", working_dir+"blast_target"+SEPARATOR+"encompassing.fa");
		try {
			Blast javablast = new Blast(this.parallelism);
			javablast.launchBlastForHomologous(working_dir+"blast_target"+SEPARATOR+"encompassing.fa", working_dir+"blast_target"+SEPARATOR+"tmp_reference.fa", 10000 , working_dir+"blast_target"+SEPARATOR+"blastout_selected.txt");
			javablast.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		new CheckBlastResults(working_dir+"blast_target"+SEPARATOR+"blastout_selected.txt", working_dir+"candstatout_result.txt", working_dir+SEPARATOR+"FilterHS_final_result.txt" , working_dir+"blast_target"+SEPARATOR+"filtered_by_blast.txt",0.2);

	}

	public void runBlastOnly( String fastq_file, String reference, File output){
		try {
			Blast javablast = new Blast(this.parallelism);
			// fastq_file and reference are relative to working_dir, while output is used exactly
			// as given.
			javablast.launchBlast(working_dir+fastq_file, working_dir+reference, 100000 , output);
			javablast.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes mate_length minus 5, e.g. the default 100 gives 95, and mate tags each hit written to
	 * output. A new Blast is created and closed on each call; output stays open for the caller,
	 * which closes it after both mates.
	 */
	public void runBlast( String fastq_file, String reference,Writer output, String mate){
		try {
			Blast javablast = new Blast(this.parallelism);

			javablast.launchElaborateBlast(working_dir+fastq_file, working_dir+reference, 100000 , output, Integer.parseInt(prop.getProperty("mate_length"))-5,mate,prop.getProperty("min_word_length_spanning"));
			javablast.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a failure to start a program counts as missing; exit statuses are never read and the
	 * started processes are not waited for, while the gobblers copy their output to stderr.
	 */
	public static boolean checkProgReq(){
		try {
			Process p = Runtime.getRuntime().exec("bowtie");
			// any error message?
			StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), System.err);      						
			errorGobbler.start();

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), System.err);
			outputGobbler.start();
		} catch (IOException e) {
			System.out.println("bowtie is not on your system PATH. Bellerophontes will now quit.");
			logger.error("bowtie not installed");
			return false;
		}	
		try {
			Process p = Runtime.getRuntime().exec("intersectBed");
			// any error message?
			StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), System.err);      						
			errorGobbler.start();

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), System.err);
			outputGobbler.start();
		} catch (IOException e) {
			System.out.println("intersectBed is not on your system PATH. Bellerophontes will now quit.");
			logger.error("intersectBed not installed");
			return false;
		}	
		try {
			Process p = Runtime.getRuntime().exec("blastall");
			// any error message?
			StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), System.err);      						
			errorGobbler.start();

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), System.err);
			outputGobbler.start();
		} catch (IOException e) {
			System.out.println("blastall is not on your system PATH. Bellerophontes will now quit.");
			logger.error("blastall not installed");
			return false;
		}
		return true;
	}

	/**
	 * Applies the same start-only test as checkProgReq to the two tools the de-novo build needs.
	 */
	public static boolean checkOptReq(){
		try {
			Process p = Runtime.getRuntime().exec("tophat");
			// any error message?
			StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), System.err);      						
			errorGobbler.start();

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), System.err);
			outputGobbler.start();
		} catch (IOException e) {
			System.out.println("tophat is not on your system PATH. Bellerophontes can not create a de novo transcriptoma");
			logger.error("tophat not installed");
			return false;
		}	
		try {
			Process p = Runtime.getRuntime().exec("cufflinks");
			// any error message?
			StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), System.err);      						
			errorGobbler.start();

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), System.err);
			outputGobbler.start();
		} catch (IOException e) {
			System.out.println("cufflinks is not on your system PATH. Bellerophontes can not create a de novo transcriptoma");
			logger.error("cufflinks not installed");
			return false;
		}	
		return true;

	}



	private int procFdCounter(boolean verbose){
		// The pid is the part of the runtime name before "@", e.g. "1234@host" gives "1234".
		String pid =  ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
		int count = 0;


		try {
			Process p = Runtime.getRuntime().exec("ls /proc/"+pid+"/fd/ |wc -l");
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line = null;
			if(verbose) System.out.println("---------- Start Verbose --------");
			// The result is the number of lines the command printed; with verbose each line is
			// echoed between the two markers.
			while ((line = br.readLine()) != null) {
				count++;
				if(verbose) System.out.println(line);
			}
			p.destroy();
			if(verbose) System.out.println("---------- End Verbose --------");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return count;
	}
}

package it.melrotra.bellerophontes.createblastspanning;

import it.melrotra.bellerophontes.util.ExternalSort;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Groups the alignment rows of one read into segments and pairs segments on different xlocs that
 * meet on the read into spannings.
 */
public class CreateSpanning {
	private static Map<String, BufferedWriter> writers = new HashMap<String, BufferedWriter>();
	private List<Segment> segments;
	private String read_id;

	/**
	 * Constructor that generate a new instance with the given read id
	 * @param read_id the id of the read
	 */
	public CreateSpanning(String read_id) {
		super();
		this.read_id = read_id;
		this.segments = new ArrayList<Segment>();
	}

	/**
	 * Add the specified seg in position matching it to other segments in the list
	 * @param seg to be inserted
	 */
	public void addSegment(Segment seg){
		// A new segment on the same xloc that ends within 1 of an existing segment's start extends
		// that segment to the left. One that starts within 1 of its end extends it to the right.
		// E.g. existing read 50-100 plus new 20-49 gives |50-49|=1, so the existing one becomes
		// 20-100 and takes the new genomic start.
		boolean added = false;
		// The loop does not stop after a merge, so one new segment can extend several existing
		// ones.
		for (Segment s : segments) {
			if (seg.getXloc().equals(s.getXloc()))
				if (Math.abs(s.getStart_read()-seg.getEnd_read())<2){
					s.setStart_read(seg.getStart_read());
					s.setStart_genomic(seg.getStart_genomic());
					added = true;
				}else if (Math.abs(s.getEnd_read()-seg.getStart_read())<2){
					s.setEnd_read(seg.getEnd_read());
					s.setEnd_genomic(seg.getEnd_genomic());
					added = true;
				}
		}
		// A segment is kept on its own only when it merged with nothing.
		if (!added){
			segments.add(seg);
		}
	}

	/**
	 * Returns all the spanning specific to this read
	 * @param read_size the size of a read
	 * @return the set representing the spannings in the read
	 */
	public Set<Spanning> getSpannings(int read_size){
		Set<Spanning> result = new HashSet<Spanning>();
		// A read with no segments, such as the "init" placeholder, yields no spannings.
		if (segments.size()==0){
			return result;
		}
		for (Segment seg1 : segments) {
			for (Segment seg2 : segments) {
				// Skips pairs on the same xloc and pairs whose read spans add up to less than
				// read_size. E.g. read_size 100 with 1-40 and 41-100 gives 40+60=100, so the pair
				// is kept.
				if (seg1.getXloc().equals(seg2.getXloc()) || (seg1.getEnd_read()-seg1.getStart_read()+1)+(seg2.getEnd_read()-seg2.getStart_read()+1) < read_size)
					continue;
				// Every pair is visited in both orders. The reversed visit reaches the else branch
				// and builds an equal Spanning, which the set drops.
				if (Math.abs(seg1.getEnd_read()-seg2.getStart_read()) < 2){
					Spanning s = new Spanning(seg1, seg2, this.read_id);
					result.add(s);
				}else if (Math.abs(seg1.getStart_read()-seg2.getEnd_read()) < 2){
					Spanning s = new Spanning(seg2,seg1, this.read_id);
					result.add(s);
				}
			}
		}
		return result;
	}


	/**
	 * Write all the spanning in the blast input file into the provided writer
	 * @param input blast file
	 * @param writer where the spannings will be written
	 * @param mateLenght the size of the single read
	 * @throws IOException
	 */
	public static void writeSpanning(InputStream input, Writer writer, int mateLenght, String mate) throws IOException{
		// The placeholder has no segments, so the flush at the first id change writes nothing.
		CreateSpanning cp = new CreateSpanning("init");
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		String blast_row;
		String current_id=null;
		String old_id = "";
		while ((blast_row = br.readLine())!= null){
			current_id = blast_row.split("\t",2)[0];

			// All rows of a read must be adjacent. A later run with the same id starts a new group
			// and is paired only within itself.
			if (current_id.equals(old_id)){
				cp.addSegment(new Segment(blast_row));
			}else{
				// Emits the previous read's spannings before starting the new read.
				Collection<Spanning> spannings = cp.getSpannings(mateLenght);
				for (Spanning spanning : spannings) {
					// The mate label is appended as the last column of each line.
					writer.write(spanning.toString()+"\t"+mate+"\n");
				}
				cp = new CreateSpanning(current_id);
				cp.addSegment(new Segment(blast_row));
				old_id = current_id;
			}
		}
		// Emits the last read, since no id change follows it.
		for (Spanning spanning : cp.getSpannings(mateLenght)) {
			writer.write(spanning.toString()+"\t"+mate+"\n");
		}
		// The reader is closed but the writer is only flushed, so the caller still owns it.
		br.close();
		writer.flush();
	}

	/**
	 * Write all the spanning in the blast input file into the provided output stream
	 * @param input blast file
	 * @param output where the spannings will be written
	 * @param mateLenght the size of the single read
	 * @throws IOException
	 */
	public static void writeSpanning(InputStream input, OutputStream output, int mateLenght) throws IOException{
		CreateSpanning cp = new CreateSpanning("init");
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
		String blast_row;
		String current_id=null;
		// With null the first row never equals old_id, so it always starts a new read.
		String old_id = null;
		while ((blast_row = br.readLine())!= null){
			current_id = blast_row.split("\t",2)[0];
			if (current_id.equals(old_id)){
				cp.addSegment(new Segment(blast_row));
			}else{
				Collection<Spanning> spannings = cp.getSpannings(mateLenght);
				for (Spanning spanning : spannings) {
					bw.write(spanning.toString());
					bw.newLine();
				}
				cp = new CreateSpanning(current_id);
				cp.addSegment(new Segment(blast_row));
				old_id = current_id;
			}
		}
		for (Spanning spanning : cp.getSpannings(mateLenght)) {
			bw.write(spanning.toString());
			bw.newLine();
		}
		bw.flush();
		// Closes the caller's output stream as well.
		bw.close();
		br.close();
	}

	/**
	 * Write all the spanning in the gff_read input file into the provided output stream
	 * @param input file produced by gff_reads
	 * @param output where the spannings will be written
	 * @param mateLenght the size of the single read
	 * @throws IOException
	 */
	public static void writeSpanningFromGFFread(InputStream input, OutputStream output, int mateLenght) throws IOException{
		CreateSpanning cp = new CreateSpanning("init");
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
		String blast_row;
		String current_id=null;
		String old_id = null;
		while ((blast_row = br.readLine())!= null){
			// gff_reads rows give the xloc directly in column 1 and the read and genomic
			// coordinates in columns 6-9, with no transcript offset added.
			String[] splitted = blast_row.split("\t");
			current_id = blast_row.split("\t",2)[0];
			if (current_id.equals(old_id)){
				Segment s = new Segment(splitted[1], Integer.parseInt(splitted[6]), Integer.parseInt(splitted[7]), Integer.parseInt(splitted[8]), Integer.parseInt(splitted[9]));
				cp.addSegment(s);
			}else{
				Collection<Spanning> spannings = cp.getSpannings(mateLenght);
				for (Spanning spanning : spannings) {
					bw.write(spanning.toString());
					bw.newLine();
				}
				cp = new CreateSpanning(current_id);
				cp.addSegment(new Segment(splitted[1], Integer.parseInt(splitted[6]), Integer.parseInt(splitted[7]), Integer.parseInt(splitted[8]), Integer.parseInt(splitted[9])));
				old_id = current_id;
			}
		}
		for (Spanning spanning : cp.getSpannings(mateLenght)) {
			bw.write(spanning.toString());
			bw.newLine();
		}
		bw.flush();
		bw.close();
		br.close();
	}

	/**
	 * The name of the input and of the output files will be used
	 * @param input_blast input
	 * @param output_file output
	 * @param mateLenght size of a single read
	 * @throws IOException
	 */
	public static void writeSpanningfile(String input_blast, String output_file, int mateLenght) throws IOException{
		// The streams opened here are closed by writeSpanning.
		writeSpanning(new FileInputStream(input_blast), new FileOutputStream(output_file), mateLenght);
	}

	/**
	 * Read input, output, and read's size from the command line
	 * @param args command line parameters
	 * @throws IOException
	 */

	public static void main(String[] args) throws IOException  {

		Options options = new Options();
		Option input   = new Option("i", "input", true, "The blast file used as input");
		Option output   = new Option("o", "output", true, "The output file");
		Option lenght   = new Option("l", "lenght", true, "mate lenght");
		input.setRequired(true);
		output.setRequired(true);
		lenght.setRequired(true);
		options.addOption(input);
		options.addOption(output);
		options.addOption(lenght);

		CommandLineParser parser = new PosixParser();
		CommandLine cmd = null;

		String input_file_path = null;
		String output_file_path = null;
		int mateLenght = 0;
		try {
			cmd = parser.parse(options, args);
			input_file_path = cmd.getOptionValue("i");
			output_file_path = cmd.getOptionValue("o");
			// A non-numeric length throws NumberFormatException, which is not a ParseException, so
			// it escapes main without printing help.
			mateLenght = Integer.parseInt(cmd.getOptionValue("l"));
		} catch (ParseException e1) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp( "java -jar CreateSpanning.jar", options );
			// Exits so the code below never runs with null paths.
			System.exit(-1);
		}
		writeSpanningfile(input_file_path, output_file_path,mateLenght);
		long presort = System.currentTimeMillis();
		// Sorts the output in chunks with CompareXloc, then merges them into the output path plus
		// "sorted". The unsorted file is left in place.
		List<File> files = ExternalSort.sortInBatch(new File(output_file_path), new CompareXloc());
		ExternalSort.mergeSortedFiles(files, new File(output_file_path+"sorted"), new CompareXloc());
		long postsort = System.currentTimeMillis();
		// Times only the sort, in whole seconds because of integer division.
		System.out.println("time is "+(postsort-presort)/1000);
	}
}

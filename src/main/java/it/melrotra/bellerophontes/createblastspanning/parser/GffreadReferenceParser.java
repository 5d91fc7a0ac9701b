/*
 * Reads tab-separated alignment rows from a stream and turns them into Spanning records for each
 * read. Consecutive rows with the same read id (column 0) form one group, and each row becomes a
 * Segment built from column 1 and the integers in columns 6 to 9. Within a group, two segments are
 * paired when they meet four conditions: their column-1 ids differ, the end of one lies within 1
 * of the start of the other, their lengths add up to more than read_lenght, and the GTFInterface
 * maps them to different gene names. call() reads the stream once, and main runs it on a file with
 * a read length of 74.
 */
package it.melrotra.bellerophontes.createblastspanning.parser;

import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;
import it.melrotra.bellerophontes.createblastspanning.Segment;
import it.melrotra.bellerophontes.createblastspanning.Spanning;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GffreadReferenceParser implements BlastParser, Callable<List<Spanning>>{


	private InputStream input;
	private int read_lenght;
	/**
	 * This field is static, so each new parser replaces the lookup that every instance uses.
	 */
	private static GTFInterface gtfi;
	
	public GffreadReferenceParser(InputStream input, int read_l, GTFInterface gtfi)
	{
		GffreadReferenceParser.gtfi = gtfi;
		read_lenght = read_l;
		this.input = input;
	}
	
	@Override
	public List<Spanning> call() throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		String current_id = null;
		String old_id = "";
		String blast_row;
		List<Spanning> result = new ArrayList <Spanning> ();
		List<Segment> segments = new ArrayList<Segment>();
		while((blast_row = br.readLine()) != null)
		{
			String[] splitted = blast_row.split("\t");
			current_id = splitted[0];
			// rows are grouped by read id; a new id closes the previous group
			Segment s = new Segment(splitted[1],
					Integer.parseInt(splitted[6]),
					Integer.parseInt(splitted[7]),
					Integer.parseInt(splitted[8]),
					Integer.parseInt(splitted[9]));
			if(current_id.equals(old_id)) segments.add(s);
			else
			{
				// On the first row old_id is "" and segments is empty, so this adds nothing; after
				// that it flushes the group that just ended. Rows with the same id that are not
				// next to each other end up in separate groups.
				result.addAll(getSpanning(segments, old_id));
				segments = new ArrayList<Segment>();
				segments.add(s);
				old_id = current_id;
			}
		}
		// Flushes the last group, which the loop never closes; empty input returns an empty list.
		result.addAll(getSpanning(segments, old_id));
		return result;
	}
	private List<Spanning> getSpanning(List<Segment> input, String read_id)
	{
		List<Spanning> result = new ArrayList<Spanning>();
		// Every ordered pair is tested. For example, end_read 40 and start_read 41 differ by 1,
		// which passes; with read_lenght 74, lengths 40 and 35 sum to 75, which is above 74.
		for(Segment s1: input)
			for(Segment s2: input)
				if( !s1.getXloc().equals(s2.getXloc())
						&& Math.abs(s1.getEnd_read() - s2.getStart_read()) < 2
						&& s1.getLenght() + s2.getLenght() > read_lenght)
				{
					String genename1 = gtfi.getGeneNamebyTranscript(s1.getXloc());	
					String genename2 = gtfi.getGeneNamebyTranscript(s2.getXloc());	
					// Pairs whose ids resolve to the same gene name are dropped.
					if(!genename1.equals(genename2))
						result.add(new Spanning(s1, s2, read_id));
				}

		return result;
	}
	public static void main (String[] args) throws Exception
	{
		ArrayList<String> indexes =new ArrayList<String>();
		indexes.add("gene_id");
		indexes.add("transcript_id");
		GTFInterface gtfi= new BiojavaGFF(args[1], indexes);
		GffreadReferenceParser gf = new GffreadReferenceParser(new FileInputStream(args[0]), 74, gtfi);
		List<Spanning> result = gf.call();
		for(Spanning s: result)
		{
			System.out.println(s.toString());
		}
	}
}

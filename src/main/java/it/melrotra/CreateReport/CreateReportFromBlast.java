/*
 * Builds gene-fusion reports from tab-separated FilterHS encompassing-region lines and BLAST
 * spanning-read results, reading sequence from an indexed genome FASTA. writeReport copies raw
 * spanning lines that agree with both encompassing regions of a gene pair. writeReport2 asks the
 * fusion factory for fusions in both gene orders and writes those that are supported and
 * overlapping, each followed by their bases. postProcReport joins a report with a FilterHS file
 * and merges rows that share breakpoints. It then decides which side keeps its promoter and writes
 * one header line and one sequence line per fusion. The constructor must run first, because it
 * opens the genome and stores the paths and factory that the report methods use.
 */
package it.melrotra.CreateReport;

import com.sun.tools.javac.util.Pair;

import it.melrotra.NGS.GTFInterface;
import it.melrotra.NGS.GenomeProvider;
import it.melrotra.data.AbstractFusionFactory;
import it.melrotra.data.Fusion;
import it.melrotra.data.FusionFactoryBlast;
import it.melrotra.data.encompassing.EncompassingElement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.picard.util.Interval;

public class CreateReportFromBlast {
	/**
	 * Opened once in the constructor; writeReport2 and plotFusion read bases from it.
	 */
	private GenomeProvider genome;
	/**
	 * FilterHS path read by writeReport and writeReport2; postProcReport takes its own FilterHS
	 * path as an argument.
	 */
	private String filter_hs;
	private String candstatout_result;
	private String candstatout;
	/**
	 * In writeReport, the directory holding one spanning file per gene id; in writeReport2, it is
	 * passed to the fusion factory.
	 */
	private String blast_spanning_path;
	/**
	 * Built by the constructor around the GTFInterface it is given; writeReport2 gets its Fusion
	 * candidates from it.
	 */
	AbstractFusionFactory fusion_report;
	
	/**
	 * Orders map keys by their Integer values in base, so a TreeMap built with it iterates
	 * positions in ascending order. The values are read from base at insertion time, so base must
	 * already hold every key before that key is put into the TreeMap.
	 */
	class ValueComparator implements Comparator<String> {

	    Map<String, Integer> base;
	    public ValueComparator(Map<String, Integer> base) {
	        this.base = base;
	    }

	    // Note: this comparator imposes orderings that are inconsistent with equals.    
	    public int compare(String a, String b) {
	        // Equal values return -1, so tied keys are both kept instead of merged. Because 0 is
	        // never returned, TreeMap get and containsKey never find a key, and such maps are only
	        // iterated or copied out.
	        if (base.get(a) <= base.get(b)) {
	            return -1;
	        } else {
	            return 1;
	        } // returning 0 would merge keys
	    }
	}
	
	/**
	 * Runs postProcReport on fixed paths, with no GTFInterface given to the constructor;
	 * IOExceptions are printed and not rethrown.
	 */
	public static void main( String[] args)
	{
		try {
			
			CreateReportFromBlast crfb = new CreateReportFromBlast("out_new2/FilterHS_final_result.txt","out_new2/spanning.txt","/media/sf_AdR_PhD/workspaces/bellerophontes/ToolChain/hg19/hg19.fa",null,"out_new2/candstatout_result.txt","out_new2/candstatout.txt");
			String wd="/media/sf_AdR_PhD/workspaces/bellerophontes/ToolChain/sample_out/";
			crfb.postProcReport(wd+"new_report.txt", wd+"report.txt", wd+"FilterHS_final_result.txt");
		} catch (IOException e) {
			System.out.println("pippo2");
			e.printStackTrace();
		}
	 	
	}
	
	/**
	 * Joins blast_spanning_path and a gene id into the name of that gene's spanning file.
	 */
	private static final java.lang.String SEPARATOR = System.getProperty("file.separator");
	
	/**
	 * Opens the genome and stores the paths. An unreadable genome becomes an
	 * IllegalArgumentException, so no half-built instance escapes.
	 */
	public CreateReportFromBlast (String filter_hs_path, String blast_spanning_path, String genomepath, GTFInterface gtfi, String candstatout_result, String candstatout)
	{
		
		try {
			// The index is expected next to the FASTA as genomepath + ".fai". A FASTA or index
			// that cannot be opened stops the report here.
			genome = new GenomeProvider(genomepath, genomepath +".fai");
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("Cannot open genome " + genomepath, e);
		}
		
		this.filter_hs = filter_hs_path;
		this.candstatout_result = candstatout_result;
		this.candstatout = candstatout;
		this.blast_spanning_path = blast_spanning_path;
		fusion_report = new FusionFactoryBlast(gtfi);
	}
	
	
	/**
	 * For each FilterHS gene pair, opens the first gene's spanning file and keeps the lines naming
	 * the second gene whose two spans overlap the two encompassing regions. The kept lines are
	 * written only when there are more than five.
	 */
	public void writeReport(String outputfile) throws IOException
	{
		try (FileReader fr_encompassingregions = new FileReader(new File(filter_hs));
				BufferedReader encompassing_reader = new BufferedReader(fr_encompassingregions);
				BufferedWriter output_writer = new BufferedWriter (new FileWriter (new File(outputfile))))
		{
			String line = null;
			String spanning_line = null;
			System.out.println ("Generating report");
			int counter=0;
		
			while ((line = encompassing_reader.readLine())!= null)
			{
			
				// Lines that begin with a tab are skipped; only pair lines are parsed.
				if (!line.matches("^\t.*"))
				{
						// Columns 1 and 7 are the two gene ids, 4-5 and 10-11 are the two
						// encompassing ranges.
						String [] splitted = line.split("\t");
						String xlox1 = splitted[1];
						String xloc2 = splitted[7];
						int encostart1 = Integer.parseInt(splitted[4]);
						int encoend1 = Integer.parseInt(splitted[5]);
						int encostart2 = Integer.parseInt(splitted[10]);
						int encoend2 = Integer.parseInt(splitted[11]);
					
						File spannings  = new File (blast_spanning_path + SEPARATOR + xlox1 );
						// A pair with no spanning file for its first gene contributes nothing.
						if ( !spannings.exists())
						{	

							continue;
						}
					
						BufferedReader spanning_reader = new BufferedReader (new FileReader (spannings));
						List <String> spanning = new ArrayList<String>();
						while ((spanning_line = spanning_reader.readLine())!= null)
						{
				
							if (!spanning_line.matches("^\t.*"))
							{
								String [] spanning_splitted = spanning_line.split("\t");
								// Column 2 of a spanning line is the partner gene; only the pair's
								// second gene is matched, not the reverse order.
								if (spanning_splitted[2].equals(xloc2))
								{
									int spanningstart1 = Integer.parseInt(spanning_splitted[3]);
									int spanningend1 = Integer.parseInt(spanning_splitted[4]);
									// Strict overlap test. Encompassing 100-300 against span
									// 200-400 passes (100<400 and 300>200), but 100-200 against
									// 200-300 fails, because 200>200 is false.
									if (encostart1 < spanningend1 && encoend1 > spanningstart1)
									{
										int spanningstart2 = Integer.parseInt(spanning_splitted[5]);
										int spanningend2 =  Integer.parseInt(spanning_splitted[6]);
										if (encostart2 < spanningend2 && encoend2 > spanningstart2)
										{
											spanning.add(spanning_line);
										}
									}
								}
							}
						}
						spanning_reader.close();
					
						// Needs at least six supporting lines; five or fewer are dropped.
						if (spanning.size()>5)
						{
							for (String spa : spanning)
							{
								output_writer.write(spa);
								output_writer.newLine();
							}
						}
						spanning = new ArrayList<String>();
			
				
				}
			
			
			}
			output_writer.flush();
		}
	
	}
	
	/**
	 * Writes a pre-report with one entry per fusion that has at least five reads and overlaps the
	 * pair's encompassing regions. Each entry is the fusion text plus column 12, and then a line
	 * of the two spanning regions' bases joined by "|".
	 */
	public void writeReport2(String outputfile) throws IOException
	{
		try (FileReader fr_encompassingregions = new FileReader(new File(filter_hs));
				BufferedReader encompassing_reader = new BufferedReader(fr_encompassingregions);
				BufferedWriter output_writer = new BufferedWriter (new FileWriter (new File(outputfile))))
		{
			String line = null;
			String spanning_line = null;
			System.out.println ("Generating pre-report");
			int counter=0;
		
			while ((line = encompassing_reader.readLine())!= null)
			{
			
				if (!line.matches("^\t.*"))
				{
				
						String [] splitted = line.split("\t");
						String xloc1 = splitted[1];
						String xloc2 = splitted[7];
						int encostart1 = Integer.parseInt(splitted[4]);
						int encoend1 = Integer.parseInt(splitted[5]);
						int encostart2 = Integer.parseInt(splitted[10]);
						int encoend2 = Integer.parseInt(splitted[11]);
						// Both gene orders are queried, because the factory may return the fusion
						// under either order.
						Collection <Fusion> fusions1 = fusion_report.getFusionUncached(xloc1, xloc2, blast_spanning_path);
						Collection <Fusion> fusions2 = fusion_report.getFusionUncached(xloc2, xloc1, blast_spanning_path);
					
						if ( fusions1.size()==0 && fusions2.size()==0)
						{	
							continue;
						}
					
						for (Fusion candidate_fusion : fusions1)
						{	
							// Fewer than five reads skips the fusion, so exactly five is kept;
							// writeReport's threshold is more than five.
							if (candidate_fusion.getReadNumber() < 5)
								continue;
						
							if (this.isOverlapping(candidate_fusion, encostart1, encoend1, encostart2, encoend2))
							{
								output_writer.append(candidate_fusion.toString());
								output_writer.append("\t encompassing " + splitted[12] );
								// Only "+" gives true; any other strand text fetches the bases
								// with the false flag.
								boolean strand1 = candidate_fusion.getStrandSpanning1().equals("+")?true:false;
								boolean strand2 = candidate_fusion.getStrandSpanning2().equals("+")?true:false;
								output_writer.newLine();
							
								// Bases of spanning region 1 on ref 1, "|", then bases of spanning
								// region 2 on ref 2, each with its own strand flag.
								output_writer.append(genome.getBases(candidate_fusion.getRef1(), candidate_fusion.getSpanning_region1().getStart(), candidate_fusion.getSpanning_region1().getEnd(), strand1) + "|" 
								  + genome.getBases(candidate_fusion.getRef2(), candidate_fusion.getSpanning_region2().getStart(), candidate_fusion.getSpanning_region2().getEnd (), strand2));
								output_writer.newLine();						
							}

						}
						// Same handling as above, for fusions found with the genes in reverse
						// order.
						for (Fusion candidate_fusion : fusions2)
						{
							if (candidate_fusion.getReadNumber() < 5)
								continue;
						
							if (this.isOverlapping(candidate_fusion, encostart1, encoend1, encostart2, encoend2))
							{
								output_writer.append(candidate_fusion.toString());
								output_writer.append("\t encompassing " + splitted[12] );
								boolean strand1 = candidate_fusion.getStrandSpanning1().equals("+")?true:false;
								boolean strand2 = candidate_fusion.getStrandSpanning2().equals("+")?true:false;
								output_writer.newLine();
							
								output_writer.append(genome.getBases(candidate_fusion.getRef1(), candidate_fusion.getSpanning_region1().getStart(), candidate_fusion.getSpanning_region1().getEnd(), strand1) + "|" 
								  + genome.getBases(candidate_fusion.getRef2(), candidate_fusion.getSpanning_region2().getStart(), candidate_fusion.getSpanning_region2().getEnd (), strand2));
								output_writer.newLine();						
							}
						
						}
					
		
				
				}
			
			
			}
			output_writer.flush();
		}
	
	}
	
	/* final report */
	String G1START="G1START";
	/**
	 * These keys, with G1START, name the positions kept per side. plotFusion looks up "BP1",
	 * "TAILBP1", "BP2" and "TAILBP2" as literals, so these values must stay equal to those
	 * strings.
	 */
	String G1END="G1END";
	String BP1="BP1";
	String TAILBP1="TAILBP1";
	
	String G2START="G2START";
	String G2END="G2END";
	String BP2="BP2";
	String TAILBP2="TAILBP2";
	
	
	/**
	 * Two passes. The first maps each FilterHS gene id to its coordinates. The second reads report
	 * rows, merges rows that share a breakpoint signature, and records promoter state and sorted
	 * positions per fusion. A last loop writes each fusion through plotFusion.
	 */
	public void postProcReport(String outputfile, String report,String filterHS) throws IOException
	{
		FileReader fr_report = new FileReader(new File(report));
		FileReader fr_filterHS = new FileReader(new File(filterHS));
		
		BufferedReader report_reader = new BufferedReader(fr_report);
		BufferedReader filterHS_reader = new BufferedReader(fr_filterHS);
		BufferedWriter output_writer = new BufferedWriter (new FileWriter (new File(outputfile)));
		String line = null;
		String spanning_line = null;
		System.out.println ("Generating final report");
		
		/* new context */
		HashMap <String, GeneEncompassingData> encoGeneCollection = new HashMap<String, GeneEncompassingData>();
		// Lines starting with a tab are skipped; every other line must have at least 12
		// tab-separated columns.
		while ((line = filterHS_reader.readLine())!= null)
		{
			if (!line.matches("^\t.*"))
			{
				String [] splitted = line.split("\t");
				GeneEncompassingData ged1 = null;
				GeneEncompassingData ged2 = null;
				// Column 3, and column 9 for the second gene, is the strand. For "-" the end column
				// is passed as start, so with ascending columns a minus-strand gene has start above
				// end, and hasPromotore reads that as strand "-"; any other strand (such as ".")
				// keeps the columns in order, as "+" does.
				if (splitted[3].equals("-"))
					ged1 = new GeneEncompassingData(splitted[0], splitted[1], splitted[2], splitted[3], splitted[5], splitted[4]);
				else
					ged1 = new GeneEncompassingData(splitted[0], splitted[1], splitted[2], splitted[3], splitted[4], splitted[5]);
				
				if (splitted[9].equals("-"))
					ged2 = new GeneEncompassingData(splitted[6], splitted[7], splitted[8], splitted[9], splitted[11], splitted[10]);
				else
					ged2 = new GeneEncompassingData(splitted[6], splitted[7], splitted[8], splitted[9], splitted[10], splitted[11]);
				// Keyed by gene id, so a gene seen on several FilterHS lines keeps the coordinates
				// from its last line.
				encoGeneCollection.put(splitted[1], ged1);
				encoGeneCollection.put(splitted[7], ged2);	
			}
		}
		
		HashMap <String, HashMap> bigContainer = new HashMap<String, HashMap>();
		HashMap <String, Object> fusionMap = null;
		HashMap <String, Integer> split1Map = new HashMap<String, Integer>();
		HashMap <String, Integer> split2Map = new HashMap<String, Integer>();
		
	ValueComparator bvc1 =  new ValueComparator(split1Map);
	ValueComparator bvc2 =  new ValueComparator(split2Map);
		
		int count=0;
		// Report columns used: 0/3 gene names, 1/4 gene ids, 6/9 chromosomes, 7/8 tail and
		// breakpoint of gene 1, 10/11 of gene 2, and 12/13 the "label: count" fields. A gene id
		// missing from encoGeneCollection throws a NullPointerException.
		while ((line = report_reader.readLine())!= null)
		{
			// Rows without a tab are skipped.
			if (line.contains("\t"))
			{
				String [] splitted = line.split("\t");
				String geneName1 = splitted[0];
				String geneName2 = splitted[3];
				String geneId1 = splitted[1];
				String geneId2 = splitted[4];
				String chr1 = splitted[6];
				String chr2 = splitted[9];
				// Signature "geneStart|breakpoint|geneEnd". For example, gene 100-900 with
				// breakpoint 400 gives "100|400|900".
				String split1Sign = String.valueOf(encoGeneCollection.get(geneId1).getStart()) + "|" +  splitted[8] + "|" + encoGeneCollection.get(geneId1).getEnd();
				String split2Sign = String.valueOf(encoGeneCollection.get(geneId2).getStart()) + "|" +  splitted[11] + "|" +encoGeneCollection.get(splitted[4]).getEnd();
				String fusionSign = split1Sign + "-" + split2Sign;
				// With a second side "2000|2500|3000", the two keys are
				// "100|400|900-2000|2500|3000" and "2000|2500|3000-100|400|900", so a pair matches
				// in either order.
				String fusionSignRev = split2Sign + "-" + split1Sign;
				
				// The two maps are reused for every row and are the bases of bvc1 and bvc2, so
				// they are emptied and refilled before the new sorted maps are built.
				split1Map.clear();
				split2Map.clear();
				
				split1Map.put(G1START, encoGeneCollection.get(geneId1).getStart());
				split1Map.put(G1END, encoGeneCollection.get(geneId1).getEnd());
				split1Map.put(BP1, Integer.parseInt(splitted[8]));
				split1Map.put(TAILBP1, Integer.parseInt(splitted[7]));
				split2Map.put(G2START, encoGeneCollection.get(geneId2).getStart());
				split2Map.put(G2END, encoGeneCollection.get(geneId2).getEnd());
				split2Map.put(BP2, Integer.parseInt(splitted[11]));
				split2Map.put(TAILBP2, Integer.parseInt(splitted[10]));
						
				
		        // TreeMap is a map sorted by its keys. 
		        // The comparator is used to sort the TreeMap by keys. 
		        TreeMap<String, Integer> split1MapSorted = new TreeMap<String, Integer>(bvc1);
		        TreeMap<String, Integer> split2MapSorted = new TreeMap<String, Integer>(bvc2);
		        // The base maps are filled before putAll, so the comparators find every value they
		        // compare.
		        split1MapSorted.putAll(split1Map);
		        split2MapSorted.putAll(split2Map);
		        
		        // Gives true when that side's tail-to-breakpoint direction follows its gene's
		        // strand; see hasPromotore.
		        boolean hasPromotore1 = hasPromotore(split1MapSorted);
				boolean hasPromotore2 = hasPromotore(split2MapSorted);
				
				// A row is merged only when exactly one side has the promoter and its signature,
				// in either order, is already stored. Rows with both or neither side are never
				// merged.
				if (logicalXOR(hasPromotore1, hasPromotore2) && ( bigContainer.containsKey(fusionSign) || bigContainer.containsKey(fusionSignRev) ))
				{	
					// The forward key is preferred when both keys are stored.
					String fusionSignGet = null;
					if ( bigContainer.containsKey(fusionSign))
						fusionSignGet = fusionSign;
					else if (bigContainer.containsKey(fusionSignRev))
						fusionSignGet = fusionSignRev;
					
					HashMap fusionMap1 = bigContainer.get(fusionSignGet);
					String spanningOld = (String) fusionMap1.get("SPANNING");
					// Columns 12 and 13 hold "label: count". The spanning counts after the colon
					// are summed: "spanning: 4" added to a stored "3" stores "7". Both rows carry
					// the encompassing count of the same FilterHS line, so it is not summed. Counts
					// are kept as strings.
					int spanningNew = Integer.parseInt(spanningOld) + Integer.parseInt(splitted[12].split(":")[1].trim());
					String encompassingOld = (String) fusionMap1.get("ENCOMPASSING");
					int encompassingNew = Math.max(Integer.parseInt(encompassingOld), Integer.parseInt(splitted[13].split(":")[1].trim()));
					fusionMap1.put("SPANNING", spanningNew + "");
					fusionMap1.put("ENCOMPASSING", encompassingNew + "");
					
				}
				else
				{				
					// Counts are stored as the trimmed text after the colon in columns 12 and 13;
					// the other values come from this row and encoGeneCollection.
					fusionMap = new HashMap<String, Object>();
					fusionMap.put("SPANNING", splitted[12].split(":")[1].trim());
					fusionMap.put("ENCOMPASSING", splitted[13].split(":")[1].trim());
					fusionMap.put("STRAND1", encoGeneCollection.get(geneId1).getStrand());
					fusionMap.put("STRAND2", encoGeneCollection.get(geneId2).getStrand());
					fusionMap.put("GENEID1", geneId1);
					fusionMap.put("GENEID2", geneId2);
					fusionMap.put("GENENAME1", geneName1);
					fusionMap.put("GENENAME2", geneName2);
					fusionMap.put("CHR1", chr1);
					fusionMap.put("CHR2", chr2);
					
					
					// Exactly one branch applies: "1" or "2" names the promoter side, "1/2" is
					// both, "!1!2" is neither.
					if (hasPromotore1 && !hasPromotore2)
					{
						fusionMap.put("PROMOTORE", "1");
					}
					else if( !hasPromotore1 && hasPromotore2)
					{
						fusionMap.put("PROMOTORE", "2");
					}
					else if( hasPromotore1 && hasPromotore2)
					{
						fusionMap.put("PROMOTORE", "1/2");
					}
					else if( !hasPromotore1 && !hasPromotore2)
					{
						fusionMap.put("PROMOTORE", "!1!2");
					}
					
					
					// Keeps the two position-sorted maps for the writing loop; later merged rows
					// only change the counts.
					Pair<TreeMap,TreeMap> pair = new Pair<TreeMap,TreeMap>(split1MapSorted,split2MapSorted);
					fusionMap.put("PAIR",pair );
					
					
					
					// Always stored under the forward key, so a new row replaces an earlier entry
					// with the same signature.
					bigContainer.put(fusionSign, fusionMap);
				
				}
			}
		
		}
		// closing 1
				report_reader.close();
				// Both inputs are fully read here; the rest works only on bigContainer.
				filterHS_reader.close();
				
		// iterating bigmap
		Iterator itBigContainer = bigContainer.entrySet().iterator();
		// HashMap iteration order, so fusions are written in no fixed order.
		while (itBigContainer.hasNext()) {
			Map.Entry fusion = (Map.Entry) itBigContainer.next();
			String GENEID1 = null;
			String GENEID2 = null;
			String GENENAME1 = null;
			String GENENAME2 = null;
			String CHR1 = null;
			String CHR2 = null;
			String STRAND1 = null;
			String STRAND2 = null;
			String SPANNING = null;
			String ENCOMPASSING = null;
			String PROMOTORE = null;
			Pair <TreeMap,TreeMap> splitPair = null;
			Iterator itFusionMap = ((HashMap) fusion.getValue()).entrySet().iterator();
			
			// Copies each stored value into its local by key; an entry without "PAIR" leaves
			// splitPair null and fails below.
			while (itFusionMap.hasNext()) {
				Map.Entry fusionDetail = (Map.Entry) itFusionMap.next();
				if (((String)fusionDetail.getKey()).equals("GENEID1"))
				{
					GENEID1 =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("GENEID2"))
				{
					GENEID2 =  (String)fusionDetail.getValue();
				}	
				else if (((String)fusionDetail.getKey()).equals("GENENAME1"))
				{
					GENENAME1 =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("GENENAME2"))
				{
					GENENAME2 =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("CHR1"))
				{
					CHR1 =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("CHR2"))
				{
					CHR2 =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("STRAND1"))
				{
					STRAND1 =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("STRAND2"))
				{
					STRAND2 =  (String)fusionDetail.getValue();
				}	
				else if (((String)fusionDetail.getKey()).equals("SPANNING"))
				{
					SPANNING =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("ENCOMPASSING"))
				{
					ENCOMPASSING =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("PROMOTORE"))
				{
					PROMOTORE =  (String)fusionDetail.getValue();
				}
				else if (((String)fusionDetail.getKey()).equals("PAIR"))
				{
					splitPair =  (Pair<TreeMap, TreeMap>) fusionDetail.getValue();
				}
				
				// Each detail map is emptied as it is read, and each fusion is removed after it is
				// written, so bigContainer is empty at the end.
				itFusionMap.remove(); // avoids a ConcurrentModificationException
				
			}
				
    		TreeMap split1 = splitPair.fst;
    		TreeMap split2 = splitPair.snd;
					
			// Recomputed from the stored sorted maps with fresh comparators, since the stored
			// maps' comparators read split1Map and split2Map, which hold only the last row.
			boolean hasPromotoreSplit1 = hasPromotore(split1);
			boolean hasPromotoreSplit2 = hasPromotore(split2);
			if (hasPromotoreSplit1 && !hasPromotoreSplit2)
			{ // A 3p - 5p B
				plotFusion(output_writer, GENEID1, GENEID2, GENENAME1, GENENAME2, CHR1, CHR2, STRAND1, STRAND2, SPANNING, ENCOMPASSING, split1, split2);
			}	
			else if (!hasPromotoreSplit1 && hasPromotoreSplit2)
			{ // A 5p - 3p B -> B 3p - 5p A
				// Only side 2 has the promoter, so every argument pair is swapped and the promoter
				// side is written first.
				plotFusion(output_writer, GENEID2, GENEID1, GENENAME2, GENENAME1, CHR2, CHR1, STRAND2, STRAND1, SPANNING, ENCOMPASSING, split2, split1);
			}
			else
			{
				// Both or neither side has the promoter: the report's order is kept.
				plotFusion(output_writer, GENEID1, GENEID2, GENENAME1, GENENAME2, CHR1, CHR2, STRAND1, STRAND2, SPANNING, ENCOMPASSING, split1, split2);

			}
				itBigContainer.remove(); // avoids a ConcurrentModificationException
			
			
		}
		
		// The writer is closed only after every fusion is written.
		output_writer.flush();
		output_writer.close();
	}
	
	
	/**
	 * True when exactly one argument is true: (true,false) gives true, and (true,true) or
	 * (false,false) gives false.
	 */
	public boolean logicalXOR(boolean x, boolean y){
		return ( ( ( !x && !y) || ( x && y ) ) ? false: true);
	}
	
	
	/**
	 * Writes one tab-separated header line and one sequence line, "first side bases|second side
	 * bases". The first side runs up to its breakpoint and the second runs away from its
	 * breakpoint.
	 */
	private void plotFusion(BufferedWriter output_writer, String geneId1, String geneId2, String geneName1, String geneName2, String chr1, String chr2, String strand1, String strand2, String spanning, String encompassing, TreeMap split1, TreeMap split2) throws IOException {
		
		// Copied into HashMaps because key lookups on the value-ordered TreeMaps never match.
		HashMap <String, Integer> split1Copy = new HashMap<String, Integer>();
		split1Copy.putAll(split1);
		HashMap <String, Integer> split2Copy = new HashMap<String, Integer>();
		split2Copy.putAll(split2);
		
		
		
		// BP1 in the first map means the sides were not swapped. Otherwise the first map holds
		// gene 2's keys, and the next branch reads them by their "2" names.
		if (split1Copy.containsKey("BP1"))
		{
			Integer tailbp1 = split1Copy.get("TAILBP1");
			Integer bp1 = split1Copy.get("BP1");
			Integer bp2 = split2Copy.get("BP2");
			Integer tailbp2 = split2Copy.get("TAILBP2");
			
			output_writer.append(geneName1 + "\t" + geneId1 + "\t" + strand1 + "\t" + chr1 + "\t" + geneName2 + "\t" + geneId2 + "\t" + strand2 + "\t" + chr2 + "\t" + tailbp1 + "\t" + bp1 + "\t" + "|" + "\t" + bp2 + "\t" + tailbp2 + "\t spanning: " + spanning + "\t encompassing: " + encompassing + "\n");
			
			// Tail below breakpoint reads forward: tail 2000, bp 3000 gives getBases(chr1, 2000,
			// 3000, true). Tail 3000, bp 2000 gives getBases(chr1, 2000, 3000, false). Equal
			// positions take the second call.
			if (tailbp1 < bp1)
				output_writer.append(genome.getBases(chr1, tailbp1, bp1, true));
			if (tailbp1 >= bp1)
				output_writer.append(genome.getBases(chr1, bp1, tailbp1, false));
			
			output_writer.append("|");
			// On the partner, a tail after the breakpoint reads forward from the breakpoint. bp
			// 2500, tail 2400 gives getBases(chr2, 2400, 2500, false).
			if (tailbp2 > bp2)
				output_writer.append(genome.getBases(chr2, bp2, tailbp2, true));
			if (bp2 >= tailbp2)
				output_writer.append(genome.getBases(chr2, tailbp2, bp2, false));

		}
		else if (split1Copy.containsKey("BP2"))
		{
			
			// Swapped case: the first map holds the "2" keys and the second holds the "1" keys.
			// The same direction rules follow.
			Integer tailbp1 = split1Copy.get("TAILBP2");
			Integer bp1 = split1Copy.get("BP2");
			Integer bp2 = split2Copy.get("BP1");
			Integer tailbp2 = split2Copy.get("TAILBP1");
			
			output_writer.append(geneName1 + "\t" + geneId1 + "\t" + strand1 + "\t" + chr1 + "\t" + geneName2 + "\t" + geneId2 + "\t" + strand2 + "\t" + chr2 + "\t" + tailbp1 + "\t" + bp1 + "\t" + "|" + "\t" + bp2 + "\t" + tailbp2 + "\t spanning: " + spanning + "\t encompassing: " + encompassing + "\n");
			
			// the promoter side, swapped in by the caller, lies on chr1
			int tail1 = split1Copy.get("TAILBP2");
			int bp11=split1Copy.get("BP2");
			
			int tail2 = split2Copy.get("TAILBP1");
			int bp21=split2Copy.get("BP1");
			
			if (tail1 < bp11)
				output_writer.append(genome.getBases(chr1, tail1, bp11, true));
			if (tail1 >= bp11)
				output_writer.append(genome.getBases(chr1, bp11, tail1, false));
			
			output_writer.append("|");
			if (tail2 > bp21)
				output_writer.append(genome.getBases(chr2, bp21, tail2, true));
			if (bp21 >= tail2)
				output_writer.append(genome.getBases(chr2, tail2, bp21, false));
		}
		// Ends the sequence line; when neither breakpoint key exists, only this newline is
		// written.
		output_writer.append("\n");
		
	}

	// true: +; false: -
	private boolean revComplSeq(int tail, int bp) {
		boolean revComl=false;
		
		// Equal positions give false, the same result as tail below bp.
		if (tail >bp )
			revComl=true;
		
		return revComl;
	}

	/**
	 * Re-sorts the side's positions by value, takes the strand from whichever of gene start and
	 * gene end comes first, then reads the tail and breakpoint. With "+", the promoter is kept
	 * when tail < bp; with "-", when tail > bp.
	 */
	private boolean hasPromotore(TreeMap split1) {
		boolean retPromotore = false;
		boolean firstStrand = true;
		String strandLocal =null;
		int tailbp = 0;
		int bp = 0;
		
		
		// A fresh comparator over a private copy, so the result does not depend on the map the
		// caller's TreeMap was built with.
		HashMap <String, Integer> split1Copy = new HashMap<String, Integer>();
		split1Copy.putAll(split1);
		ValueComparator bvc =  new ValueComparator(split1Copy);
		TreeMap<String, Integer> splitCopySorted = new TreeMap<String, Integer>(bvc);
		splitCopySorted.putAll(split1Copy);

		
		
		// Walks positions in ascending order. Gene start 1000, tail 2000, bp 3000, end 5000 meets
		// the start first, so the strand is "+" and tail<bp gives true.
		Iterator itSplit = splitCopySorted.entrySet().iterator();
		while (itSplit.hasNext()) {
			Map.Entry pairs = (Map.Entry) itSplit.next();
			
			String key = (String)pairs.getKey();
			
			// For a minus-strand FilterHS gene, start and end are swapped on load, so the end key
			// holds the smaller coordinate and is met first, giving "-".
			if ( (key.equals(G1START) || key.equals(G2START)) && firstStrand )
			{
				firstStrand = false;
				strandLocal="+";
			}
			if ((key.equals(G1END) || key.equals(G2END)) && firstStrand  )
			{
				firstStrand = false;
				strandLocal="-";
			}

			if (key.equals(TAILBP1) || key.equals(TAILBP2))
				tailbp=(Integer) pairs.getValue();
			if (key.equals(BP1) || key.equals(BP2))
				bp=(Integer) pairs.getValue();
				
			
			
			// Removes from the local sorted copy only; the caller's map is untouched.
			itSplit.remove(); // avoids a ConcurrentModificationException
			
		}
		
		// With neither a start nor an end key, strandLocal stays null and this call throws a
		// NullPointerException.
		if (strandLocal.equals("+"))
			retPromotore = (tailbp < bp) ? true : false;
		else
			if (strandLocal.equals("-"))
				retPromotore = (tailbp > bp) ? true : false;
		
		//A(+) ... B(+) -> A B sono spanning
		//tailbp1=Gene1 tail
		//bp1= Gene1 breakpoint
		// promotore A err. (tail1>=bp1)
		// A-B
		// 0 <-----> 0 tail-bp 
		// 0 <-----> 1 tail > bp -> Promotore!
		// 1 <-----> 0 tail < bp
		// 1 <-----> 1 tail-bp
		return retPromotore;
	}


	/**
	 * Scans a candidate-statistics file. Each line not starting with "Gene1" or "Gene2" plus a tab
	 * is a pair record, and the Gene lines after it are its reads. It returns the element for the
	 * last record that matches this FilterHS row, or null if none matches.
	 */
	private EncompassingElement analyzeEncompassing(String[] splitted, String candstatout_result) throws IOException {
		String gene1 = splitted[0];
		String xloc1 = splitted[1];
		String chr1 = splitted[2];
		String strandGene1 = splitted[3];
		int encostart1 = Integer.parseInt(splitted[4]);
		int encoend1 = Integer.parseInt(splitted[5]);
		String gene2 = splitted[6];
		String xloc2 = splitted[7];
		String chr2 = splitted[8];
		String strandGene2 = splitted[9];
		int encostart2 = Integer.parseInt(splitted[10]);
		int encoend2 = Integer.parseInt(splitted[11]);
		String readNum = splitted[12];
		
	
		
		FileReader crfr = new FileReader(new File(candstatout_result));
		BufferedReader crfsbr = new BufferedReader (crfr);
		String line = null;
		EncompassingElement ee=null;
		String lineRefAll = "";
		String lineRef="";
		while ((line = crfsbr.readLine())!= null)
		{
			if (!line.matches("Gene[1-2]\t.*"))
			{
				lineRefAll = line;
				// Match by substring containment of the two ids, the two chromosomes and the
				// column-12 text.
				if ( line.contains(xloc1) && line.contains(xloc2) && line.contains(chr1) && line.contains(chr2) && line.contains(readNum))
				{
					lineRef = line;
					ee = new EncompassingElement(line);
				}
			}
			else
			{
				// Reads are added only while the last pair record seen is the matching one; a
				// different record stops the adding until a match appears again.
				if(lineRef.equals(lineRefAll))
				{
					String[] candfields = line.split("\t");
					String geneId = candfields[0];
					String mateId = candfields[1];
					String readStrand= candfields[4];
					// Gene lines met before any pair record compare "" with "" and reach this with
					// ee null; the exception is printed and scanning goes on.
					try {
						if (ee != null)
							ee.addReadElement(mateId, geneId, readStrand);
						else
							throw new Exception("EncompassingElement should be initialized");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}
		crfsbr.close();
		crfr.close();
		// Null when no pair record matched.
		return ee;
	}


	/**
	 * True when the two spanning regions overlap the two encompassing ranges in either pairing:
	 * straight (1 with 1, 2 with 2) or crossed (1 with 2, 2 with 1).
	 */
	public boolean isOverlapping(Fusion fusion, int startenco1, int endenco1,int startenco2, int endenco2) {
		Interval gene1 = fusion.getSpanning_region1();
		Interval gene2 = fusion.getSpanning_region2();
		
		// Reversed ranges are put in ascending order first, so 300-100 is tested as 100-300.
		if ( startenco1 > endenco1)
		{
			int tmp = endenco1;
			endenco1 = startenco1;
			startenco1 = tmp;
		}
		if ( startenco2 > endenco2)
		{
			int tmp = endenco2;
			endenco2 = startenco2;
			startenco2 = tmp;
			
			
		}
		//isOverlapping Caso1
		
		
		if (((gene1.getStart() < endenco1 && gene1.getEnd() > startenco1)) && ((gene2.getStart() < endenco2 && gene2.getEnd() > startenco2)))
			return true;
		//isOverlapping Caso2
		else if (((gene1.getStart() < endenco2 && gene1.getEnd() > startenco2)) && ((gene2.getStart() < endenco1 && gene2.getEnd() > startenco1)))
			return true;
		
			
		
		// Strict comparisons: a region 100-200 against a range 200-300 does not count as
		// overlapping.
		return false;
	}
	
	/**
	 * 
	 * @param ee EncompassingElement Encompassing Region
	 * @param candidate_fusion Fusion candidate
	 * @return 1 if gene1 is encompassing; 2 if gene2 is encompassing ; -1 if both are encompassing; 0 not encompassing
	 */
	private int isEncompassingAndReverse(EncompassingElement ee, Fusion candidate_fusion) {
		// Starts at -1, so when neither gene is concordant the result also stays -1.
		int iear=-1;
		boolean gene1Concorde=false;
		boolean gene2Concorde=false;
		// The fusion's gene names and refs must equal the element's ids and chromosomes, either in
		// the same order or fully swapped.
		if ( (candidate_fusion.getGene1_name().equals(ee.getXloc1()) && candidate_fusion.getGene2_name().equals(ee.getXloc2()) && candidate_fusion.getRef1().equals(ee.getChr1()) && candidate_fusion.getRef2().equals(ee.getChr2()) ) || (candidate_fusion.getGene1_name().equals(ee.getXloc2()) && candidate_fusion.getGene2_name().equals(ee.getXloc1()) && candidate_fusion.getRef1().equals(ee.getChr2()) && candidate_fusion.getRef2().equals(ee.getChr1())) )
		{// encompassing
			
			//plus
			if ( (ee.getStrandGene1().equals("+") && ee.getReadsGene1StrandPositive()>0) || (ee.getStrandGene1().equals("-") && ee.getReadsGene1StrandNegative()>0))
			{
				// The concordant test is checked first, so a gene with reads on both strands
				// counts as concordant.
				gene1Concorde=true;
			}
			//minus
			else if  ((ee.getStrandGene1().equals("-") && ee.getReadsGene1StrandPositive()>0) || (ee.getStrandGene1().equals("+") && ee.getReadsGene1StrandNegative()>0) )
			{
				gene1Concorde=false;
			}
			
			//gene 2
			//plus
			if ( (ee.getStrandGene2().equals("+") && ee.getReadsGene2StrandPositive()>0) || (ee.getStrandGene2().equals("-") && ee.getReadsGene2StrandNegative()>0))
			{
				gene2Concorde=true;
			}
			//minus
			else if  ((ee.getStrandGene2().equals("-") && ee.getReadsGene2StrandPositive()>0) || (ee.getStrandGene2().equals("+") && ee.getReadsGene2StrandNegative()>0) )
			{
				gene2Concorde=false;
			}
			
			// The three assignments cover one, the other, or both genes being concordant.
			if (gene1Concorde && !gene2Concorde)
			{
				iear=1;
			}
			else if (!gene1Concorde && gene2Concorde)
			{
				iear=2;
				
			}
			else if (gene1Concorde && gene2Concorde)
				iear=-1;
		}
		else
		{
			iear=0;
		}
		
		return iear;
	}
	
	/**
	 * One gene side of a FilterHS line. For minus-strand genes, start is above end, because
	 * postProcReport passes the columns swapped.
	 */
	public class GeneEncompassingData{
		String name=null;
		String id=null;
		String chr=null;
		String strand=null;
		int start=0;
		int end=0;
		/**
		 * start and end are parsed here; non-numeric text throws a NumberFormatException.
		 */
		public GeneEncompassingData(String name, String id, String chr, String strand, String start, String end)
		{
			this.name=name;
			this.id=id;
			this.chr=chr;
			this.strand=strand;
			this.start=Integer.parseInt(start);
			this.end=Integer.parseInt(end);
			
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		public String getChr() {
			return chr;
		}
		public String getStrand() {
			return strand;
		}
		public int getStart() {
			return start;
		}
		public int getEnd() {
			return end;
		}
	}

}

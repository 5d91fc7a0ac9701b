package it.melrotra.CheckSpanningEncompassingCoherency;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.picard.util.Interval;
import net.sf.samtools.Cigar;
import net.sf.samtools.CigarElement;
import net.sf.samtools.CigarOperator;
import net.sf.samtools.TextCigarCodec;

import org.biojava.nbio.genome.parsers.gff.Location;

public class CheckSpanningEncompassingCoherency {

	public CheckSpanningEncompassingCoherency(String encompassingregionpath, String spanningpath){
		
		//open encompassingregions file
		try (FileReader fr_encompassingregions = new FileReader(new File(encompassingregionpath));
				BufferedReader br_encompassingregions = new BufferedReader(fr_encompassingregions)) {
			String line="";
			int gene_num;
			String line_inner;
			
			while ((line=br_encompassingregions.readLine()) !=null){			
				
				// Location lines start with a tab. The count loop below consumes the ones
				// announced by the header, and any extra ones are skipped here.
				if(line.matches("^\t.*")) // se la riga inizia con un tabs, non mi interessa (gli scarto perche' sono le locations)
					continue;
				
				// A header must contain "#expr: " followed by the number of location lines after
				// it; otherwise this throws.
				int num_locations=Integer.parseInt((line.split("#expr: "))[1]); //ottengo il numero di locations (regioni generiche, che vorrei reali) del gene
				
				//ottengo il nome dell'encompassing
				String[] splitted = line.split("\t");
				
				// Gene names are the first two tab fields with one trailing comma removed. They
				// also build the junction file name.
				String gene_name1 = splitted[0].replaceAll(",$", "");
				String gene_name2 = splitted[1].replaceAll(",$", "");
				
				ArrayList<Interval> locationList_gene1 = new ArrayList<Interval>();
				ArrayList<Interval> locationList_gene2 = new ArrayList<Interval>();
				
				
				//parsing locations
				for(int i=0; i< num_locations; i++){
					line_inner=br_encompassingregions.readLine(); //chr1	chr1	1	744444	744740
					String[] fields = line_inner.split("\t");
					
					String ref = fields[1];
					gene_num = Integer.parseInt(fields[2]);
					int region_start = Integer.parseInt(fields[3]);
					int region_end = Integer.parseInt(fields[4]);
							
					// Only gene numbers 1 and 2 are kept. Any other location line is reported and
					// dropped.
					if(gene_num==1){
						Interval interval = new Interval(ref, region_start, region_end);
						locationList_gene1.add(interval);
					}
					else if(gene_num==2){
						Interval interval = new Interval(ref, region_start, region_end);
						locationList_gene2.add(interval);
					}
					else
						System.err.println("Error. Invalid gene number elaborating the interval: \n"+line_inner);
				}

				//open spanning-reads final file	
				String filename = gene_name1+"genenameseparator"+gene_name2+"_filtered_junction.txt";
				ArrayList<JunctionSpanningInterval> junct_interval_list;
				// A null list means the junction file does not exist.
				if ((junct_interval_list=getSpanningLocationFromFile(spanningpath+"/"+filename)) !=null){
					
				//cerco intersezioni tra regioni verificate dagli spanning reads e regioni "encompassing"
				for(JunctionSpanningInterval junct : junct_interval_list){
					StringBuffer sb = new StringBuffer();
					boolean gene1overlaps=false, gene2overlaps=false;
					for(Interval j_g1 : junct.getIntervalListGene1()) {						
						for(Interval i1 : locationList_gene1){
							if(j_g1.intersects(i1)){
								gene1overlaps=true;
								sb.append("\t"+j_g1.getSequence()+"\t"+i1.getStart()+"\t"+i1.getEnd()+"\t"+j_g1.getStart()+"\t"+j_g1.getEnd());
								sb.append('\n');
							}
						}
					}
					for(Interval j_g2 : junct.getIntervalListGene2()) {
						for(Interval i2 : locationList_gene2){
							if(j_g2.intersects(i2)){
								gene2overlaps=true;
								sb.append("\t"+j_g2.getSequence()+"\t"+i2.getStart()+"\t"+i2.getEnd()+"\t"+j_g2.getStart()+"\t"+j_g2.getEnd());
								sb.append('\n');
							}
						}
					}
					// A junction is confirmed only when it overlaps an encompassing region on both
					// genes.
					if(gene1overlaps && gene2overlaps){ //stampo il tutto solo quando lo spanning soddisfa il criterio di overlap
						System.out.println(gene_name1+"\t"+gene_name2+"\t"+"Confirmed");		
						System.out.print(sb.toString());
						gene1overlaps=false;
						gene2overlaps=false;
					}						
				}
				}
				else{
					System.err.println("Warning: "+gene_name1+" and "+gene_name2+" have no junction file...");	
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static ArrayList<Location> Cigar2LocationList_WithFusionCandidates(Cigar c, int s){
		ArrayList<Location> locations = new ArrayList<Location>();
		
		List<CigarElement> cigarelements = c.getCigarElements();
		Iterator<CigarElement> cei = cigarelements.iterator();
		int start = s;
		int end = s;
		int offset = 0;
		while (cei.hasNext()){
			CigarElement ce = cei.next();
			switch (ce.getOperator()){
			case M:
				offset+=ce.getLength();			
				break;
			case I:
				offset+=0;
				break;
			case D:
				offset+=ce.getLength();;
				break;			
			case N:
			{
				// Offset is 0 at the start or right after another N, so back-to-back skips emit no
				// empty block. Start still moves past the skip.
				if(offset !=0){ //se l'offset e' 0 vuol dire che ho 2 skip consecutivi (non mi interessano questi, poiche' non hanno match del mio iniziale.
					//se questo e' diverso da 0, allora ho dei match (che mi garantiscono una assoluzione all'exon
					end = start+offset-1;
					locations.add(new Location(start, end));
				}
				//salto il "mio" skipped element:
				offset+=ce.getLength();			
				// Start moves past the matched block and the skip together: 100+25+25=150 in the
				// example above.
				start+=offset; //start avanza dei match precedenti piu' la lunghezza dello skip
				offset=0; 				

				break;}
			case P:
				offset+=0;			
				break;
			}
		}
		// caso in cui e' stato skippato (con l'ultimo id) il match piu' lungo, ma comunque mi interessa, poiche' mi fa comunque capire
		// lo start del gene down (e il suo end, e quindi lo spanning anche di piccoli exon)
		if (offset != 0){
			end=start+offset-1;
			locations.add(new Location(start, end));
		}
		return locations;
	}
	
	/**
	 * Drops zero-length M elements and keeps every other element in order, so 25M25N25M0M0M75M
	 * becomes 25M25N25M75M.
	 */
	public Cigar RemoveFakeCigar (Cigar c){
		// plain removal of fake cigar
		List <CigarElement> c_list= c.getCigarElements();
		ArrayList<CigarElement> new_list = new ArrayList<CigarElement>();
				
		for(CigarElement ce : c_list){			
			if(ce.getLength()==0 && ce.getOperator().equals(CigarOperator.M))
				continue;
			else
				new_list.add(ce);				
		}		
		Cigar new_cigar = new Cigar(new_list);		
		return new_cigar;
	}
	
	/**
	 * Each header's second space-separated token is the number of read lines that follow. A read
	 * line holds ref, start and CIGAR for gene 1 in tab fields 2-4 and for gene 2 in fields 5-7.
	 * Returns null when the file is absent, and the groups read so far on an I/O error.
	 */
	public ArrayList<JunctionSpanningInterval> getSpanningLocationFromFile (String spanningfilepath){
		
		ArrayList<JunctionSpanningInterval> junct_interval_list = new ArrayList<JunctionSpanningInterval>();
		try {
				File spanningfile = new File(spanningfilepath);				
				if(!spanningfile.exists()){
					System.err.println("Warning: File "+" not found...");
					return null;					
				}
				FileReader fr = new FileReader(spanningfile);
				BufferedReader br = new BufferedReader(fr);
				String line_inner;				
				String line="";
			
				while ((line=br.readLine()) !=null){
				
					int num_reads = Integer.parseInt(line.split(" ")[1]);				
					ArrayList<Location> locations_gene1 = new ArrayList<Location>();
					ArrayList<Location> locations_gene2 = new ArrayList<Location>();
					String ref_gene1 = "";
					String ref_gene2 = "";
					for (int i=0; i<num_reads; i++){
						line_inner=br.readLine();
						String[] fields = line_inner.split("\t");
						ref_gene1 = fields[2];
						int start_gene1 = Integer.parseInt(fields[3]);
						String cigarSTR_gene1 = fields[4];
						
						ref_gene2 = fields[5];
						int start_gene2 = Integer.parseInt(fields[6]);
						String cigarSTR_gene2 = fields[7];
						//creo un cigar object						
						TextCigarCodec tcc = new TextCigarCodec();
						Cigar cigar_gene1 = tcc.decode(cigarSTR_gene1);
						Cigar cigar_gene2 = tcc.decode(cigarSTR_gene2);
						
						//qui ho bisogno il modo di trasformare i cigar object in locations.						
						
						//Phase 0: plain removal of fake cigar, WHICH CAUSES TROUBLES!
						// for example, whey you find 25M25N25M0M0M75M elements.
						cigar_gene1 = RemoveFakeCigar(cigar_gene1);
						cigar_gene2 = RemoveFakeCigar(cigar_gene2);						
						
						//phase 1: trasform cigar to locations - predicted-spanning 
						locations_gene1.addAll (Cigar2LocationList_WithFusionCandidates(cigar_gene1, start_gene1));
						locations_gene2.addAll (Cigar2LocationList_WithFusionCandidates(cigar_gene2, start_gene2));
						
						
					}
					
					//phase 2: merge all the correlated spanning locations
					JunctionSpanningInterval junct_interval = new JunctionSpanningInterval(MergeOverlappingLocations(locations_gene1,ref_gene1), MergeOverlappingLocations(locations_gene2,ref_gene2));
					junct_interval_list.add(junct_interval);
				}
				br.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return junct_interval_list;
	}
	
	public void SortIntervalList(ArrayList<Interval> intervals){
		Collections.sort(intervals);		
	}
	
	/**
	 * Sorts the blocks and folds each one that intersects the running interval into it, keeping
	 * the earlier start and the larger end. Example: 100-124, 110-130, 200-220 gives 100-130 and
	 * 200-220. Blocks that do not intersect stay separate. Empty input gives an empty list.
	 */
	public ArrayList<Interval> MergeOverlappingLocations(ArrayList<Location> locations,String ref){
		// metodo che trasforma le locations "predicted" in locations "real interval" con le intersezioni eventualmente mergiate tra loro.
		// le locations di uno stesso gene (x fare il merge)
		
		//transform all the locations to interval first!
		ArrayList<Interval> intervals = new ArrayList<Interval>();
		ArrayList<Interval> result = new ArrayList<Interval>();
		for (Location l : locations)
			intervals.add(new Interval (ref, l.start(), l.end()));
		
		//sort the interval list
		SortIntervalList(intervals);
		
		
		Iterator<Interval> intervals_it = intervals.iterator();		
		if (intervals_it.hasNext()){			
			Interval curr = intervals_it.next();
			Interval next;
			while (intervals_it.hasNext()){
				next = intervals_it.next();
				if (next.intersects(curr))
					curr = new Interval (curr.getSequence(), curr.getStart(), Math.max(curr.getEnd(), next.getEnd()));
				else{
					result.add(curr);
					curr = next;
				}
			}
			result.add(curr);
		}
		return result;
	}
	
	
	public static void main(String[] args) {
				String encompassingRegions = "";
				String spanningPath = "";
				
				Getopt g = new Getopt("CheckSpanningEncompassingCoherency", args, "e:s:");
				
				int c;
				// Both -e and -s take an argument. An unknown option or a missing argument exits
				// with status 1.
				while ((c = g.getopt()) != -1)
				{
		        switch(c)
		        {
		        case 'e':
		        	encompassingRegions = g.getOptarg();
		        	break;
		        case 's':
		        	spanningPath = g.getOptarg();
		        	break;		              
		        case '?':
		            System.exit(1);
		        	break;		       
		        default:
		        	System.exit(1);
		        	System.out.println("default");
		        	break;
		        }
		        
				}
				if(encompassingRegions.compareTo("") == 0 ||  spanningPath.compareTo("")==0) {
					System.err.println("Error!\nusage: java -jar CheckSpanningEncompassingCoherency -c [inputfile] -o [outputfile]");
			        System.exit(1);
				}
				
				new CheckSpanningEncompassingCoherency(encompassingRegions, spanningPath);
				

	}

}

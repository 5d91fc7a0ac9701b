/*
 * Holds one chimeric junction: its ID, two coordinate strings, two strand labels and the list of
 * split-read hits that support it. Hits are added one at a time, and a read ID may at first occur
 * several times. RemoveFloatingFragments groups hits by read ID and collapses each repeated read
 * into one hit. It does this by turning each side's CIGAR and start into inclusive genomic blocks,
 * keeping only the blocks the hits share, and rebuilding a CIGAR of M blocks joined by N gaps.
 * Reads can also be removed by ID, checked for identity and printed.
 */
package it.melrotra;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import net.sf.samtools.Cigar;
import net.sf.samtools.CigarElement;
import net.sf.samtools.CigarOperator;

import org.biojava.nbio.genome.parsers.gff.Location;

/**
 * 
 * This class represents a putative junction,
 * called by the software.
 * 
 * A putative junction is an alignment chimera.
 * Each chimera is defined by a unique ID, 
 * two genomic positions and 
 * a list of split reads supporting the chimera
 *
 */

public class PutativeJunction{

	private String junctionID;
	private String left_coordinate;
	private String right_coordinate;
	/**
	 * Supporting hits in insertion order. A read ID can repeat here until RemoveFloatingFragments
	 * merges its hits.
	 */
	private ArrayList<SpanningReadInfo> readList;
	private String strand1;
	private String strand2;
	
	public PutativeJunction(String junctionID, String left_coordinate, String right_coordinate, String strand1, String strand2){
		this.junctionID=junctionID;
		this.left_coordinate=left_coordinate;
		this.right_coordinate=right_coordinate;
		this.strand1=strand1;
		this.strand2=strand2;
		readList=new ArrayList<SpanningReadInfo>();
	}
	
	public String getJunctionId(){
		return this.junctionID;
	}
	
	public String getLeftCoordinate(){
		return this.left_coordinate;
	}
	
	public String getRightCoordinate(){
		return this.right_coordinate;
	}
	
	public void addSpanningRead(SpanningReadInfo sp_read){
		this.readList.add(sp_read);
	}
	
	public Iterator<SpanningReadInfo> getIterator(){
		return this.readList.iterator();
	}
	
	public int getNumberOfSpanningReads(){
		return this.readList.size();
	}
	
	public void removeSpanningRead(String ReadID){
		// Removing through the iterator avoids a ConcurrentModificationException, and every entry
		// with the ID is dropped, not just the first.
		Iterator<SpanningReadInfo> r_it=this.readList.iterator();
		while (r_it.hasNext()){
			SpanningReadInfo r=r_it.next();
			if (r.getReadID().compareTo(ReadID)==0){
				r_it.remove();
			}
		}
	}
	
	
	/**
	 * Compares the first hit with each later one and stops at the first mismatch. A single hit
	 * gives true. The list must not be empty, because the first next() is not guarded.
	 */
	public boolean checkIfAllReadsAreEqual(){
		boolean result=true;
		Iterator<SpanningReadInfo> spanread_it=this.readList.iterator();
		SpanningReadInfo r=spanread_it.next();
		do {
			if (!spanread_it.hasNext()){
				break;
			}
			result=r.compareSpanningRead(spanread_it.next());
		}
		while(result);
		return result;	
	}
	
	/*
	 * This method is used to group reads
	 * according to readID. 
	 * Multiple hits (fragments) of the same 
	 * reads must have the same readID.
	 */
		
	private Hashtable<String,ArrayList<SpanningReadInfo>> groupReadsByID(){
		// Each ID maps to its hits in readList order, so the first hit of a group is the earliest
		// added.
		Hashtable<String,ArrayList<SpanningReadInfo>> readgroups=new Hashtable<String,ArrayList<SpanningReadInfo>>();
		for (SpanningReadInfo sri:this.readList){
			if (readgroups.get(sri.getReadID())==null) {
				ArrayList<SpanningReadInfo> reads=new ArrayList<SpanningReadInfo>();
				reads.add(sri);
				readgroups.put(sri.getReadID(), reads);			
			}
			else {
				readgroups.get(sri.getReadID()).add(sri);
				
			}
		}
		return readgroups;
		
	}
	
	/**
	 * Converts an alignment into inclusive reference blocks split at N operators. For example,
	 * start 100 with 10M5N20M gives [100,109] and then [115,134].
	 */
	private static ArrayList<Location> Cigar2LocationList(Cigar c, int s){
		ArrayList<Location> locations=new ArrayList<Location>();
		List<CigarElement> cigarelements=c.getCigarElements();
		Iterator cei=cigarelements.iterator();
		int start=s;
		int end=s;
		int offset=0;
		while (true){	
			if (!cei.hasNext()){
				break;
			}
			CigarElement ce=(CigarElement)(cei.next());
			switch(ce.getOperator()){
				case D: offset+=ce.getLength();
						break;
				case I: offset+=0;
						break;
				case M: offset+=ce.getLength();
						break;
				// The N gap ends the current block, if it has any bases, before the skip is
				// applied.
				case N: if (offset!=0){
							end=start+offset-1;
							locations.add(new Location(start,end));
						}
						offset+=ce.getLength();
						// start moves past both the closed block and the gap. In the example: 100
						// + 10 + 5 = 115.
						start+=offset;
						offset=0;
						break;
				case P: offset+=0;
						break;		
			}
		}
		// Flushes the last block, because no N follows it.
		if (offset!=0){
			end=start+offset-1;
			locations.add(new Location(start,end));
		}
		return locations;
		}
	
	
	/**
	 * Rebuilds a CIGAR from ordered blocks: M for each block and N for each gap between
	 * neighbours. The list must hold at least one location, because the first next() is not
	 * guarded.
	 */
	private static Cigar FromLocationsToCigar(ArrayList<Location> locationlist){
		ArrayList<CigarElement> cigarlist=new ArrayList<CigarElement>();
		Iterator<Location> loc_it=locationlist.iterator();
		Location l_start=loc_it.next();
		// Adding one turns the span between the two inclusive ends into a base count, matching the
		// blocks built by Cigar2LocationList.
		cigarlist.add(new CigarElement(l_start.length()+1, CigarOperator.M));
		while (true){
			if (!loc_it.hasNext()){
				break;
			}
			Location l_end=loc_it.next();
			// the blocks' ends are inclusive, so the skipped bases are one fewer than the distance
			int distance=l_start.distance(l_end)-1;
			cigarlist.add(new CigarElement(distance, CigarOperator.N));
			cigarlist.add(new CigarElement(l_end.length()+1, CigarOperator.M));
			l_start=l_end;	
		}
		Cigar c=new Cigar(cigarlist);
		return c;	
	}
	
	
	/**
	 * Intersect two different SpanningReadInfo
	 * 
	 * @param ref
	 * @param r
	 * @return
	 */
	
	private static SpanningReadInfo ReturnCommonLocationsSpanningReadInfo(SpanningReadInfo ref, SpanningReadInfo r){
		
		//Left
		
		ArrayList<Location> locs_ref_left=Cigar2LocationList(ref.getCigarLeft(),Integer.parseInt(ref.getStartLeft()));
		// Each side's blocks from both hits are intersected pairwise. The result takes its read ID
		// and reference names from ref, and its starts from the first common block.
		ArrayList<Location> locs_r_left=Cigar2LocationList(r.getCigarLeft(),Integer.parseInt(r.getStartLeft()));
		ArrayList<Location> locs_final_left=new ArrayList<Location>();
		ArrayList<Location> locs_final_right=new ArrayList<Location>();
		
		
		// The outer loop runs over ref's blocks, so the common blocks come out in ref's order,
		// which FromLocationsToCigar relies on for its gaps.
		for (Location loc_ref:locs_ref_left){
			for (Location loc_r:locs_r_left){
				if (loc_r.overlaps(loc_ref) || loc_r.equals(loc_ref)){
					Location l=loc_r.intersection(loc_ref);
					locs_final_left.add(l);
				}
			}
		}
		
		//Right
		
		ArrayList<Location> locs_ref_right=Cigar2LocationList(ref.getCigarRight(),Integer.parseInt(ref.getStartRight()));
		ArrayList<Location> locs_r_right=Cigar2LocationList(r.getCigarRight(),Integer.parseInt(r.getStartRight()));
		for (Location loc_ref:locs_ref_right){
			for (Location loc_r:locs_r_right){
				if (loc_r.overlaps(loc_ref) || loc_r.equals(loc_ref)){
					Location l=loc_r.intersection(loc_ref);
					locs_final_right.add(l);
				}
			}
		}
		
		Cigar cigar_left=PutativeJunction.FromLocationsToCigar(locs_final_left);
		Cigar cigar_right=PutativeJunction.FromLocationsToCigar(locs_final_right);
		
		String readID=ref.getReadID();
		String ref_left=ref.getReferenceLeft();
		String ref_right=ref.getReferenceRight();
		
		// Each side needs at least one common block. With none, get(0) and the CIGAR rebuild both
		// fail on an empty list.
		int start_left=locs_final_left.get(0).start();
		int start_right=locs_final_right.get(0).start();
		
		SpanningReadInfo result=new SpanningReadInfo(readID,ref_left,ref_right,Integer.toString(start_left),Integer.toString(start_right),cigar_left,cigar_right);		
		return result;
	}
	
	/**
	 *  Merges the hits of each read that has several of them
	 *  into a single spanning read made of their common locations,
	 *  replacing the original hits in the read list.
	 */
		
	
	public void RemoveFloatingFragments(){
		
		/*
		 * Group reads according to readID. 
		 * At the end of this process, we should be left with several
		 * groups, each having the same ID.
		 */
		
		Hashtable<String,ArrayList<SpanningReadInfo>> readgroups=this.groupReadsByID();
		// Iterates over the separate grouping table, so changing readList inside the loop does not
		// disturb it.
		for (String read_id:readgroups.keySet()){
			ArrayList<SpanningReadInfo> spanreads=readgroups.get(read_id);
			if (spanreads.size()>1){
				Iterator<SpanningReadInfo> spanread_it=spanreads.iterator();
				// Folds the intersection across all hits: ((h1 ∩ h2) ∩ h3) and so on. The merged
				// hit keeps only the blocks every hit shares.
				SpanningReadInfo spanread_ref=spanread_it.next();
				while (spanread_it.hasNext()){
					SpanningReadInfo spanread=spanread_it.next();
					spanread_ref=ReturnCommonLocationsSpanningReadInfo(spanread_ref, spanread);
				}
				// Drops every original hit of this read before the merged one is added, so each
				// read ID appears once afterwards.
				Iterator<SpanningReadInfo> r_it=this.readList.iterator();
				while (r_it.hasNext()){
					SpanningReadInfo r=r_it.next();
					if (r.getReadID().compareTo(spanread_ref.getReadID())==0){
						r_it.remove();
					}
				}
				// The merged hit goes to the end of readList, not to the place of the hits it
				// replaces.
				this.addSpanningRead(spanread_ref);
			}
		}
	}
	
	
	/**
	 * For each read with several hits, counts how many hits contain each left block. It then
	 * collects the blocks found in more than one hit.
	 */
	public void RemoveFloatingFragments_old_hashtable(){
		
		/*
		 * Group reads according to readID. 
		 * At the end of this process, we should be left with several
		 * groups, each having the same ID.
		 */
		
		Hashtable<String,ArrayList<SpanningReadInfo>> readgroups=this.groupReadsByID();
		
		for (String read_id:readgroups.keySet()){
					
			ArrayList<SpanningReadInfo> spanreads=readgroups.get(read_id);
			
			if (spanreads.size()>1){
				Hashtable<String,Integer> stat_left=new Hashtable<String, Integer>();
				Hashtable<String,Integer> stat_right=new Hashtable<String, Integer>();
				
				for (SpanningReadInfo sp_read:spanreads){
					Cigar cigleft=sp_read.getCigarLeft();
					Cigar cigright=sp_read.getCigarRight();
					ArrayList<Location> loc_left=Cigar2LocationList(cigleft, Integer.parseInt(sp_read.getStartLeft()));
					
					for (Location l:loc_left){
						// Blocks are keyed by "start:end" text, so only blocks with exactly equal
						// bounds are counted together.
						String loc_str=l.start()+":"+l.end();
						if (stat_left.containsKey(loc_str)){
							int tmp=stat_left.get(loc_str).intValue()+1;
							stat_left.put(loc_str,new Integer(tmp) );
						}
						else {
							stat_left.put(loc_str,new Integer(1));
						}
					}
					ArrayList<Location> loc_right=Cigar2LocationList(cigright, Integer.parseInt(sp_read.getStartRight()));
				}
				
				ArrayList<Location> goodlocs=new ArrayList<Location>();
				//check which locations are valid
				for (String loc_str:stat_left.keySet()){
					// Keeps a block only if it appears in at least two of the read's hits, then
					// rebuilds it from its key.
					if (stat_left.get(loc_str)>1){
						String[] s=loc_str.split(":");
						int start=Integer.parseInt(s[0]);
						int end=Integer.parseInt(s[1]);
						Location l=new Location(start,end);
						goodlocs.add(l);
					}
				}
			}
		}
	}
	
	
	/**
	 * First line: ID, hit count and both strands separated by spaces. Then one line for each hit
	 * in list order.
	 */
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append(this.junctionID+" "+this.readList.size()+" "+this.strand1+" "+this.strand2);
		for (SpanningReadInfo sp_read:this.readList){
			sb.append("\n"+sp_read);
		}
		return sb.toString();
	}
	

}

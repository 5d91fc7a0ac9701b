/*
 * Holds two lists of intervals, one per gene of a fusion junction, as built from merged
 * spanning-read locations. The coherency check reads both lists through the getters, and counts a
 * junction as confirmed only when each list overlaps that gene's encompassing regions.
 */
package it.melrotra.CheckSpanningEncompassingCoherency;

import java.util.ArrayList;
import java.util.Iterator;

import net.sf.picard.util.Interval;

public class JunctionSpanningInterval {
	private ArrayList<Interval> loc_gene1;
	private ArrayList<Interval> loc_gene2;
	
	/**
	 * Keeps the caller's lists themselves rather than copies, so later changes on either side show
	 * in both.
	 */
	public JunctionSpanningInterval (ArrayList<Interval> i_g1, ArrayList<Interval> i_g2){
		loc_gene1 = i_g1;
		loc_gene2 = i_g2;
	}
	public JunctionSpanningInterval (){
		loc_gene1 = new ArrayList<Interval>();
		loc_gene2 = new ArrayList<Interval>();
	}
	public ArrayList<Interval> getIntervalListGene1(){
		return loc_gene1;
	}
	public ArrayList<Interval> getIntervalListGene2(){
		return loc_gene2;
	}
	public void addIntervalGene1(Interval i){ // aggiunge in coda l'oggetto Interval i
		loc_gene1.add(i);
	}
	public void addIntervalGene2(Interval i){
		loc_gene2.add(i);
	}
	public void addALLIntervalGene1(ArrayList<Interval> i){ // aggiunge in coda le altre Interval[]
		loc_gene1.addAll(i);
	}
	public void addALLIntervalGene2(ArrayList<Interval> i){
		loc_gene2.addAll(i);
	}
	/**
	 * Swaps in the given list as a whole, replacing the reference instead of appending to the old
	 * list.
	 */
	public void setNewIntervalGene1(ArrayList<Interval> i){ //sovrascrive ex-list con la it-list
		loc_gene1 = i;
	}
	public void setNewIntervalGene2(ArrayList<Interval> i){
		loc_gene2 = i;
	}
	
	public Iterator<Interval> Gene1Iterator(){
		return loc_gene1.iterator();
	}
	
	public Iterator<Interval> Gene2Iterator(){
		return loc_gene2.iterator();
	}
	
	/**
	 * Appends interval strings with no separator between them, and puts gene 2 on a second line
	 * with no trailing newline.
	 */
	@Override
	public String toString(){
		//concateno Gene1
		
		StringBuffer sb = new StringBuffer();
		sb.append("Gene1: ");
		for(Interval i : loc_gene1)
			sb.append(i.toString());
		
		sb.append("\n");
		
		sb.append("Gene2: ");
		for(Interval i : loc_gene2)
			sb.append(i.toString());			
		return sb.toString();
		
		
	}
	

}

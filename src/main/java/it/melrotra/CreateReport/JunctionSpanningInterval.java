/*
 * Holds two interval lists for one junction, one for each gene of the pair, as built by
 * getSpanningLocationFromFile. The lists are held by reference, so changes made through a getter
 * or a constructor argument show in this object.
 */
package it.melrotra.CreateReport;

import java.util.ArrayList;
import java.util.Iterator;

import net.sf.picard.util.Interval;

public class JunctionSpanningInterval {
	private ArrayList<Interval> loc_gene1;
	private ArrayList<Interval> loc_gene2;

	/**
	 * Stores the given lists themselves; passing null makes the add methods throw
	 * NullPointerException.
	 */
	public JunctionSpanningInterval(ArrayList<Interval> i_g1, ArrayList<Interval> i_g2)
	{
		this.loc_gene1 = i_g1;
		this.loc_gene2 = i_g2;
	}

	/**
	 * Starts with two empty lists, so the add methods work at once.
	 */
	public JunctionSpanningInterval()
	{
		loc_gene1 = new ArrayList<Interval>();
		loc_gene2 = new ArrayList<Interval>();
	}

	/**
	 * Returns the stored list itself, so the caller's edits change this object.
	 */
	public ArrayList<Interval> getIntervalListGene1()
	{
		return this.loc_gene1;
	}
	public ArrayList<Interval> getIntervalListGene2()
	{
		return this.loc_gene2;
	}

	public void addIntervalGene1(Interval i)
	{
		this.loc_gene1.add(i);
	}

	public void addIntervalGene2(Interval i)
	{
		this.loc_gene2.add(i);
	}

	public void addALLIntervalGene1(ArrayList<Interval> i)
	{
		this.loc_gene1.addAll(i);
	}

	public void addALLIntervalGene2(ArrayList<Interval> i)
	{
		this.loc_gene2.addAll(i);
	}

	/**
	 * Replaces the list; a list obtained earlier from the getter is no longer linked to this
	 * object.
	 */
	public void setNewIntervalGene1(ArrayList<Interval> i)
	{
		this.loc_gene1 = i;
	}

	public void setNewIntervalGene2(ArrayList<Interval> i)
	{
		this.loc_gene2 = i;
	}

	public Iterator<Interval> Gene1Iterator()
	{
		return this.loc_gene1.iterator();
	}

	public Iterator<Interval> Gene2Iterator()
	{
		return this.loc_gene2.iterator();
	}

	/**
	 * Gives "Gene1: " and its intervals with no separator, a newline, then "Gene2: " and its
	 * intervals, with no trailing newline.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Gene1: ");
		for(Interval i : this.loc_gene1)
			sb.append(i.toString());
		sb.append("\n");
		sb.append("Gene2: ");
		for(Interval i : this.loc_gene2)
			sb.append(i.toString());
		return sb.toString();
	}

}

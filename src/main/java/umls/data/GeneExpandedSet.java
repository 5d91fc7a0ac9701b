/*
 * Holds one searched name together with three string lists: CUIs, associated CUIs and associated
 * strings. The Set methods store the caller's own list object, so later changes made on either
 * side show through. The Add methods instead append every element of the argument onto the list
 * already held. toString renders the three lists in that order, one labelled line per element.
 */
package umls.data;

import java.util.ArrayList;
import java.util.Iterator;

public class GeneExpandedSet {
	private String NameSearch;
	private ArrayList<String> CuiList;
	private ArrayList<String> AssociatedCuiList;
	private ArrayList<String> AssociateStringList;
	
	/**
	 * Starts with an empty name and three empty lists, so toString and the Add methods work before
	 * any setter is called.
	 */
	public GeneExpandedSet(){
		NameSearch = "";
		CuiList = new ArrayList<String>();
		AssociatedCuiList = new ArrayList<String>();
		AssociateStringList = new ArrayList<String>();
	}
	
	public void SetNameSearch(String Name){
		NameSearch = Name;
	}
	
	public void SetCuiList(ArrayList<String> CuiList){
		this.CuiList=CuiList;
	}
	
	public void SetAssociatedCuiList(ArrayList<String> AssociatedCuiList){
		this.AssociatedCuiList = AssociatedCuiList;
	}
	
	public void SetAssociateStringList(ArrayList<String> AssociateStringList){
		this.AssociateStringList = AssociateStringList;
	}
	
	public String GetNameSearch(){
		return NameSearch;
	}
	
	public ArrayList<String> GetCuiList(){
		return CuiList;
	}
	
	public ArrayList<String> GetAssociatedCuiList(){
		return AssociatedCuiList;
	}
	
	public ArrayList<String> GetAssociateStringList(){
		return AssociateStringList;
	}
	
	/**
	 * Appends in the argument's iteration order and keeps duplicates. If the list held was
	 * installed through SetAssociateStringList, the caller's list grows too.
	 */
	public void AddAssociateStringList(ArrayList<String> AssociateStringList) {
		Iterator<String> string_it = AssociateStringList.iterator();
		while(string_it.hasNext()){
			this.AssociateStringList.add(string_it.next());
		}
	}

	public void AddAssociateCuiList(ArrayList<String> AssociateCuiList) {
		Iterator<String> cui_it = AssociateCuiList.iterator();
		while(cui_it.hasNext()){
			this.AssociatedCuiList.add(cui_it.next());
		}
	}

	
	public String toString() {
		StringBuilder result = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		Iterator<String> cuilist_it = CuiList.iterator();
		while(cuilist_it.hasNext()){
			result.append("CUI: "+cuilist_it.next()+NEW_LINE);
		}
		Iterator<String> associatedcuilist_it = AssociatedCuiList.iterator();
		while(associatedcuilist_it.hasNext()){
			result.append("Associated CUI "+associatedcuilist_it.next()+NEW_LINE);
		}
		Iterator<String> associatedstringlist_it = AssociateStringList.iterator();
		while(associatedstringlist_it.hasNext()){
			result.append("Associated String "+associatedstringlist_it.next()+NEW_LINE);
		}
		return result.toString();
		
	}
}

/*
 * Expands one search term into UMLS concepts and gathers their related terms. CreateConcepts must
 * run first. It looks up the term's CUIs, builds a ConceptCandidate for each preferred name of
 * each CUI and asks it to expand itself. The candidates are stored in a map keyed by preferred
 * name. The getters then walk that map and merge each candidate's term list, either as a list with
 * duplicates, as a set, or as a set filtered through a SemGroupConfReader.
 */
package umls.data;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jdbc.UMLS_DB_Interface;

public class Term {
	private String TermName;
	private TreeMap<String, ConceptCandidate> Concepts;

	public Term(String termname){
		TermName = termname;
		Concepts = new TreeMap<String, ConceptCandidate>();
	}
	
	public void SetTerm(String termname){
		TermName=termname;
	}
	
	public String GetTerm(){
		return TermName;
	}
	
	/**
	 * Valorizza la struttura dati concepts della classe
	 * @throws SQLException
	 */
	public void CreateConcepts(UMLS_DB_Interface umlsdb) throws SQLException {
		// A null or empty name leaves the map untouched and makes no database call.
		if(TermName!=null && !TermName.isEmpty()){
			ArrayList<String> cuis=umlsdb.GetCUIsListbyName(TermName);
			Iterator<String> cuiit = cuis.iterator();
			while(cuiit.hasNext()){
				String CUI = cuiit.next();
				ArrayList<String> preferredTerms=umlsdb.GetPreferedNameByCUI(CUI);
				Iterator<String> preferredTerms_it=preferredTerms.iterator();
				while(preferredTerms_it.hasNext()){
					String preferredterm = preferredTerms_it.next();
					ConceptCandidate conceptcandidate = new ConceptCandidate(CUI,preferredterm);
					conceptcandidate.CreateExpandedConceptsBySemanticType(umlsdb);
					// A preferred name already in the map, even one from another CUI, replaces the
					// earlier candidate. Repeated calls add to the map without clearing it.
					Concepts.put(preferredterm, conceptcandidate);
				}
			}
		}
	}
	
	/**
	 * Keeps duplicates and orders terms by the candidates' preferred names, then by each
	 * candidate's own list order.
	 */
	public ArrayList<String> GetCompleteRelatedTermList(){
		ArrayList<String> result = new ArrayList<String>();

		Set conceptset = Concepts.entrySet();
		Iterator conceptset_it = conceptset.iterator();
		
		while(conceptset_it.hasNext()){
			Map.Entry<String, ConceptCandidate> entry = (Map.Entry<String, ConceptCandidate>) conceptset_it.next();
			ConceptCandidate concept = entry.getValue();
			ArrayList<String> temp = concept.GetAllPreferredTermsList();
			Iterator<String> temp_it = temp.iterator();
			while(temp_it.hasNext()){
				result.add(temp_it.next());
			}
		}
		return result;
	}
	
	/**
	 * Walks the map the same way as the list version, but the HashSet drops repeated terms and has
	 * no defined order.
	 */
	public HashSet<String> GetUniqueCompleteRelatedTermList(){
		HashSet<String> result = new HashSet<String>();

		Set conceptset = Concepts.entrySet();
		Iterator conceptset_it = conceptset.iterator();
		
		while(conceptset_it.hasNext()){
			Map.Entry<String, ConceptCandidate> entry = (Map.Entry<String, ConceptCandidate>) conceptset_it.next();
			ConceptCandidate concept = entry.getValue();
			ArrayList<String> temp = concept.GetAllPreferredTermsList();
			Iterator<String> temp_it = temp.iterator();
			while(temp_it.hasNext()){
				result.add(temp_it.next());
			}
		}
		return result;
	}
	
	public HashSet<String> GetUniqueCompleteRelatedTermListFilteredBySemType(SemGroupConfReader semgroupconfreader){
		HashSet<String> result = new HashSet<String>();

		Set conceptset = Concepts.entrySet();
		Iterator conceptset_it = conceptset.iterator();
		
		while(conceptset_it.hasNext()){
			Map.Entry<String, ConceptCandidate> entry = (Map.Entry<String, ConceptCandidate>) conceptset_it.next();
			ConceptCandidate concept = entry.getValue();
			ArrayList<String> temp = concept.GetAllPreferredTermsListFilteredBySemType(semgroupconfreader);
			Iterator<String> temp_it = temp.iterator();
			while(temp_it.hasNext()){
				result.add(temp_it.next());
			}
		}
		return result;
	}
	
	/**
	 * Prints the name, then a Concept List header before each candidate's own text, in
	 * preferred-name order.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		result.append("TermName: "+ TermName + NEW_LINE);
			Set conceptset = Concepts.entrySet();
			Iterator conceptset_it = conceptset.iterator();
			while(conceptset_it.hasNext()){
				Map.Entry<String, ConceptCandidate> entry = (Map.Entry<String, ConceptCandidate>) conceptset_it.next();
				ConceptCandidate concept = entry.getValue();
				result.append("Concept List: "+NEW_LINE);
				result.append(concept);
			}		
		return result.toString();
	}

}

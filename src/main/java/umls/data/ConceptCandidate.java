package umls.data;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import jdbc.UMLS_DB_Interface;

/**
 * A concept found for a searched name, with the concepts related to it (by any relation but AQ and
 * SIB), keyed by their CUI: their relations, semantic types and preferred names.
 */
public class ConceptCandidate {
	private String CUI;
	private String PreferredTerm;
	private TreeMap<String, TreeMap<String, Relation>> RelatedRelations;
	private TreeMap<String, TreeMap<String, SemanticType>> RelatedSemanticTypes;
	private TreeMap<String, ArrayList<String>> RelatedPreferredTerms;

	public ConceptCandidate(String cui, String preferredTerm){
		CUI = cui;
		PreferredTerm = preferredTerm;
		RelatedRelations = new TreeMap<String, TreeMap<String, Relation>>();
		RelatedSemanticTypes = new TreeMap<String, TreeMap<String, SemanticType>>();
		RelatedPreferredTerms = new TreeMap<String, ArrayList<String>>();
	}

	/**
	 * The query gives one "cui2:rel:rela:tui:sty" row for each relation and semantic type of a related
	 * concept; the rows are grouped by cui2, then each related concept gets its preferred names.
	 */
	public void CreateExpandedConceptsBySemanticType(UMLS_DB_Interface umlsdb) throws SQLException {
		Iterator<String> rows_it = umlsdb.GetCUIRelationsAndSemTypeByCUI(CUI).iterator();
		while(rows_it.hasNext()){
			String[] row = rows_it.next().split(":", 5);
			if(!RelatedRelations.containsKey(row[0])){
				RelatedRelations.put(row[0], new TreeMap<String, Relation>());
				RelatedSemanticTypes.put(row[0], new TreeMap<String, SemanticType>());
			}
			RelatedRelations.get(row[0]).put(row[1]+":"+row[2], new Relation(row[1], row[2]));
			RelatedSemanticTypes.get(row[0]).put(row[3], new SemanticType(row[3], row[4]));
		}
		Iterator<String> cui2_it = RelatedRelations.keySet().iterator();
		while(cui2_it.hasNext()){
			String cui2 = cui2_it.next();
			RelatedPreferredTerms.put(cui2, umlsdb.GetPreferedNameByCUI(cui2));
		}
	}

	public ArrayList<String> GetAllPreferredTermsList(){
		ArrayList<String> result = new ArrayList<String>();
		Iterator<ArrayList<String>> terms_it = RelatedPreferredTerms.values().iterator();
		while(terms_it.hasNext()){
			result.addAll(terms_it.next());
		}
		return result;
	}

	/**
	 * Keeps the names of the related concepts that have at least one semantic type the reader allows.
	 */
	public ArrayList<String> GetAllPreferredTermsListFilteredBySemType(SemGroupConfReader semgroupconfreader){
		ArrayList<String> result = new ArrayList<String>();
		Iterator<String> cui2_it = RelatedPreferredTerms.keySet().iterator();
		while(cui2_it.hasNext()){
			String cui2 = cui2_it.next();
			Iterator<String> tui_it = RelatedSemanticTypes.get(cui2).keySet().iterator();
			boolean allowed = false;
			while(tui_it.hasNext()){
				allowed = semgroupconfreader.isAllowedSemanticType(tui_it.next()) || allowed;
			}
			if(allowed) result.addAll(RelatedPreferredTerms.get(cui2));
		}
		return result;
	}

	/**
	 * The concept on one line, then one indented line per related concept: its CUI, preferred names,
	 * relations (rel/rela) and semantic types (TUI STY).
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		result.append(CUI + " " + PreferredTerm + NEW_LINE);
		Iterator<String> cui2_it = RelatedRelations.keySet().iterator();
		while(cui2_it.hasNext()){
			String cui2 = cui2_it.next();
			result.append("\t" + cui2 + " " + RelatedPreferredTerms.get(cui2));
			Iterator<Relation> rel_it = RelatedRelations.get(cui2).values().iterator();
			while(rel_it.hasNext()){
				Relation relation = rel_it.next();
				result.append(" " + relation.GetRel() + "/" + relation.GetRela());
			}
			Iterator<SemanticType> sty_it = RelatedSemanticTypes.get(cui2).values().iterator();
			while(sty_it.hasNext()){
				SemanticType semtype = sty_it.next();
				result.append(" " + semtype.GetTUI() + " " + semtype.GetSTY());
			}
			result.append(NEW_LINE);
		}
		return result.toString();
	}
}

/*
 * Turns one search string into a block of related UMLS terms, either unfiltered or restricted by a
 * SemGroupConfReader. Every public method does the same steps. It builds a Term, has it fetch its
 * concepts from the database, collects the unique related terms and joins them with the platform
 * line separator. The gene and biological-process variants have identical bodies, so both give the
 * same result for the same input.
 */
package umls.data;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import jdbc.UMLS_DB_Interface;

public class Keyword {

	public String GetKeywordBySingleGene(String Gene, UMLS_DB_Interface umlsdb) throws SQLException{
		StringBuilder result = new StringBuilder();
		result.append(PrintUniqueRelatedTerms(Gene, umlsdb));
		return result.toString();	
	}

	public String GetKeywordBySingleBiologicalProcess(String BiologicaProcess, UMLS_DB_Interface umlsdb) throws SQLException{
		StringBuilder result = new StringBuilder();
		result.append(PrintUniqueRelatedTerms(BiologicaProcess, umlsdb));
		return result.toString();	
	}


	public String GetKeywordBySingleGeneFilteredBySemType(String Gene, UMLS_DB_Interface umlsdb, SemGroupConfReader semgroupconfreader) throws SQLException{
		StringBuilder result = new StringBuilder();
		result.append(PrintUniqueRelatedTermsFilteredBySemType(Gene, umlsdb, semgroupconfreader));	
		return result.toString();	
	}

	public String GetKeywordBySingleBiologicalProcessFilteredBySemType(String BiologicaProcess, UMLS_DB_Interface umlsdb, SemGroupConfReader semgroupconfreader) throws SQLException{
		StringBuilder result = new StringBuilder();
		result.append(PrintUniqueRelatedTermsFilteredBySemType(BiologicaProcess, umlsdb, semgroupconfreader));	
		return result.toString();	
	}


	/**
	 * Each term is followed by a separator, including the last. Two terms A and B give A,
	 * separator, B, separator, and no terms give an empty string. The order follows HashSet
	 * iteration, neither insertion nor alphabetical. A SQLException from the lookup propagates to
	 * the caller.
	 */
	private static String PrintUniqueRelatedTerms(String termstring, UMLS_DB_Interface umlsdb) throws SQLException{
		StringBuilder result = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		Term genericterm = new Term(termstring);
		genericterm.CreateConcepts(umlsdb);
		HashSet<String> uniquerelatedterms = genericterm.GetUniqueCompleteRelatedTermList();
		Iterator<String> uniquerelatedterms_itr = uniquerelatedterms.iterator();
		while(uniquerelatedterms_itr.hasNext()){
			result.append(uniquerelatedterms_itr.next()+NEW_LINE);
		}
		return result.toString();
	}

	/**
	 * Joins terms the same way as the unfiltered helper. The semantic-type check is done by Term
	 * with the reader, whose groups and types must already be loaded.
	 */
	private static String PrintUniqueRelatedTermsFilteredBySemType(String termstring, UMLS_DB_Interface umlsdb, SemGroupConfReader semgroupconfreader) throws SQLException{
		StringBuilder result = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		Term genericterm = new Term(termstring);
		genericterm.CreateConcepts(umlsdb);
		HashSet<String> uniquerelatedterms = genericterm.GetUniqueCompleteRelatedTermListFilteredBySemType(semgroupconfreader);
		Iterator<String> uniquerelatedterms_itr = uniquerelatedterms.iterator();
		while(uniquerelatedterms_itr.hasNext()){
			result.append(uniquerelatedterms_itr.next()+NEW_LINE);
		}
		return result.toString();
	}

}

package umls.data;

import java.sql.SQLException;
import java.util.List;

import jdbc.UMLS_DB_Interface;
import umls.data.jaxb.ExpandedTermsType;
import umls.data.jaxb.ObjectFactory;
import umls.data.jaxb.TermType;

/**
 * The expansion of Keywords for one gene and one process, with extra semantic groups allowed beside
 * those of the configuration file, returned as terms (process, gene, expanded term) instead of text.
 */
public class GenKeywords {
	private String confFilePath;
	private List<String> expanGroups;

	public GenKeywords(String confPath, List<String> expanGroups){
		this.confFilePath = confPath;
		this.expanGroups = expanGroups;
	}

	public ExpandedTermsType generate(String gene, String process) throws SQLException {
		String username = "dbuser";
		String password = "PASSWORD_PLACEHOLDER";
		String dbname = "umls";
		String hostname = System.getProperty("umls.url", "jdbc:mysql://umls-db.example:3306/");

		UMLS_DB_Interface umlsdb = new UMLS_DB_Interface();
		try {
			umlsdb.SetUpConnection(hostname, username, password, dbname);
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		// The extra groups go in before the types are read, so that their types are allowed too.
		SemGroupConfReader sgcr = new SemGroupConfReader(confFilePath);
		sgcr.ReadAllowedSemanticGroups();
		sgcr.setAllowedSemanticGroups(expanGroups);
		sgcr.ReadAllowedSemanticTypes();
		String expansion = new Keyword().GetKeywordBySingleGeneFilteredBySemType(gene, umlsdb, sgcr);
		umlsdb.CloseConnection();

		ObjectFactory factory = new ObjectFactory();
		ExpandedTermsType result = factory.createExpandedTermsType();
		String[] terms = expansion.split(System.getProperty("line.separator"));
		for (int i=0; i<terms.length; i++){
			if (terms[i].isEmpty()) continue;
			TermType term = factory.createTermType();
			term.setTerm1(process);
			term.setTerm2(gene);
			term.setTerm3(terms[i]);
			result.getTerm().add(term);
		}
		return result;
	}
}

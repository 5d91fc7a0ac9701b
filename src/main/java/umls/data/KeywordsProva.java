/*
 * Manual run of the expansion path that connects to the database and loads semantic groups from
 * confsem.txt in the working directory. It prints the allowed types and a separator, then expands
 * the fixed term vegf and prints the resulting Term.
 */
package umls.data;

import java.sql.SQLException;
import java.util.HashSet;

import jdbc.UMLS_DB_Interface;

public class KeywordsProva 
{
    public static void main( String[] args )throws ClassNotFoundException, SQLException{
    	String username = "dbuser";
		String password = "PASSWORD_PLACEHOLDER";
		String dbname = "umls";
		String hostname = System.getProperty("umls.url", "jdbc:mysql://203.0.113.10:3306/");

		HashSet<String> result = new HashSet();
		
		UMLS_DB_Interface umlsdb = new UMLS_DB_Interface();
		umlsdb.SetUpConnection(hostname, username, password, dbname);
		
		SemGroupConfReader sgcr = new SemGroupConfReader("confsem.txt");
		sgcr.ReadAllowedSemanticGroups();
		sgcr.ReadAllowedSemanticTypes();
		sgcr.PrintAllowedSemanticTypes();
		System.out.println("\t\t---\t\t");
		
		Term termine = new Term("vegf");
		termine.CreateConcepts(umlsdb);
		System.out.println(termine);
		
				
	}
}

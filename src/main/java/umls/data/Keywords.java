/*
 * Command-line program that expands genes and biological processes into related UMLS terms and
 * prints Boolean search queries built from them. main parses options, opens the database
 * connection and loads the semantic-group filter. It then expands every gene and every process
 * through Keyword into two TreeMaps keyed by the input name, formats queries with PrintMethod2 and
 * closes the connection. Each map value is one newline-separated string, which the print methods
 * split back into single terms. PrintMethod1 and ExpandGenes are other formatting and expansion
 * paths that main does not call.
 */
package umls.data;

import gnu.getopt.Getopt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jdbc.UMLS_DB_Interface;

public class Keywords 
{	
	public static void main( String[] args )throws ClassNotFoundException, SQLException{
		/** Command line parameters and database connection settings */
		String semtypeconfilename = "";
		String username = "dbuser";
		String password = "PASSWORD_PLACEHOLDER";
		String dbname = "umls";
		// The JDBC URL can be overridden with the umls.url system property; the other connection
		// settings are fixed here.
		String hostname = System.getProperty("umls.url", "jdbc:mysql://umls-db.example:3306/");
		
		TreeMap<String, String> ExpandedGenes = new TreeMap<String, String>();
		TreeMap<String, String> ExpandedBiologicalProcesses = new TreeMap<String, String>();
		
		ArrayList<String> EO = new ArrayList<String>();
		Keyword keygenerator = new Keyword();
		String[] genes = null;
		String[] processes = null;
		
		/**Manage the command line parameters and options*/
		Getopt g = new Getopt("Keywords",args, "g:p:c:");
		int c;
		String arg;
		
		// Each of -g, -p and -c needs an argument. -g and -p take colon-separated lists, so -g A:B
		// yields the two names A and B, and a repeated option keeps only its last value.
		while ((c = g.getopt()) != -1) {
		     switch(c){
		     case 'c':
		         arg = g.getOptarg();
		         semtypeconfilename = arg;
		         break;
		     case 'g':
		         arg = g.getOptarg();
		         genes = arg.split(":");
		    	 break;
		     case 'p':
		         arg = g.getOptarg();
				 processes = arg.split(":");
				break;
		       
		     // An unrecognised option or a missing argument ends the program with status 1 before
		     // any connection is made.
		     case '?':
		    	 System.exit(1);
		     break;
		     default:
		         System.exit(1);
		         System.out.println("default");
		         break;
		     }
		     
		}
		
		// The connection and the semantic filter must both be ready before the expansion loops,
		// which query the database and consult the filter.
		UMLS_DB_Interface umlsdb = new UMLS_DB_Interface();
		umlsdb.SetUpConnection(hostname, username, password, dbname);
		
		SemGroupConfReader sgcr = new SemGroupConfReader(semtypeconfilename);
		sgcr.ReadAllowedSemanticGroups();
		sgcr.ReadAllowedSemanticTypes();
		
		// Genes use the same filtered expansion call as processes. A name given twice keeps only
		// its last expansion in the TreeMap.
		for (int i=0;genes!=null && i<genes.length;i++){
			if (genes!=null){
				ExpandedGenes.put(genes[i],keygenerator.GetKeywordBySingleBiologicalProcessFilteredBySemType(genes[i], umlsdb, sgcr));
			}
		}
		for(int i=0; processes!=null && i<processes.length; i++){
			if (processes!=null){
				ExpandedBiologicalProcesses.put(processes[i],keygenerator.GetKeywordBySingleBiologicalProcessFilteredBySemType(processes[i], umlsdb, sgcr));
				System.out.println("Dentro il modulo di espansione: "+ExpandedBiologicalProcesses.size()+" processi inseriti");
			}
			
		}
		
		// Only the first process name becomes the leading term of each query; without -p it is empty.
		System.out.print(PrintMethod2(processes!=null ? processes[0] : "",ExpandedGenes, ExpandedBiologicalProcesses));		
		
		
		umlsdb.CloseConnection();
	}

	/**
	 * Builds three query lines per expanded gene term: process AND gene AND term, then two
	 * indented alternatives that each drop either the gene or the process. Genes come in TreeMap
	 * key order. For gene vegf expanded to A, newline, B, newline, the split gives A and B, so six
	 * lines result. An empty expansion splits to one empty string and still yields three lines.
	 */
	public static String PrintMethod2(String bioproc, TreeMap<String, String> ExpandedGenes, TreeMap<String, String> ExpandedBiologicalProcesses){
		
		StringBuilder result = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		
		ArrayList<String> EP = new ArrayList<String>();
		Set bioproc_set = ExpandedBiologicalProcesses.entrySet();
		Iterator bioproc_it = bioproc_set.iterator();
		
		while(bioproc_it.hasNext()){
			Map.Entry<String, String> entrybioproc = (Map.Entry<String, String>) bioproc_it.next();
			String[] EP_splitted = entrybioproc.getValue().split("\n"); //splitto il valore dell'entry bioproc per poter prendere il singolo processo
			for(int i=0; i<EP_splitted.length; i++){
				EP.add(EP_splitted[i]);
			}
			
				
		}
		
		Iterator<String> genes_it = ExpandedGenes.keySet().iterator();
		while(genes_it.hasNext()){
			String gene = genes_it.next();
			Iterator<String> EP_it = EP.iterator();
			while(EP_it.hasNext()){
				System.out.println("EP_it.hasnext()");
				String s = EP_it.next();
			}
			
		}

		
		genes_it = ExpandedGenes.keySet().iterator();
		while(genes_it.hasNext()){
			String gene = genes_it.next();
			String expandedgenes = ExpandedGenes.get(gene);
			String[] geneset = expandedgenes.split("\n");
			for (int i=0;i<geneset.length;i++){
				result.append(bioproc+" "+"AND"+" "+gene+" "+"AND"+" "+geneset[i]+NEW_LINE);
				result.append("	Alternative: "+bioproc+" "+"AND"+" "+geneset[i]+NEW_LINE);
				result.append("	Alternative: "+gene+" "+"AND"+" "+geneset[i]+NEW_LINE);
			}


		}
		
		
		
		return result.toString();
	}

	/**
	 * Appends every expanded gene term to the caller's EG list, so any entries already in it are
	 * used too. Then, for each process and each of its expanded terms, it prints one quoted query
	 * per collected gene term. Queries go straight to standard output and nothing is appended to
	 * result, so the returned string is empty.
	 */
	public static String PrintMethod1(TreeMap<String, String> ExpandedGenes, TreeMap<String, String> ExpandedBiologicalProcesses, ArrayList<String> EG) {
		StringBuilder result = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		
		Set gene_set = ExpandedGenes.entrySet();
		Iterator gene_it = gene_set.iterator();
		while(gene_it.hasNext()){
			Map.Entry<String, String> entrygene = (Map.Entry<String, String>) gene_it.next();
			String gene = entrygene.getKey();
			String[] EG_splitted = entrygene.getValue().split("\n");
			for(int i=0; i<EG_splitted.length; i++){
				EG.add(EG_splitted[i]);
			}
			
				
		}
		
		Set bioproc_set = ExpandedBiologicalProcesses.entrySet();
		Iterator bioproc_it = bioproc_set.iterator();
		while(bioproc_it.hasNext()){
			Map.Entry<String, String> entrybioproc = (Map.Entry<String, String>) bioproc_it.next();
			String bioproc = entrybioproc.getKey();
			String[] EP = entrybioproc.getValue().split("\n"); //splitto il valore dell'entry bioproc per poter prendere il singolo processo
			for(int i=0; i<EP.length; i++){
				Iterator<String> EGj = EG.iterator();
				while(EGj.hasNext()){
					System.out.println("\""+ bioproc + "\"" + " " + "AND" +" "+ "\"" + EP[i] + "\""+ " " + "AND" + " "+ "\"" + EGj.next() + "\"");
				}
			}
			
				
		}
		return result.toString();
	}
		
	/** ----------------------------------------------------
	 * I genes passati sono una array di tipo String.
	 * Estrapola il nome del gene dall'array uno alla volta con il 
	 * ciclo for. Dopodichè espande la keyword con il metodo
	 * GetKeywordBySingleGene. Deve essere usato solo 
	 * in caso di genes!=null
	 * -----------------------------------------------------
	 */
	public static String ExpandGenes(String[] genes, Keyword keygen, UMLS_DB_Interface umlsdb) throws SQLException{
		// Concatenates each gene's block in array order. A repeated gene name is expanded and
		// appended again, and an empty array gives an empty string.
		String result = "";
		for (int i=0; i<genes.length; i++){
			String gene = genes[i];
			result += keygen.GetKeywordBySingleGene(gene, umlsdb);
		}
		return result;
	}
	
}

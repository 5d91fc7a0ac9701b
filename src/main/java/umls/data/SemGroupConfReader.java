/*
 * Decides which semantic types count as allowed. ReadAllowedSemanticGroups loads group ids, one
 * per line, from the configured file. ReadAllowedSemanticTypes then reads SemGroups.txt from the
 * working directory and keeps the TUIs whose group is allowed, so the groups must be loaded first.
 * isAllowedSemanticType answers lookups by TUI against that result.
 */
package umls.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class SemGroupConfReader {
	private TreeMap<String,SemanticType> AllowedSemanticTypes;
	private HashSet<String> AllowedSemanticGroups;
	static Logger logger = Logger.getLogger(SemGroupConfReader.class.getName());
	private String confFilePath = "";
	public SemGroupConfReader(String path) {
		this.confFilePath = path;
		AllowedSemanticGroups=new HashSet<String>();
		AllowedSemanticTypes=new TreeMap<String, SemanticType>();
	}

	public void ReadAllowedSemanticGroups(){
		File confsemFile = new File(confFilePath);
		try
		{
			BufferedReader input = new BufferedReader(new FileReader(confsemFile));
			String line = "";
			
			// Each line is stored as it stands, without trimming, and only matches a SemGroups.txt
			// line whose first field equals it exactly; duplicates collapse in the set.
			while((line = input.readLine()) != null){
				AllowedSemanticGroups.add(line);
			}	
			input.close();
		}
		catch(IOException ioe)
		{
			// A missing or unreadable file is only reported. No exception escapes, and any groups
			// read before the failure stay.
			ioe.printStackTrace();
		}
	}
	
	public void ReadAllowedSemanticTypes(){
		File semgroupFile = new File("SemGroups.txt");
		try (BufferedReader input = new BufferedReader(new FileReader(semgroupFile)))
		{
			String line = "";

			while((line = input.readLine()) != null)
			{
				// Lines are split on the pipe character and need at least four fields: group id,
				// group name, TUI and type name. A shorter line throws an unchecked index
				// exception that the IOException handler does not catch.
				String[] semgroupsplittedline = line.split("\\|");
				String group_id = semgroupsplittedline[0];
				String group_name = semgroupsplittedline[1];
				String tui = semgroupsplittedline[2];
				String sty = semgroupsplittedline[3];
				if (AllowedSemanticGroups.contains(group_id)){
					// Keyed by TUI, so a TUI listed under two allowed groups keeps the entry from
					// the later line.
					AllowedSemanticTypes.put(tui, new SemanticType(tui,sty));
				}


			}
			System.out.println("ALGORITMO EXPANSIONE: "+
			AllowedSemanticGroups.size() + " semantic group e "
			+ AllowedSemanticTypes.size() + " semantic types");
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			System.out.println(semgroupFile.getAbsolutePath());
		}
	}

	public void PrintAllowedSemanticTypes(){
		Set semtype_set = AllowedSemanticTypes.entrySet();
		Iterator semtype_it = semtype_set.iterator();
		while(semtype_it.hasNext()){
			Map.Entry<String, SemanticType> allowedsemtype = (Map.Entry<String, SemanticType>) semtype_it.next();
			SemanticType semtype = allowedsemtype.getValue();
			System.out.println(semtype.GetTUI() + " " + semtype.GetSTY());
		}
	}
	
	public boolean isAllowedSemanticType(String tui) {
		if(AllowedSemanticTypes.containsKey(tui)) return true;
		else return false;
	}
	
	/**
	 * Adds to the groups already loaded rather than replacing them, and affects the types only if
	 * called before ReadAllowedSemanticTypes.
	 */
	public void setAllowedSemanticGroups(List<String> expanGroups){
		logger.warn("Semgroups: " + expanGroups.size());
		for (String group : expanGroups) {
			logger.warn("code: "+ group);
			AllowedSemanticGroups.add(group);
		}
	}
}

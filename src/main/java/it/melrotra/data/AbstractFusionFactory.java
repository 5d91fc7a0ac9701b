/*
 * Declares what a fusion source provides. It builds the fusions for a gene pair straight from
 * files, registers candidates by file name or by gene pair, and returns the fusions it has
 * gathered, grouped by file name.
 */
package it.melrotra.data;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface AbstractFusionFactory {

    public Collection<Fusion> getFusionUncached(String gene_name1,
			String gene_name2, String folder) throws FileNotFoundException;

	public void addCandidate(String filename) throws FileNotFoundException;

	public void addCandidate(String gene1_name,String gene2_name, String folder) throws FileNotFoundException;
	
	public  Map<String, List<Fusion>> getFusions() ;
	
	public List<Fusion> getFusions(String filename);

}

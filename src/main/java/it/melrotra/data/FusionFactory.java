package it.melrotra.data;

import it.melrotra.CreateReport.CreateReport;
import it.melrotra.NGS.GTFInterface;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FusionFactory implements AbstractFusionFactory {

	static Logger logger = Logger.getLogger(CreateReport.class);

	GTFInterface gtfi;
	public FusionFactory(GTFInterface gtfi) {
		this.gtfi = gtfi;
		// Fusions are keyed by the junction file path that addCandidate builds from the two gene
		// names.
		fusions = new HashMap<String, List<Fusion>>();
	}

	Map<String, List<Fusion>> fusions;

	@Override
	public List<Fusion> getFusionUncached(String gene_name1, String gene_name2, String folder) throws FileNotFoundException {
		throw new Error("Unresolved compilation problem: \n\tThe constructor Fusion(String, String, int, int, int, String, String) is undefined\n");
	}

	@Override
	public void addCandidate(String gene_name1,String gene_name2, String folder) throws FileNotFoundException {
		String filename = folder+"/"+gene_name1 +
				"genenameseparator" + gene_name2 + "_filtered_junction.txt";
		// A path already present is not parsed again, only logged. Gene pairs with no fusions get
		// no entry, so getFusions(filename) returns null for them.
		if(!fusions.containsKey(filename)){
			List<Fusion> f = getFusionUncached(gene_name1, gene_name2, folder);
			if(f.size() > 0)
				fusions.put(filename,f);	
		}else{
			logger.warn("double filename parsed "+ filename);
		}

	}

	@Override
	public Map<String, List<Fusion>> getFusions() {
		return fusions;
	}

	@Override
	public List<Fusion> getFusions(String filename) {
		return fusions.get(filename);
	}

	@Override
	public void addCandidate(String filename) throws FileNotFoundException {
	}

}

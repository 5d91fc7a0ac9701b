/*
 * Builds fusions from per-gene-pair junction files and caches the non-empty results in a map keyed
 * by file path. getFusionUncached parses a file on every call. addCandidate parses each path once
 * and stores its list. The getFusions methods read that map, and getFusions() returns the field
 * itself.
 */
package it.melrotra.data;

import it.melrotra.CreateReport.CreateReport;
import it.melrotra.NGS.GTFInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.samtools.TextCigarCodec;

import org.apache.log4j.Logger;

public class FusionFactory implements AbstractFusionFactory {

	static Logger logger = Logger.getLogger(CreateReport.class);

	GTFInterface gtfi;
	public FusionFactory(GTFInterface gtfi) {
		this.gtfi = gtfi;
		fusions = new HashMap<String, List<Fusion>>();
	}

	/**
	 * Keyed by the full path built in addCandidate. Holds only lists with at least one fusion.
	 */
	Map<String, List<Fusion>> fusions;

	@Override
	public List<Fusion> getFusionUncached(String gene_name1, String gene_name2, String folder) throws FileNotFoundException {
		// For folder out and genes A and B, the path is
		// out/AgenenameseparatorB_filtered_junction.txt.
		String filename = folder+"/"+gene_name1 +
				"genenameseparator" + gene_name2 + "_filtered_junction.txt";
		List<Fusion> result = new ArrayList<Fusion>();
		// A missing file gives an empty list after a warning. FileReader still throws if the file
		// exists but cannot be opened.
		if (!new File(filename).exists()) {
			logger.warn("Warning: File " + filename + " not found...");
			return result;
		}
		BufferedReader br = new BufferedReader(new FileReader(filename));
		try {
			// One Fusion per junction: a header "ID numreads strand1 strand2" and numreads read
			// lines; the breakpoints are those of the first read, as CreateReport computes them.
			String line;
			while ((line = br.readLine()) != null) {
				String[] header = line.split(" ");
				// The header needs at least four space-separated fields, and field 1 must be an
				// integer.
				int num_reads = Integer.parseInt(header[1]);
				Fusion f = null;
				for (int i = 0; i < num_reads; ++i) {
					// The file must hold num_reads lines after the header; if it ends early, read
					// is null and split fails.
					String read = br.readLine();
					if (f == null) {
						String[] fields = read.split("\t");
						TextCigarCodec tcc = new TextCigarCodec();
						int breakpoint1 = Integer.parseInt(fields[3]) + CreateReport.get5MappingLenght(tcc.decode(fields[4]));
						int breakpoint2 = Integer.parseInt(fields[6]) + CreateReport.get3MappingLenght(tcc.decode(fields[7]));
						// The gene ids double as display names. The header strands fill both the
						// gene strands and the spanning strands. The count is preset to num_reads
						// because the line-based addRead does not increment it.
						f = new Fusion(gene_name1, gene_name2, gene_name1, gene_name2, breakpoint1, breakpoint2,
								num_reads, header[2], header[3], header[2], header[3]);
						result.add(f);
					}
					// Every read, the first included, widens the spanning regions and resets ref1
					// and ref2.
					f.addRead(read);
				}
			}
		} catch (IOException e) {
			// An I/O error is printed, and the fusions parsed so far are still returned.
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void addCandidate(String gene_name1,String gene_name2, String folder) throws FileNotFoundException {
		String filename = folder+"/"+gene_name1 +
				"genenameseparator" + gene_name2 + "_filtered_junction.txt";
		// A path already cached is not parsed again and only logs a warning. An empty result is
		// not stored, so that path is parsed again on a later call.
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
		// Returns null for a path that was never cached or whose file gave no fusions.
		return fusions.get(filename);
	}

	@Override
	public void addCandidate(String filename) throws FileNotFoundException {
	}

}

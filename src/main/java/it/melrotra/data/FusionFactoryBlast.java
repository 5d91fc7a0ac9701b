/*
 * Builds the fusions for one gene pair from a single tab-separated spanning file, grouping
 * matching lines by their breakpoint pair. Each new breakpoint gets a Fusion whose strands,
 * display names and references come from the GTF lookup. Every matching line, the first included,
 * adds one supporting read.
 */
package it.melrotra.data;

import it.melrotra.NGS.GTFInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FusionFactoryBlast implements AbstractFusionFactory {

	private static Logger logger = Logger
			.getLogger(FusionFactoryBlast.class);

	GTFInterface gtfi;

	public FusionFactoryBlast(GTFInterface gtfi) {
		this.gtfi = gtfi;
	}

	@Override
	public Collection<Fusion> getFusionUncached(String xloc1, String xloc2,
			String path) throws FileNotFoundException {

		// path names the spanning file itself, not a folder.
		File spanningfile = new File(path);

		Map<Breakpoint, Fusion> fusion_map = new HashMap<Breakpoint, Fusion>();

		if (!spanningfile.exists()) {
			logger.warn("Warning: File " + path + " not found...");
			// A missing file gives an empty collection after a warning instead of an exception.
			return new ArrayList<Fusion>();

		}

		{
			FileReader fr = new FileReader(spanningfile);
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			try {
				
				while ((line = br.readLine()) != null) {
					String[] splitted_line = line.split("\t");

					// Columns 1 and 2 must equal the pair exactly and in this order, so lines for
					// the reversed pair are skipped.
					if (splitted_line[1].equals(xloc1)
							&& splitted_line[2].equals(xloc2)) {

						// Columns 4 and 5 hold the breakpoints. Lines with the same pair, for
						// example 1500 and 8200, share one Fusion.
						Breakpoint bp = new Breakpoint(splitted_line[4],
								splitted_line[5]);
						Fusion f = fusion_map.get(bp);
						if (f == null) {

							// Looked up once per new breakpoint. getGeneNameByGeneId must return a
							// non-empty list, since its first entry becomes the display name.
							String strand1 = gtfi
									.getStrandbyGeneId(xloc1);
							String strand2 = gtfi
									.getStrandbyGeneId(xloc2);
							String gene_name1Str = gtfi
									.getGeneNameByGeneId(xloc1).get(0);
							String gene_name2Str = gtfi
									.getGeneNameByGeneId(xloc2).get(0);
							String gene_name1 = xloc1;
							String gene_name2 = xloc2;

							// The read count starts at 0 because every line, this one included, is
							// counted by addRead just below. Columns 7 and 8 seed the spanning
							// strands.
							f = new Fusion(gene_name1, gene_name2,
									gene_name1Str, gene_name2Str,
									Integer.parseInt(splitted_line[4]),
									Integer.parseInt(splitted_line[5]), 0,
									strand1, strand2, splitted_line[7],
									splitted_line[8]);
							f.setRef1(gtfi.getReferenceNameByGeneId(xloc1));
							f.setRef2(gtfi.getReferenceNameByGeneId(xloc2));
							fusion_map.put(bp, f);
							
						}
						// Column 0 is the read id, 3 the gene 1 read start, 6 the gene 2 read end
						// and 9 the mate, so each matching line needs at least ten columns.
						f.addRead(splitted_line[0],
								Integer.parseInt(splitted_line[3]),
								Integer.parseInt(splitted_line[6]),
								splitted_line[7], splitted_line[8],
								splitted_line[9]);
						
					}

				}

			} catch (IOException e) {
				// An I/O error is printed, and the fusions grouped so far are still returned.
				e.printStackTrace();
			} finally {
				// Closing the BufferedReader also closes fr, so the second close has no further
				// effect.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		// Returns the map's value view, in no particular order rather than file order.
		return fusion_map.values();
	}

	@Override
	public void addCandidate(String filename) throws FileNotFoundException {
		
	}

	@Override
	public void addCandidate(String gene1, String gene2, String folder)
			throws FileNotFoundException {
		
	}

	@Override
	public Map<String, List<Fusion>> getFusions() {
		return null;
	}

	@Override
	public List<Fusion> getFusions(String filename) {
		return null;
	}
}

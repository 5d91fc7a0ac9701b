import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for cuffcompare, as Launcher.runCufflinks calls it in de-novo mode (-n):
 * <pre>cuffcompare QUERY.gtf -r REF.gtf -o PREFIX</pre>
 * Writes PREFIX.combined.gtf: the exon lines of the assembled (QUERY) transcripts, each with
 * gene_id "XLOC_nnnnnn" (transcripts whose spans overlap on the same contig and strand share a locus),
 * transcript_id "TCONS_nnnnnnnn", the gene_name of the matched reference transcript (its gene_id when
 * it has no name) and a class_code. Only exon lines of both GTFs are read. Class codes, from the
 * reference transcripts whose exons overlap the assembled one ('.' strand matches either strand and
 * takes the reference's):
 * <ul><li>"=" same strand, same intron chain (two single-exon transcripts have the same, empty one);</li>
 * <li>"j" same strand, at least one intron in common;</li>
 * <li>"o" same strand, other exon overlap;</li>
 * <li>"x" exon overlap on the opposite strand only;</li>
 * <li>"u" no exon overlap (no gene_name).</li></ul>
 * The match is the first of =, j, o, x found, then the one with the most overlapping bases.
 */
public class Cuffcompare {

	static class Transcript {
		String id, ref, geneName;
		char strand;
		List<int[]> exons = new ArrayList<int[]>();
		String classCode = "u";

		int start() { return exons.get(0)[0]; }
		int end() { return exons.get(exons.size() - 1)[1]; }

		List<String> introns() {
			List<String> introns = new ArrayList<String>();
			for (int i = 1; i < exons.size(); i++)
				introns.add(exons.get(i - 1)[1] + "-" + exons.get(i)[0]);
			return introns;
		}

		int overlap(Transcript other) {
			int bases = 0;
			for (int[] a : exons)
				for (int[] b : other.exons)
					bases += Math.max(0, Math.min(a[1], b[1]) - Math.max(a[0], b[0]) + 1);
			return bases;
		}
	}

	static final Pattern ATTRIBUTE = Pattern.compile("(\\S+) \"([^\"]*)\"");

	/** The transcripts of the exon lines of a GTF, by transcript_id, exons sorted by start. */
	static List<Transcript> read(String gtf) throws IOException {
		Map<String, Transcript> transcripts = new LinkedHashMap<String, Transcript>();
		for (String line : Files.readAllLines(Paths.get(gtf))) {
			String[] f = line.split("\t");
			if (f.length < 9 || !f[2].equals("exon")) continue;
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			Matcher m = ATTRIBUTE.matcher(f[8]);
			while (m.find()) attributes.put(m.group(1), m.group(2));
			String id = attributes.get("transcript_id");
			Transcript t = transcripts.get(id);
			if (t == null) {
				t = new Transcript();
				t.id = id;
				t.ref = f[0];
				t.strand = f[6].charAt(0);
				t.geneName = attributes.getOrDefault("gene_name", attributes.get("gene_id"));
				transcripts.put(id, t);
			}
			t.exons.add(new int[] { Integer.parseInt(f[3]), Integer.parseInt(f[4]) });
		}
		for (Transcript t : transcripts.values())
			t.exons.sort(Comparator.comparingInt(e -> e[0]));
		return new ArrayList<Transcript>(transcripts.values());
	}

	/** Sets class code, gene name and, for a '.' strand, the strand of the best reference match. */
	static void classify(Transcript query, List<Transcript> reference) {
		String codes = "=jox";
		int bestRank = codes.length(), bestOverlap = 0;
		for (Transcript r : reference) {
			if (!r.ref.equals(query.ref)) continue;
			int overlap = query.overlap(r);
			if (overlap == 0) continue;
			char code;
			if (query.strand != '.' && query.strand != r.strand) code = 'x';
			else if (query.introns().equals(r.introns())) code = '=';
			else {
				List<String> shared = query.introns();
				shared.retainAll(r.introns());
				code = shared.isEmpty() ? 'o' : 'j';
			}
			int rank = codes.indexOf(code);
			if (rank < bestRank || rank == bestRank && overlap > bestOverlap) {
				bestRank = rank;
				bestOverlap = overlap;
				query.classCode = String.valueOf(code);
				query.geneName = r.geneName;
				if (query.strand == '.') query.strand = r.strand;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		String query = null, reference = null, prefix = "cuffcmp";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-r")) reference = args[++i];
			else if (args[i].equals("-o")) prefix = args[++i];
			else query = args[i];
		}
		if (query == null || reference == null) {
			System.err.println("usage: cuffcompare QUERY.gtf -r REF.gtf -o PREFIX");
			System.exit(1);
		}
		List<Transcript> references = read(reference);
		List<Transcript> transcripts = read(query);
		for (Transcript t : transcripts) {
			t.geneName = null;
			classify(t, references);
		}
		transcripts.sort(Comparator.comparing((Transcript t) -> t.ref).thenComparing(t -> t.strand)
				.thenComparingInt(Transcript::start));
		try (PrintWriter out = new PrintWriter(prefix + ".combined.gtf")) {
			int locus = 0, locusEnd = 0, number = 0;
			Transcript previous = null;
			for (Transcript t : transcripts) {
				if (previous == null || !previous.ref.equals(t.ref) || previous.strand != t.strand
						|| t.start() > locusEnd) {
					locus++;
					locusEnd = t.end();
				}
				locusEnd = Math.max(locusEnd, t.end());
				previous = t;
				number++;
				for (int[] e : t.exons)
					out.println(t.ref + "\tCuffcompare\texon\t" + e[0] + "\t" + e[1] + "\t.\t" + t.strand + "\t.\t"
							+ String.format("gene_id \"XLOC_%06d\"; transcript_id \"TCONS_%08d\"; ", locus, number)
							+ (t.geneName == null ? "" : "gene_name \"" + t.geneName + "\"; ")
							+ "oId \"" + t.id + "\"; class_code \"" + t.classCode + "\";");
			}
		}
	}
}

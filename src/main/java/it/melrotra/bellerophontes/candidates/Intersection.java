package it.melrotra.bellerophontes.candidates;

import it.melrotra.bellerophontes.data.Resout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps the reads of the two mates onto the genes of the GTF with intersectBed and writes the resout file that
 * CreateCandidateList.writeCandidateList2 reads: grouped by read id, a line holding the read id alone opens each
 * group, then one line read, mate (1 or 2), gene_id per gene whose exon the read overlaps. The file ends with an
 * empty line, which opens an empty group and so writes out the last one.
 */
public class Intersection {

	private static final Pattern GENE_ID = Pattern.compile("gene_id \"([^\"]*)\"");
	private static final Comparator<Resout> BY_READ = new Comparator<Resout>() {
		// by read id, then mate, then gene id
		public int compare(Resout r1, Resout r2) {
			int c = r1.getReadId().compareTo(r2.getReadId());
			if (c == 0)
				c = r1.getMate() - r2.getMate();
			if (c == 0)
				c = r1.getXloc().compareTo(r2.getXloc());
			return c;
		}
	};

	private String gtfPath;

	public Intersection(String gtfPath) {
		this.gtfPath = gtfPath;
	}

	public void writeResout(String bamMate1, String bamMate2, String resout) throws IOException {
		Set<Resout> records = new TreeSet<Resout>(BY_READ);
		intersect(bamMate1, (short) 1, records);
		intersect(bamMate2, (short) 2, records);

		BufferedWriter out = new BufferedWriter(new FileWriter(resout));
		String oldread = null;
		for (Resout r : records) {
			if (!r.getReadId().equals(oldread))
				out.write(r.getReadId() + "\n");
			out.write(r.getReadId() + "\t" + r.getMate() + "\t" + r.getXloc() + "\n");
			oldread = r.getReadId();
		}
		out.write("\n");
		out.close();
	}

	/**
	 * Runs intersectBed -abam bam -b gtf -bed -wa -wb: columns 0-11 are the read's BED12 line (3 its name),
	 * columns 12-20 the GTF line (14 the feature, 20 the attributes).
	 */
	private void intersect(String bam, short mate, Set<Resout> records) throws IOException {
		Process p = new ProcessBuilder("intersectBed", "-abam", bam, "-b", gtfPath, "-bed", "-wa", "-wb")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while ((line = br.readLine()) != null) {
			String[] fields = line.split("\t");
			Matcher gene = GENE_ID.matcher(fields[20]);
			if (fields[14].equals("exon") && gene.find())
				records.add(new Resout(fields[3], gene.group(1), mate));
		}
		br.close();
		try {
			if (p.waitFor() != 0)
				throw new IOException("intersectBed failed on " + bam);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}

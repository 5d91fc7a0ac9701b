/*
 * Accumulates one fusion junction: two genes, their strands, fixed breakpoints and one spanning
 * region per side that widens as supporting reads arrive. Callers build it with the breakpoints,
 * then feed reads through one of the two addRead forms. The region getters and toString read the
 * resulting state. ref1 and ref2 come either from the setters or from each tab-separated read
 * line.
 */
package it.melrotra.data;

import it.melrotra.CreateReport.CreateReport;

import net.sf.picard.util.Interval;
import net.sf.samtools.Cigar;
import net.sf.samtools.CigarElement;
import net.sf.samtools.TextCigarCodec;

public class Fusion {
	private String gene1_name, gene2_name;

	private String strand1, strand2;

	private String gene1_nameStr,gene2_nameStr;

	public Fusion(String genename1, String genename2, String gene1_nameStr,
			String gene2_nameStr, int breakpoint1, int breakpoint2,
			int num_read, String strand1, String strand2,
			String strandSpanning1, String strandSpanning2) {
		this.gene1_name = genename1;
		this.gene2_name = genename2;
		this.gene1_nameStr = gene1_nameStr;
		this.gene2_nameStr = gene2_nameStr;
		// The spanning starts begin at the breakpoints, so before any read each spanning region is
		// a single position.
		this.startspanning1 = breakpoint1;
		this.startspanning2 = breakpoint2;
		this.breakpoint1 = breakpoint1;
		this.breakpoint2 = breakpoint2;
		// Starts from the caller's count. Only the field-based addRead adds to it; the line-based
		// addRead leaves it unchanged.
		this.supportingReadNumber = num_read;
		this.strand1 = strand1;
		this.strand2 = strand2;
		this.strandSpanning1 = strandSpanning1;
		this.strandSpanning2 = strandSpanning2;
	}

	private int breakpoint1, breakpoint2;

	private int supportingReadNumber = 0;

	/**
	 * The far end of each spanning region, which may lie on either side of its breakpoint.
	 */
	private int startspanning1, startspanning2;

	/**
	 * Null until set by a setter or by the line-based addRead.
	 */
	private String ref1, ref2;
	private boolean notReverse = false;

	public Interval getSpanning_region1() {
		Interval spanning;
		// Orders the two ends so the interval never starts above its end. For example, breakpoint
		// 1000 with spanning start 1200 gives 1000-1200, and swapping the values gives the same
		// interval.
		if (breakpoint1 >= startspanning1) {
			spanning = new Interval(this.ref1, startspanning1, breakpoint1);
		} else {
			spanning = new Interval(this.ref1, breakpoint1, startspanning1);
		}
		return spanning;
	}

	public Interval getSpanning_region2() {
		Interval spanning;
		if (breakpoint2 >= startspanning2) {
			spanning = new Interval(this.ref2, startspanning2, breakpoint2);
		} else {
			spanning = new Interval(this.ref2, breakpoint2, startspanning2);
		}
		return spanning;
	}

	/**
	 * Null until set by the constructor or by the first read. The getters turn null into an empty
	 * string.
	 */
	private String strandSpanning1 = null, strandSpanning2 = null;

	public void addRead(String read_id, int start_gene1, int end_gene2,
			String strandSpanning1, String strandSpanning2, String mate) {
		// Moves the far end only when the read lies farther from the breakpoint. With breakpoint1
		// 1000 and startspanning1 950, a read at 900 gives 100 > 50, so startspanning1 becomes
		// 900. A read at 980 leaves it at 950.
		if (Math.abs(this.breakpoint1 - start_gene1) > Math
				.abs(this.breakpoint1 - this.startspanning1)) {
			this.startspanning1 = start_gene1;
		}

		if (Math.abs(this.breakpoint2 - end_gene2) > Math
				.abs(this.breakpoint2 - this.startspanning2)) {
			this.startspanning2 = end_gene2;
		}

		// The first non-null strand is kept. A later mismatch, including a null argument, is only
		// printed and never replaces it.
		if (this.strandSpanning1 == null) {
			this.strandSpanning1 = strandSpanning1;
		} else if (!this.strandSpanning1.equals(strandSpanning1)) {
			System.out.println("Spanning Strand1 incoherent");
		}

		if (this.strandSpanning2 == null) {
			this.strandSpanning2 = strandSpanning2;
		} else if (!this.strandSpanning2.equals(strandSpanning2)) {
			System.out.println("Spanning Strand2 incoherent");
		}

		// Counts every read passed here, even one whose strands disagree.
		this.supportingReadNumber++;
	}

	/**
	 * Expects at least eight tab-separated fields. Fields 2 and 5 are reference names, 3 and 6
	 * start positions, and 4 and 7 CIGAR strings. Each call overwrites ref1 and ref2.
	 */
	public void addRead(String line) {
		String[] fields = line.split("\t");

		ref1 = fields[2];

		// Throws NumberFormatException if the start field is not an integer.
		int start_read1 = Integer.parseInt(fields[3]);

		String cigarSTR_gene1 = fields[4];

		ref2 = fields[5];

		int start_read2 = Integer.parseInt(fields[6]);

		String cigarSTR_gene2 = fields[7];

		TextCigarCodec tcc = new TextCigarCodec();

		Cigar cigar_gene1 = tcc.decode(cigarSTR_gene1);

		Cigar cigar_gene2 = tcc.decode(cigarSTR_gene2);

		int lenght_read1 = CreateReport.get5MappingLenght(cigar_gene1);

		// The junction files give each start leftmost, with the CIGAR to its right, on either
		// strand: region 1 runs from the lowest read start to the breakpoint.
		int end_read1 = start_read1 + lenght_read1;
		if (start_read1 < startspanning1) {
			startspanning1 = start_read1;
		}

		// Gene 2 extent is the length of the last CIGAR element. With breakpoint 5000 and 30M
		// last, the end is 5030 and startspanning2 rises to it if larger.
		int lenght_read2 = cigar_gene2.getCigarElements()
				.get(cigar_gene2.getCigarElements().size() - 1).getLength();

		int end_read2 = breakpoint2 + lenght_read2;
		if (end_read2 > startspanning2) {
			startspanning2 = end_read2;
		}

	}

	@Override
	public String toString() {
		return gene1_nameStr + "\t" + gene1_name + "\t" + strand1 + "\t"
				+ gene2_nameStr + "\t" + gene2_name + "\t" + strand2 + "\t"
				+ ref1 + "\t" + startspanning1 + "\t" + breakpoint1 + "\t"
				+ ref2 + "\t" + startspanning2 + "\t" + breakpoint2
				+ "\tspanning reads#: " + supportingReadNumber;
	}

	/**
	 * Prints a notice when the value is unset and returns an empty string instead of null.
	 */
	public String getStrandSpanning1() {
		if (this.strandSpanning1 == null)
			System.out.println("strandSpanning1 null");
		return this.strandSpanning1 == null ? "" : this.strandSpanning1;
	}

	public String getStrandSpanning2() {
		if (this.strandSpanning2 == null)
			System.out.println("strandSpanning2 null");
		return strandSpanning2 == null ? "" : strandSpanning2;
	}

	/**
	 * @return the gene1_name
	 */
	public String getGene1_name() {
		return gene1_name;
	}

	/**
	 * @return the gene2_name
	 */
	public String getGene2_name() {
		return gene2_name;
	}

	/**
	 * @return the gene1_nameStr
	 */
	public String getGene1_nameStr() {
		return gene1_nameStr;
	}

	/**
	 * @return the gene2_nameStr
	 */
	public String getGene2_nameStr() {
		return gene2_nameStr;
	}

	/**
	 * @return the ref1
	 */
	public String getRef1() {
		return ref1;
	}

	/**
	 * @return the ref2
	 */
	public String getRef2() {
		return ref2;
	}

	/**
	 * @param ref
	 *            the ref to set
	 */
	public void setRef1(String ref) {
		this.ref1 = ref;
	}

	/**
	 * @param ref
	 *            the ref to set
	 */
	public void setRef2(String ref) {
		this.ref2 = ref;
	}

	/**
	 * @return the strand1
	 */
	public String getStrand1() {
		return strand1;
	}

	/**
	 * @return the strand2
	 */
	public String getStrand2() {
		return strand2;
	}

	/**
	 * @return the supporting reads number
	 */
	public int getReadNumber() {
		return supportingReadNumber;
	}

	/**
	 * @return the notReverse
	 */
	public boolean isNotReverse() {
		// Only stored and returned here; nothing in this class reads it.
		return notReverse;
	}

	/**
	 * @param notReverse
	 *            the notReverse to set
	 */
	public void setNotReverse(boolean notReverse) {
		this.notReverse = notReverse;
	}

}

/*
 * Value key that pairs two breakpoint positions, one per gene, so that reads at the same junction
 * are grouped together. Equality and the hash both use the two ints. Two breakpoints with equal
 * pairs are therefore the same HashMap key.
 */
package it.melrotra.data;

class Breakpoint {
	public Breakpoint(int end_gene1, int start_gene2) {
		this.end_gene1 = end_gene1;
		this.start_gene2 = start_gene2;
	}

	public Breakpoint(String end_gene1, String start_gene2) {
		// Throws NumberFormatException if either string is not a decimal integer.
		this(Integer.parseInt(end_gene1), Integer.parseInt(start_gene2));

	}

	int end_gene1;
	int start_gene2;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + end_gene1;
		result = prime * result + start_gene2;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Breakpoint other = (Breakpoint) obj;
		if (end_gene1 != other.end_gene1)
			return false;
		if (start_gene2 != other.start_gene2)
			return false;
		return true;
	}

}

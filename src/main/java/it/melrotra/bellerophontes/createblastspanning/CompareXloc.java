package it.melrotra.bellerophontes.createblastspanning;

import java.util.Comparator;

/**
 * Orders spanning lines by the gene ids of columns 1 and 2, then by the whole line.
 */
public class CompareXloc implements Comparator<String> {

	@Override
	public int compare(String line1, String line2)
	{
		String[] fields1 = line1.split("\t");
		String[] fields2 = line2.split("\t");
		int result = fields1[1].compareTo(fields2[1]);
		if (result == 0)
			result = fields1[2].compareTo(fields2[2]);
		if (result == 0)
			result = line1.compareTo(line2);
		return result;
	}
}

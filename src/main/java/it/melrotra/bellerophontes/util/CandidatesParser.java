package it.melrotra.bellerophontes.util;

import it.melrotra.bellerophontes.data.Candidate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the candidates of a FilterHS_final_result.txt file.
 */
public class CandidatesParser {

	/**
	 * Every line that does not start with a tab is a candidate, with the gene ids at columns 1 and
	 * 7.
	 */
	public static List<Candidate> getCandidatesFromFilterHSResult(String filter_hs) throws IOException
	{
		List<Candidate> result = new ArrayList<Candidate>();
		BufferedReader br = new BufferedReader(new FileReader(filter_hs));
		String line;
		while ((line = br.readLine()) != null) {
			if (!line.startsWith("\t")) {
				String[] splitted = line.split("\t");
				result.add(new Candidate(splitted[1], splitted[7]));
			}
		}
		br.close();
		return result;
	}
}

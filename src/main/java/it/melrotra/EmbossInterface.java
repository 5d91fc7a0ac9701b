package it.melrotra;

import java.io.IOException;

/**
 * Runs the EMBOSS programs (Debian package emboss, on PATH) as external processes.
 */
public class EmbossInterface {

	/**
	 * Runs extractseq with the given arguments, split on whitespace, e.g.
	 * "genome.fa:chr1 -reg 101..160 out.fasta", and waits for it to end. -auto keeps it from prompting.
	 */
	public void runExtractSeq(String args) {
		try {
			Process p = new ProcessBuilder(("extractseq -auto " + args).split("\\s+")).inheritIO().start();
			p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			System.err.println("extractseq aborted");
		}
	}
}

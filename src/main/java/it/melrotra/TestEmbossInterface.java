/*
 * Calls runExtractSeq once, with a fixed chromosome file, region and output file.
 */
package it.melrotra;

public class TestEmbossInterface {

	static public void main(String[] args){
				EmbossInterface ei=new EmbossInterface();
				ei.runExtractSeq("chr22.fa:chr22 -reg \"23632538..23632600\" output.fasta");

	}
	

}

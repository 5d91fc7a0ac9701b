/*
 * Reads subsequences of a reference genome from a FASTA file through its separate index file, so
 * regions are fetched by reference name and coordinates without loading the whole genome. getBases
 * turns the fetched bytes into a String, optionally reverse-complemented for minus-strand regions.
 */
package it.melrotra.NGS;

import java.io.File;
import java.io.FileNotFoundException;

import net.sf.picard.reference.FastaSequenceIndex;
import net.sf.picard.reference.IndexedFastaSequenceFile;
import net.sf.picard.reference.ReferenceSequence;
import net.sf.samtools.util.SequenceUtil;

public class GenomeProvider {
	IndexedFastaSequenceFile indexedfasta;
	public GenomeProvider(String genomeReferenceFastaFile, String genomeReferenceIndexFile) throws FileNotFoundException{
		FastaSequenceIndex fastaseqindex=new FastaSequenceIndex(new File(genomeReferenceIndexFile));
		indexedfasta=new IndexedFastaSequenceFile(new File(genomeReferenceFastaFile),fastaseqindex);
	}
	public ReferenceSequence getSequence(String ref,int start,int end){
		// Unlike getBases, exceptions from the lookup reach the caller.
		return indexedfasta.getSubsequenceAt(ref, start, end);
	}
	public String getBases(String ref,int start,int end, boolean isPositive){
		ReferenceSequence rs;
		try{
			rs=indexedfasta.getSubsequenceAt(ref, start, end);
		}
		catch(Exception e){
			// Any lookup failure yields "", so callers cannot tell a failed lookup from an empty
			// region.
			return "";
		}
		byte[] bases=rs.getBases();
		// Reverse-complements the fetched bytes in place before they are converted.
		if(!isPositive) SequenceUtil.reverseComplement(bases);
		StringBuilder sb = new StringBuilder(bases.length);
		int count = 0;
		for (byte b : bases)
		{
			// Each byte becomes one char, one per base.
			sb.append((char) b);
			count++;
		}
		return sb.toString();
	}
	public String getBases(String ref,int start,int end){
		// Defaults to the forward strand, without reverse-complementing.
		return getBases(ref,start,end,true);
}
}

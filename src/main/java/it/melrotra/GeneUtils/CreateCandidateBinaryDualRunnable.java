/*
 * Holds what processing one candidate gene pair from two separate mate files would need: a reader
 * and header for each mate, four output writers, GTF access, and the gap and mate-length limits.
 * Its run performs none of that work.
 */
package it.melrotra.GeneUtils;

import it.melrotra.NGS.GTFInterface;
import it.melrotra.bellerophontes.data.CandidateInfo;

import java.io.BufferedWriter;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;

class CreateCandidateBinaryDualRunnable implements Runnable{
	BufferedWriter output_writer;
	BufferedWriter transcript_writer;
	BufferedWriter filter_writer;
	BufferedWriter encompassing_writer;
	CandidateInfo candidate_info;
	GTFInterface gtfi;
	
	SAMFileReader bam_mate1;
	SAMFileHeader bamheader_mate1;
	
	SAMFileReader bam_mate2;
	SAMFileHeader bamheader_mate2;
	
	int maxgapdistance;
	int mateLength;
	
	/**
	 * Writers and readers are stored by reference, so several instances can share them.
	 */
	CreateCandidateBinaryDualRunnable(CandidateInfo candidate,
			int maxgapdistance,
			int mateLength,
			BufferedWriter output_writer,
			BufferedWriter transcript_writer,
			BufferedWriter filter_writer,
			BufferedWriter encompassing_writer,
			GTFInterface gtfi, 
			SAMFileReader bam_mate1, 
			SAMFileHeader bamheader_mate1,
			SAMFileReader bam_mate2,
			SAMFileHeader bamheader_mate2){
		this.candidate_info=candidate;
		this.output_writer=output_writer;
		this.filter_writer=filter_writer;
		this.transcript_writer=transcript_writer;
		this.gtfi=gtfi;
		this.bamheader_mate1=bamheader_mate1;
		this.bam_mate1=bam_mate1;
		this.bamheader_mate2=bamheader_mate2;
		this.bam_mate2=bam_mate2;
		this.encompassing_writer=encompassing_writer;
		this.maxgapdistance=maxgapdistance;
		this.mateLength=mateLength;
	}
	

	/**
	 * run ignores every field and throws an Error, so running this task ends with that Error and
	 * writes nothing.
	 */
	@Override
	public void run() {
		// paired-end processing is not available
		throw new Error("Unresolved compilation problems: \n\tbamheader cannot be resolved to a variable\n\tbamheader cannot be resolved to a variable\n\tbamheader cannot be resolved to a variable\n");
	}
}

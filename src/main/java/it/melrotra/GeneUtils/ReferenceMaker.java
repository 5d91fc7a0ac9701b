/*
 * Builds FASTA files holding the sequences of every transcript of one or two genes, cut from an
 * indexed genome FASTA using locations taken from a GTFInterface. The public constructor writes
 * both genes of a CandidateCouple into a file inside a given directory. main parses command-line
 * options and uses the private constructor to write a single gene into a named file. Both paths go
 * from gene to transcripts to locations and pass each location to CreateFastaReferenceFile. That
 * method writes a header line, then the sequence through printReferenceSequenceInFastaFormat.
 */
package it.melrotra.GeneUtils;

import gnu.getopt.Getopt;

import it.melrotra.CreateExactCandidateList.CandidateCouple;
import it.melrotra.NGS.BiojavaGFF;
import it.melrotra.NGS.GTFInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import net.sf.picard.reference.FastaSequenceIndex;
import net.sf.picard.reference.IndexedFastaSequenceFile;
import net.sf.picard.reference.ReferenceSequence;
import net.sf.samtools.util.SequenceUtil;

import org.biojava.nbio.genome.parsers.gff.Location;

/**
 * Class used for script. It's used as a main for the ReferenceMaker command line
 * Given a gene ID, it computes the corresponding FASTA reference file containing all the isoforms.
 */
public class ReferenceMaker {


	/**
	 * Set only by the public constructor and read by flushTofile, so flushTofile works only after
	 * that constructor has opened the genome FASTA.
	 */
	private IndexedFastaSequenceFile indexedfasta;

	/**
	 * Writes the FASTA reference of both genes of the candidate into a file in the given directory
	 * @param gtfi
	 * @param candidate
	 * @param referenceFastafile
	 * @param directory
	 */
	public ReferenceMaker (GTFInterface gtfi,CandidateCouple candidate,String referenceFastafile,String directory){

		try {


			File genomeReferenceFastaFile = new File(referenceFastafile);
			// The index must sit beside the FASTA, named by appending ".fai" to its absolute path,
			// so genome.fa needs genome.fa.fai.
			String genomeReferenceIndex = genomeReferenceFastaFile.getAbsolutePath() + ".fai";
			File genomeReferenceIndexFile = new File (genomeReferenceIndex);

			new File(directory).mkdirs();

			// The output is named after the two gene names joined by an underscore, with a .txt
			// suffix even though it holds FASTA records.
			File output = new File(directory + "/" + candidate.getGeneInfo1().getGeneName() + "_" + candidate.getGeneInfo2().getGeneName() +  ".txt" );
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(output))) {
				FastaSequenceIndex fastaseqindex = new FastaSequenceIndex (genomeReferenceIndexFile);

				indexedfasta = new IndexedFastaSequenceFile (genomeReferenceFastaFile, fastaseqindex );

				// An unindexed file is only reported on stderr, and writing continues.
				if (!indexedfasta.isIndexed())
					System.err.println ("CreateVirtualReference: Error. Unable to index the " + genomeReferenceFastaFile + " file.");



				//flush the reference file 
				flushTofile(gtfi,bw,candidate.getGeneInfo1().getGeneID());
				// Gene 1 is written before gene 2, so its records come first in the file.
				flushTofile(gtfi,bw,candidate.getGeneInfo2().getGeneID());
			}



		} catch (FileNotFoundException e) {		
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

	}
	
	/**
	 * Method used to write the Fasta Reference File
	 * @param gtfi
	 * @param bw
	 * @param gene_id
	 */
	public void flushTofile(GTFInterface gtfi,BufferedWriter bw,String gene_id){
		Collection<String> transcript_id_list = gtfi.getTranscriptsByGeneId(gene_id);

		// Each location of each transcript becomes its own FASTA record, so a gene with two
		// transcripts of three locations each yields six records.
		for (String transcript_id : transcript_id_list){
			String ref = gtfi.getRefByTranscriptID(transcript_id);

			List<Location> locationList = gtfi.getLocationListByTranscriptId(transcript_id);

			for (Location l : locationList){

				String strand = "";

				// A negative-strand location is turned into positive coordinates with opposite()
				// before lookup. The "-" strand then makes the fetched bases reverse-complemented.
				if(l.isNegative()){					
					strand = "-";
					Location l_temp = l.opposite();
					CreateFastaReferenceFile(indexedfasta, bw, gene_id, ref, strand, l_temp.start()+1, l_temp.end(), transcript_id);
					continue;
				}
				strand = "+";		
				// The start is shifted by one and the end kept, so a location 99..200 is requested
				// as bases 100..200 of the reference.
				CreateFastaReferenceFile(indexedfasta, bw, gene_id, ref, strand, (l.start()+1), l.end(), transcript_id);				
			}
		}
		
	}


	/**
	 * Serves main. Unlike the public constructor, it creates no directories, writes to the given
	 * file path, keeps the indexed FASTA in a local variable that it passes explicitly, and echoes
	 * each transcript ID and location to standard output.
	 */
	private ReferenceMaker(GTFInterface gtfi, String gene_id, String outputFastaFile, String referenceFastafile){

		try {

			File genomeReferenceFastaFile = new File(referenceFastafile);
			String genomeReferenceIndex = genomeReferenceFastaFile.getAbsolutePath() + ".fai";
			File genomeReferenceIndexFile = new File (genomeReferenceIndex);

			try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(outputFastaFile)))) {
				FastaSequenceIndex fastaseqindex = new FastaSequenceIndex (genomeReferenceIndexFile);

				IndexedFastaSequenceFile indexedfasta = new IndexedFastaSequenceFile (genomeReferenceFastaFile, fastaseqindex );

				if (!indexedfasta.isIndexed())
					System.err.println ("CreateVirtualReference: Error. Unable to index the " + genomeReferenceFastaFile + " file.");

				Collection<String> transcript_id_list = gtfi.getTranscriptsByGeneId(gene_id);

				for (String transcript_id : transcript_id_list){
					System.out.println(transcript_id);
					String ref = gtfi.getRefByTranscriptID(transcript_id);

					List<Location> locationList = gtfi.getLocationListByTranscriptId(transcript_id);

					for (Location l : locationList){
						System.out.println(l);
						String strand = "";

						if(l.isNegative()){					
							strand = "-";
							Location l_temp = l.opposite();
							CreateFastaReferenceFile(indexedfasta, bw, gene_id, ref, strand, l_temp.start()+1, l_temp.end(), transcript_id);
							continue;
						}
						strand = "+";					
						CreateFastaReferenceFile(indexedfasta, bw, gene_id, ref, strand, (l.start()+1), l.end(), transcript_id);
					}
				}
			}

		} catch (FileNotFoundException e) {		
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void CreateCandidateFastaReference(IndexedFastaSequenceFile indexedfasta, BufferedWriter bw,String gname, String ref, String strand, int start, int end) {

		String strand_string = "";

		if (strand.compareTo("+")==0)
			strand_string = "pos";
		else
			strand_string = "neg";

	}


	private void CreateFastaReferenceFile(
			IndexedFastaSequenceFile indexedfasta, BufferedWriter bw,
			String gene_id, String ref, String strand, long start, long end,
			String transcriptId) {

		try {

			String strand_string = "";

			if (strand.compareTo("+") == 0)
				strand_string = "pos";
			else
				strand_string = "neg";

			// Header fields are joined by '@' in the order transcript, gene, pos or neg, start,
			// end, and any strand other than "+" is labelled neg. A failed header write is only
			// printed, and the sequence is still fetched and written.
			bw.write(">" + transcriptId + "@" + gene_id + "@" + strand_string + "@" + start + "@" + end + "\n");

		} catch (IOException e) {		
			e.printStackTrace();
		}

		// Fetches bases start..end, inclusive, of the named reference from the indexed FASTA.
		ReferenceSequence rs1 = indexedfasta.getSubsequenceAt (ref, start, end);

		if (strand.compareTo("-")==0)
			printReferenceSequenceInFastaFormat(rs1, gene_id, start, end, bw,true);			
		else
			printReferenceSequenceInFastaFormat(rs1, gene_id, start, end, bw,false);			

	}

	private void printReferenceSequenceInFastaFormat(ReferenceSequence rs, String gname, long start, long end, BufferedWriter bw, boolean reverse){

		StringBuffer sb = new StringBuffer();
		try {
			byte[] bases = rs.getBases();		

			if (reverse)
				SequenceUtil.reverseComplement(bases);

			// wrap the sequence every 60 bases
			for (int i=0; i<bases.length; i++){
				// A newline goes before every 60th base except the first, so 130 bases print as
				// lines of 60, 60 and 10.
				if(i%60==0 && i>0){
					sb.append("\n");					
				}
				sb.append( (char)bases[i]);
			}
			sb.append("\n");					
			bw.write(sb.toString());
			// Flushing after each record puts it in the file before any later write failure ends
			// the process through System.exit.
			bw.flush();
		} catch (IOException e) {		
			e.printStackTrace();
			// A write failure here ends the whole JVM, while the other handlers in this class only
			// print the stack trace.
			System.exit(1);
		}
	}

	
	
	/**
	 * Main used to compute fasta man files
	 * @param args
	 */
	public static void main (String[] args) {

		String geneId = "";
		String outputFASTAfilePath = "";
		String GTFpath = "";
		String referenceFASTAfilePath = "";

		// Options are -g for the GTF path, -i for the gene ID, -o for the output FASTA path and -r
		// for the genome FASTA path, and each takes an argument.
		Getopt g = new Getopt("CreateVirtualReference", args, "g:i:o:r:");	   
		int c;	   	  	   
		while ((c = g.getopt()) != -1) {
			switch(c) {					   	
			case 'g':
				GTFpath =  g.getOptarg();
				break;
			case 'i':		      			
				geneId =  g.getOptarg();
				break;			
			case 'o':
				outputFASTAfilePath = g.getOptarg();
				break;			
			case 'r':
				referenceFASTAfilePath = g.getOptarg();
				break;
			case '?':
				System.exit(1);
				break; // getopt() already printed an error			   	  	  	  
			default:
				System.exit(1);
				System.out.println("default");			
			}			
		}

		// All four options are required, and if any is left empty the program prints usage and
		// exits with status 1.
		if (geneId.compareTo("")==0 || outputFASTAfilePath.compareTo("")==0 || referenceFASTAfilePath.compareTo("")==0 || GTFpath.compareTo("")==0){
			System.err.println("Error!\nusage: java -jar ExtractTranscriptsFromCufflinksGTF -i [Gene Name] -r [Genome Reference Fasta File] -g [GTF File] -o [Output File Fasta File]");
			System.exit(1);
		}

		

		try {

			GTFInterface gtfinterface;

			// Parsing the GTF and writing the FASTA share one handler, so any failure is printed
			// and main returns normally.
			gtfinterface = new BiojavaGFF(GTFpath);
			new ReferenceMaker(gtfinterface,geneId,outputFASTAfilePath,referenceFASTAfilePath);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}

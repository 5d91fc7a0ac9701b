/*
 * Writes every exon of every transcript of one gene to a FASTA file, one record per exon, with the
 * exons read from a GTF through GTFInterface. main parses the options, builds a BiojavaGFF and
 * hands it to the constructor, which does all the work. The constructor opens the indexed
 * reference, walks each transcript's exon locations and passes each exon to
 * CreateFastaReferenceFile, which writes the header and calls printReferenceSequenceInFastaFormat
 * for the bases. All three share one BufferedWriter, which the constructor closes after the last
 * exon.
 */
package it.melrotra.ExtractTranscriptsFromCufflinksGTF;

import gnu.getopt.Getopt;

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

public class ExtractTranscriptsFromCufflinksGTF {

	public ExtractTranscriptsFromCufflinksGTF(GTFInterface gtfi, String gene_id, String outputFastaFile, String referenceFastafile) {
		try {


			File genomeReferenceFastaFile= new File(referenceFastafile);
			String genomeReferenceIndex=genomeReferenceFastaFile.getAbsolutePath() + ".fai";
			File genomeReferenceIndexFile=new File(genomeReferenceIndex);

			BufferedWriter bw=new BufferedWriter(new FileWriter(new File(outputFastaFile)));


			FastaSequenceIndex fastaseqindex=new FastaSequenceIndex(genomeReferenceIndexFile);


			IndexedFastaSequenceFile indexedfasta=new IndexedFastaSequenceFile(genomeReferenceFastaFile,fastaseqindex);
			// When the index check fails, only a message is printed and extraction carries on.
			if(!indexedfasta.isIndexed())
			{
				System.err.println(new StringBuilder()
				.append("CreateVirtualReference: Error. Unable to index the ")
				.append(genomeReferenceFastaFile)
				.append(" file.").toString());
			}

			Collection<String> transcript_id_list=gtfi.getTranscriptsByGeneId(gene_id);
			for(String transcript_id:transcript_id_list){
				System.out.println(transcript_id);
				String ref=gtfi.getRefByTranscriptID(transcript_id);
				List<Location> locationList=gtfi.getLocationListByTranscriptId(transcript_id);
				for(Location l: locationList){

					System.out.println(l);
					String strand="";
					// For minus-strand exons, opposite() gives the same span in positive
					// coordinates so that start and end can be read; the "-" strand passed on
					// makes the bases get reverse-complemented.
					if(l.isNegative()){
						strand="-";

						Location l_temp=l.opposite();

						// The start is raised by one and the end kept, because getSubsequenceAt
						// reads 1-based inclusive positions.
						CreateFastaReferenceFile(indexedfasta, bw,  gene_id, ref,transcript_id,
								strand , l_temp.start()+1  , l_temp.end()   );


					}else{
						strand="+";
						CreateFastaReferenceFile(indexedfasta, bw,  gene_id, ref,transcript_id,
								strand , l.start()+1  , l.end()   );

					}
				}
			}
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}                                                                                                   
	}


	/**
	 * Writes a header such as >T1@G1@neg@101@200 for transcript T1 of gene G1 spanning 101..200,
	 * with any strand other than "+" labelled neg. It then fetches those bases from contig ref and
	 * prints them, reverse-complemented when the strand is "-".
	 */
	private void CreateFastaReferenceFile(IndexedFastaSequenceFile indexedfasta, BufferedWriter bw, String gname, String ref, String  transcriptId, String strand , long start , long end  ){
		try {

			String strand_string="";
			if(strand.compareTo("+")==0)
				strand_string="pos";
			else
				strand_string="neg";

			bw.write(new StringBuilder()
			.append(">")
			.append(transcriptId).append("@")
			.append(gname).append("@")
			.append(strand_string).append("@")
			.append(start).append("@")
			.append(end).append("\n").toString());

		} catch (IOException e) {
			e.printStackTrace();
		}

		ReferenceSequence rs1=indexedfasta.getSubsequenceAt(ref, start, end); 


		if(strand.compareTo("-")==0){

			printReferenceSequenceInFastaFormat(rs1 , gname, start, end, bw, true);

		}else{

			printReferenceSequenceInFastaFormat(rs1 , gname, start, end, bw, false);


		}                                                                                                                                                                                                                                                                                                                                                                                                                         


	}

	/**
	 * Wraps the bases at 60 per line: a newline goes before indices 60, 120 and so on, and the
	 * record ends with a newline. So 130 bases give lines of 60, 60 and 10, and an empty sequence
	 * writes just a newline.
	 */
	private void printReferenceSequenceInFastaFormat(ReferenceSequence rs, String gname, long start, long end, BufferedWriter bw , boolean reverse){
		StringBuffer sb=new StringBuffer();
		try {


			byte[] bases= rs.getBases();
			// reverseComplement works in place on the array obtained from rs.
			if(reverse)
				SequenceUtil.reverseComplement(bases);

			// 60 bases per line
			for(int i=0;i< bases.length; i++ ){

				if(i == 0){
				}else if( i % 60 == 0 ){
					sb.append("\n");
				}


				sb.append((char)bases[i]);
			}
			sb.append("\n");

			bw.write(sb.toString());
			// Flushing after each exon keeps the records already written in the file if a later
			// exon ends the process with System.exit.
			bw.flush();



		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}

	}


	public static void main(String[] args) {

		String geneName="";
		String outputFASTAfilePath="";
		String GTFpath="";
		String referenceFASTAfilePath="";

		int c;
		// -i is the gene id passed to getTranscriptsByGeneId, -o the output FASTA, -r the
		// reference FASTA and -g the GTF, each taking an argument. Getopt returns '?' for an
		// unknown option or a missing argument, which exits with status 1.
		Getopt g = new Getopt("CreateVirtualReference", args, "g:i:o:r:");
		while ((c = g.getopt()) != -1)
		{
			switch(c)
			{
			case 'i':
				geneName=g.getOptarg();
				break;

			case 'o':
				outputFASTAfilePath=g.getOptarg();
				break;

			case 'r':
				referenceFASTAfilePath=g.getOptarg();
				break;

			case 'g':
				GTFpath=g.getOptarg();
				break;

			case '?':

				System.exit(1);
				break; 

			default:
				System.exit(1);
				System.out.println("default");
			}
		}

		// All four options are required, and an empty value counts as missing.
		if( geneName.compareTo("") == 0  || outputFASTAfilePath.compareTo("") == 0  || referenceFASTAfilePath.compareTo("") == 0 || GTFpath.compareTo("") == 0  ){
			System.err.println("Error!" +
			"\nusage: java -jar ExtractTranscriptsFromCufflinksGTF -i [Gene Name] -r [Genome Reference Fasta File] -g [GTF File] -o [Output File Fasta File]");

			System.exit(1);
		}


		try{

			GTFInterface gtfinterface=new BiojavaGFF(GTFpath);

			new ExtractTranscriptsFromCufflinksGTF(gtfinterface, geneName, outputFASTAfilePath, referenceFASTAfilePath);

		}catch(Exception e){

			// Failures while parsing the GTF or extracting sequences end the process with status 1.
			e.printStackTrace();
			System.exit(1);
		}


	}

}

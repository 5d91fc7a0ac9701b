/*
 * Checks one candidate gene pair against the alignments in one indexed BAM file and writes reports
 * for it if it survives the filters. run opens the BAM, resolves both genes through GTFInterface
 * and collects the reads whose names are among the candidate's supporting read IDs and that
 * overlap each gene. The candidate is logged to filter_writer and dropped when either gene has no
 * reads or no valid reads. Survivors go to CreateCandidatesBinary for the encompassing, transcript
 * and main outputs. Writers are shared between instances, so writes to filter_writer and
 * output_writer are made inside synchronized blocks on those writers.
 */
package it.melrotra.GeneUtils;

import it.melrotra.CreateExactCandidateList.CandidateCouple;
import it.melrotra.CreateExactCandidateList.GeneInfo;
import it.melrotra.NGS.GTFInterface;
import it.melrotra.bellerophontes.data.CandidateInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.picard.util.Interval;
import net.sf.picard.util.IntervalList;
import net.sf.picard.util.IntervalUtil;
import net.sf.picard.util.SamRecordIntervalIteratorFactory;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.util.CloseableIterator;

import org.biojava.nbio.genome.parsers.gff.Location;

class CreateCandidateBinaryRunnable implements Runnable{
	BufferedWriter output_writer;
	BufferedWriter transcript_writer;
	BufferedWriter filter_writer;
	BufferedWriter encompassing_writer;
	CandidateInfo candidate_info; // that is a sort of gene couple
	GTFInterface gtfi;
	
	String bam_path;
	
	
	int maxgapdistance;
	
	int oisCount=-1;
	
	int mateLength = -1;
	
	CreateCandidateBinaryRunnable(CandidateInfo candidate,
			int maxgapdistance,
			BufferedWriter output_writer,
			BufferedWriter transcript_writer,
			BufferedWriter filter_writer,
			BufferedWriter encompassing_writer,
			GTFInterface gtfi, 
			String bam_path,
			int mateLength,
			int oisCount){
		
		this.candidate_info=candidate;
		this.output_writer=output_writer;
		this.filter_writer=filter_writer;
		this.transcript_writer=transcript_writer;
		this.gtfi=gtfi;
		this.bam_path=bam_path;
				
		this.encompassing_writer=encompassing_writer;
		this.maxgapdistance=maxgapdistance;
		this.mateLength=mateLength;
		this.oisCount=oisCount;
	}
	

	@Override
	public void run() {

				//creating SAMReader
				File bamFile = new File(bam_path);
				// The index is expected at the BAM's absolute path plus ".bai".
				File baiFile = new File(bamFile.getAbsolutePath() + ".bai");
				
				SAMFileReader bam = new SAMFileReader(bamFile, baiFile, true);
				SAMFileHeader bamheader=bam.getFileHeader();
				// the finally also closes the reader when a candidate's gene is missing from the GTF and the work throws
				try {
	
					
					
					// Fewer than two supporting read IDs ends the task here, before any GTF
					// lookup.
					if(candidate_info.GetSupportingReadIdCount() < 2){
						synchronized (filter_writer) {
							



							try {
								filter_writer.write("Candidate " + candidate_info.toString() + " filtered beacause of low encompassing reads\n");

							} catch (IOException e) {
								System.err.println("error");
							}


					
						}
						
						
						bam.close();
						return;
						
					}
					
	
					// Only the first two entries of the gene list are used; a shorter list throws
					// IndexOutOfBoundsException, which propagates after the finally closes the
					// reader.
					String gene_id1=candidate_info.getGeneList().get(0);
					String gene_id2=candidate_info.getGeneList().get(1);
					
	
					Location loc_gene1=gtfi.getLocationByGeneId(gene_id1);
					Location loc_gene2=gtfi.getLocationByGeneId(gene_id2);
	
					String refsgene1=gtfi.getReferenceNameByGeneId(gene_id1);
					String refsgene2=gtfi.getReferenceNameByGeneId(gene_id2);
	
					String strand1=gtfi.getStrandbyGeneId(gene_id1);
					String strand2= gtfi.getStrandbyGeneId(gene_id2);
	
					List<String> gene_name1=gtfi.getGeneNameByGeneId(gene_id1);
					List<String> gene_name2=gtfi.getGeneNameByGeneId(gene_id2);
	
	
					// Only the first gene name of each gene is kept.
					CandidateCouple candidate = new CandidateCouple( new GeneInfo(gene_name1.get(0),refsgene1,gene_id1,loc_gene1,strand1),
							new GeneInfo(gene_name2.get(0),refsgene2,gene_id2,loc_gene2,strand2),
							candidate_info.getReadId());
	
	
					// The map serves as a set of supporting read names: values stay null, and only
					// containsKey is used.
					HashMap<String,SAMRecord> encompassing=new HashMap<String,SAMRecord>();
	
					for(String readId:candidate_info.getReadId()){
	
						encompassing.put(readId, null);
					}
	
	
					//costruisco lista di intervalli
	
					IntervalList il=new IntervalList(bamheader);
					Location locg1=candidate.getGeneInfo1().getGeneLocation();
					Location locg2=candidate.getGeneInfo2().getGeneLocation();
					Interval interval1 = new Interval(candidate.getGeneInfo1().getGeneRef(), locg1.start(), locg1.end());
					Interval interval2 = new Interval(candidate.getGeneInfo2().getGeneRef(), locg2.start(), locg2.end());
	
					il.add(interval1);
					il.add(interval2);
	
	
	
					// Sorting puts the intervals in the order of the header's sequence dictionary
					// before the overlap check.
					il.sort();
	
					try{
						// If the sorted intervals are not ordered and non-overlapping, e.g. when
						// the two genes overlap, they are merged into one sorted list of unique intervals.
						IntervalUtil.assertOrderedNonOverlapping(il.iterator(), bamheader.getSequenceDictionary());
	
					}catch(RuntimeException e){
	
						il.unique();
	
					}
	
	
					// SILENT keeps malformed records from throwing validation errors during
					// iteration.
					bam.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
	
					SamRecordIntervalIteratorFactory  sriif= new SamRecordIntervalIteratorFactory();
					CloseableIterator<SAMRecord> ci=sriif.makeSamRecordIntervalIterator(bam,il.getIntervals(), true);
	
					ArrayList<SAMRecord> encompassing_list_g1=new ArrayList<SAMRecord>();;
					ArrayList<SAMRecord> encompassing_list_g2=new ArrayList<SAMRecord>();
	
	
	
					Location l1= candidate.getGeneInfo1().getGeneLocation();
					Location l2= candidate.getGeneInfo2().getGeneLocation();
	
					int count=0;
					// A record from the intervals whose read name is a supporting one goes to gene
					// 1 if it lies on gene 1's contig and overlaps it, otherwise to gene 2 under
					// the same test. The bounds are strict: with gene 1 at 1000..2000, a read at
					// 1990..2090 is kept (1990 < 2000 and 2090 > 1000), while one starting at 2000
					// is not. A read overlapping both genes counts for gene 1 only.
					while(ci.hasNext()){
						SAMRecord samrec=ci.next();
						count++;
	
						//here I should have only encompassing reads...
	
						//verify if the readname is in the encomassing read list
						if(encompassing.containsKey(samrec.getReadName() )){
	
							//gene 1
							if( samrec.getReferenceName().equals(candidate.getGeneInfo1().getGeneRef())
									&& samrec.getAlignmentStart()  < l1.end()  && samrec.getAlignmentEnd()  > l1.start()  ){
	
								encompassing_list_g1.add(samrec);
	
	
							}else 
								//gene 2

								if (  samrec.getReferenceName().compareTo(candidate.getGeneInfo2().getGeneRef()) == 0
										&& samrec.getAlignmentStart()  < l2.end() && samrec.getAlignmentEnd()  > l2.start()  ) {
	
									encompassing_list_g2.add(samrec);
	
								}
	
	
	
						}
	
					}
	
					//close reader
					bam.close();
	
	
					// A candidate needs at least one overlapping supporting read on each gene.
					if(encompassing_list_g1.size() == 0 || encompassing_list_g2.size() == 0 ){
	
						try {
							synchronized (filter_writer) {
	
								filter_writer.write("candidate " + candidate.toString() + " filtered because they had 0 supporting reads\n");
	
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						return;
	
	
					}
	
	
					//ora controllo la validità degli 'encompassing'
					encompassing_list_g1=(ArrayList<SAMRecord>) GeneUtils.getValidEnco1(encompassing_list_g1, encompassing_list_g2) ;
					encompassing_list_g2=(ArrayList<SAMRecord>) GeneUtils.getValidEnco1(encompassing_list_g2, encompassing_list_g1) ;
	
					int encompassing_list_g1_size_before=encompassing_list_g1.size();
					int encompassing_list_g2_size_before=encompassing_list_g2.size();
	
	
					if( encompassing_list_g1.size() == 0 || encompassing_list_g2.size() == 0 ){
	
						try {
							synchronized (filter_writer) {
	
								filter_writer.write("candidate " + candidate.toString() + " filtered because they had 0 valid supporting reads\n");	
	
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						return;
	
					}
	
	
					
					//apply filtering based on maximum gap distance
					boolean encompassing_g1_valididy=GeneUtils.FilterEncompassingByMaximumGapDistance(encompassing_list_g1, bamheader, maxgapdistance, mateLength);
					boolean encompassing_g2_valididy=GeneUtils.FilterEncompassingByMaximumGapDistance(encompassing_list_g2, bamheader, maxgapdistance, mateLength);
	
					if( !encompassing_g1_valididy  || !encompassing_g2_valididy){
	
						try {
							
							//the filter is disabled: the candidate is only reported, not dropped
							synchronized(filter_writer){
								filter_writer.write("candidate " + candidate.toString() + " filtered because of MAXIMUM GAP DISTANCE (Filter disabled\n");
							}
							
	
						} catch (IOException e) {
							e.printStackTrace();
						}
	
	
					}
	
					
	
	
						try {
							// Only the final flushCandidate call runs under a lock here, on
							// output_writer; the encompassing and transcript writers are passed
							// without one.
							CreateCandidatesBinary.writeEconpassingRegion(candidate,encompassing_list_g1,encompassing_list_g2, bamheader, encompassing_writer);
							CreateCandidatesBinary.orderedTranscriptsReport(candidate,encompassing_list_g1,encompassing_list_g2, gtfi, bamheader, transcript_writer);
		
							synchronized (output_writer) {
								CreateCandidatesBinary.flushCandidate(candidate,encompassing_list_g1,encompassing_list_g2, output_writer, bamheader);
							}
		
							
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				} finally {
					bam.close();
				}
	}
}

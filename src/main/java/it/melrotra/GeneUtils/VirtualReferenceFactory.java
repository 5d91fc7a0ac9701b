/*
 * The constructor keeps nothing of the SAM header and prints a blank line. generateReference takes
 * a candidate pair and two record lists and performs no action.
 */
package it.melrotra.GeneUtils;

import it.melrotra.CreateExactCandidateList.CandidateCouple;

import java.util.ArrayList;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMRecord;

public class VirtualReferenceFactory {


	public VirtualReferenceFactory(SAMFileHeader samheader){
		System.out.println();
	}


	public void generateReference(CandidateCouple candidate,ArrayList<SAMRecord> encompassing_list_g1,ArrayList<SAMRecord> encompassing_list_g2){



	}

}

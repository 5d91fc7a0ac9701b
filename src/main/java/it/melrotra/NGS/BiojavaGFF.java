/*
 * Answers gene and transcript lookups from a GFF/GTF file that BioJava's GFF3Reader parses once,
 * at construction, into the in-memory FeatureList gtffeatures. Each query selects features by
 * their gene_id or transcript_id attribute and then reduces them to one of: a set of attribute
 * values, the first feature's sequence name, an ordered list of locations, a strand vote, or one
 * spanning Location. getTranscriptLocations and samRecordisinTranscript build on
 * getLocationListByTranscriptId; every other query reads gtffeatures directly.
 */
package it.melrotra.NGS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import net.sf.samtools.SAMRecord;

import org.biojava.nbio.genome.parsers.gff.FeatureI;
import org.biojava.nbio.genome.parsers.gff.FeatureList;
import org.biojava.nbio.genome.parsers.gff.GFF3Reader;
import org.biojava.nbio.genome.parsers.gff.Location;

public class BiojavaGFF implements GTFInterface {
	/**
	 * Kept only so getFilePath can report where the features came from.
	 */
	String file_path;
	/**
	 * All features of the file; every lookup below selects from this list.
	 */
	FeatureList gtffeatures;
	
public BiojavaGFF(String gtfpath) throws IOException {
	if(gtfpath==null) throw new IOException("ERROR: The gtf path is invalid");
	if(!new File(gtfpath).exists()) throw new IOException("ERROR: The gtf file "+gtfpath+" does not exist"); 
	//we first read the gtf and index it for transcript_ids and gene ids
	List<String> indexes=new ArrayList<String>();
	// The lookup methods select only by these two attributes, so they are indexed while the file
	// is read.
	indexes.add("transcript_id");
	indexes.add("gene_id");
	gtffeatures=GFF3Reader.read(gtfpath,indexes);
				
	file_path=gtfpath;
	}
/**
 * Unlike the one-argument constructor, the path is not checked first, and the given list alone
 * decides which attributes GFF3Reader indexes.
 */
public BiojavaGFF(String gtfpath,List<String> indexes) throws IOException {
	gtffeatures=GFF3Reader.read(gtfpath,indexes);
	file_path=gtfpath;
	}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getTranscriptsByGeneId(java.lang.String)
 */
@Override
public Collection<String> getTranscriptsByGeneId(String xloc){
	// A transcript usually spans several feature lines, so the TreeSet keeps each id once and
	// returns them sorted: three exon lines of transcript T1 give the single entry T1.
	Collection<String> transcripts = new TreeSet<String>();
	FeatureList fl = gtffeatures.selectByAttribute("gene_id", xloc);
	for(FeatureI f : fl) {
		transcripts.add(f.getAttribute("transcript_id"));
	}
	return transcripts;
	}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getRefByTranscriptID(java.lang.String)
 */
@Override
public String getRefByTranscriptID(String transcriptID){	
	// Only the first matching feature's sequence name is used; an unknown transcript gives null,
	// whereas getReferenceNameByGeneId gives "" in that case.
	FeatureList fl=gtffeatures.selectByAttribute("transcript_id", transcriptID);
	Iterator<FeatureI> fl_i=fl.iterator();
	if(fl_i.hasNext()){
		return fl_i.next().seqname();
	}
	else	
		return null;
}

/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getLocationListByTranscriptId(java.lang.String)
 */
@Override
public Vector<Location> getLocationListByTranscriptId(String transcriptid){	
	FeatureList fl=gtffeatures.selectByAttribute("transcript_id", transcriptid);
	Vector<Location> LocationList=new Vector<Location>();
	// Features are sorted by start before their locations are copied, so the list follows
	// coordinate order.
	fl.sortByStart();
	Iterator<FeatureI> fl_i=fl.iterator();
	while(fl_i.hasNext()){
		LocationList.add(fl_i.next().location());
	}
	// The first location's strand decides for the whole transcript whether the order is reversed;
	// an empty list is returned unchanged.
	if(!LocationList.isEmpty()&&LocationList.get(0).isNegative()){
		Vector<Location> LocationList_reversed=new Vector<Location>();
		//we reverse the list for negative strand transcripts
		for(int i=LocationList.size()-1;i>=0;i--){
			LocationList_reversed.add(LocationList.get(i));
		}
		return LocationList_reversed;	
	}	
	return LocationList;
}


/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getTranscriptStrand(java.lang.String)
 */
@Override
public char getTranscriptStrand(String transcript_id){
	FeatureList fl=gtffeatures.selectByAttribute("transcript_id", transcript_id);
	// An unknown id only prints a warning: the loop then sets neither flag and '.' is returned.
	if(fl.size()==0) System.err.println("Wrong transcript_id: no feature returned");
	boolean positive=false;
	boolean negative=false;
	for(FeatureI feature : fl){
		Location loc=feature.location();
		String cl=feature.getAttribute("class_code");
		//for class codes x, s and i the strand is taken as the opposite one
		if(cl!=null&&(cl.equalsIgnoreCase("x")||
				cl.equalsIgnoreCase("s")||cl.equalsIgnoreCase("i"))){
			// A feature with class code x, s or i votes for the strand opposite its own, so an "x"
			// feature on the minus strand counts as plus.
			if(loc.isNegative()) positive=true;
			else negative=true;
		}
		else{
		 if(loc.isNegative())
			 negative=true;
		 else
			 positive=true;
		}
	}
	// Features that all vote one way give '+' or '-'; a mix of both, or no features at all, gives
	// '.'.
	if(positive&&!negative)
			return '+';
		 else if(!positive&&negative)
			 return '-';
		 else
			 return '.';
}

/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getTranscriptLocations(java.lang.String)
 */
@Override
public List<Location> getTranscriptLocations(String transcript_id){
	// Same list as getLocationListByTranscriptId, including its reversal for negative-strand
	// transcripts.
	return getLocationListByTranscriptId(transcript_id);
	
}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getGeneNameByGeneId(java.lang.String)
 */
@Override
public List<String> getGeneNameByGeneId(String geneid){
	FeatureList fl=gtffeatures.selectByAttribute("gene_id", geneid);
	// The gene_name values of all features of the gene are copied into a new list.
	Collection<String> names=fl.attributeValues("gene_name");
	List<String> result=new ArrayList<String>(names.size());
	result.addAll(names);
	return result;
}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getReferenceNameByGeneId(java.lang.String)
 */
@Override
public String getReferenceNameByGeneId(String geneid){
	FeatureList fl=gtffeatures.selectByAttribute("gene_id", geneid);
	// An unknown gene gives "" rather than null.
	if(fl.size()==0) return "";
	return fl.get(0).seqname();
}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getLocationByGeneId(java.lang.String)
 */
@Override
public Location getLocationByGeneId(String geneid){
	// When no feature matches, start and end stay 0 and the result is Location(0,0).
	int start=0,end=0;
	FeatureList fl=gtffeatures.selectByAttribute("gene_id", geneid);
	Iterator<FeatureI> fl_i=fl.iterator();
	if(fl_i.hasNext()){
		Location temp_l=fl_i.next().location();
		// opposite() turns a negative-strand location into positive coordinates, so minima and
		// maxima below are compared on one scale; exons at 100-200 and 400-500 give the span
		// 100-500.
		if(temp_l.isNegative()) temp_l=temp_l.opposite();
		start=temp_l.start();
		end=temp_l.end();
	}
	while(fl_i.hasNext()){
		Location temp_l=fl_i.next().location();
		if(temp_l.isNegative()) temp_l=temp_l.opposite();
		//we assume that the start is always minor or equal than the end
		if(start>temp_l.start())
			start=temp_l.start();
		if(end<temp_l.end())
			end=temp_l.end();
	}
	return new Location(start,end);
}

/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#samRecordisinTranscript(net.sf.samtools.SAMRecord, java.lang.String)
 */
@Override
public boolean samRecordisinTranscript(SAMRecord record,String transcript_id){
	List<Location> locs=getTranscriptLocations(transcript_id);
	// Overlap test against each exon: a read at 150-250 and an exon at 200-300 fail both "start >
	// exon end" and "end < exon start", so true is returned.
	int start=record.getAlignmentStart(), end=record.getAlignmentEnd();
	for(Location loc:locs){
		// Converted to positive coordinates as in getLocationByGeneId, so they compare with the
		// read's alignment positions.
		if(loc.isNegative()) loc=loc.opposite();
		//we don't consider circular locations: the samrecord must overlap an exon
		if(start>loc.end()||end<loc.start()) 
			continue;
		else return true;
	}
	return false;
}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getLocationsByGeneId(java.lang.String)
 */
@Override
public List<Location> getLocationsByGeneId(String geneid){
	FeatureList fl=gtffeatures.selectByAttribute("gene_id", geneid);
	Iterator<FeatureI> fl_i=fl.iterator();
	List<Location> locs=new ArrayList<Location>();
	while(fl_i.hasNext()){
		Location temp_l=fl_i.next().location();
		// Every returned location is on the positive strand.
		if(temp_l.isNegative()) locs.add(temp_l.opposite());	
		else locs.add(temp_l);	
	}
	return locs;
}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getFeaturesByGeneId(java.lang.String)
 */
@Override
public FeatureList getFeaturesByGeneId(String xloc){
	// The selection is returned as is, without sorting.
	return gtffeatures.selectByAttribute("gene_id", xloc);
}


/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getStrandbyGeneId(java.lang.String)
 */
@Override
public String getStrandbyGeneId(String gene_id){
	FeatureList fl=gtffeatures.selectByAttribute("gene_id", gene_id);
	int negative=0;
	int positive=0;
	for(FeatureI feature : fl){
		Location loc=feature.location();
		String cl=feature.getAttribute("class_code");
		//for class codes x, s and i the strand is taken as the opposite one
		if(loc.length()==0) continue;
		else if(cl!=null&&(cl.equalsIgnoreCase("x")||
				cl.equalsIgnoreCase("s")||cl.equalsIgnoreCase("i"))){
			if(loc.isNegative()) positive+=loc.length();
			else negative+=loc.length();
		}
		else{
		 if(loc.isNegative())
			 negative+=loc.length();
		 else
			 positive+=loc.length();
		}
	}
	// Example: 300 bases voting plus against 100 voting minus gives "+"; a tie, or no matching
	// features, gives ".".
	if(positive>negative)
		return "+";
	else if(negative>positive)
		return "-";
	else
		return ".";
}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getGenesID()
 */
@Override
public Collection<String> getGenesID(){
	// gene_id values gathered over every feature of the file.
	return gtffeatures.attributeValues("gene_id");
}
/* (non-Javadoc)
 * @see it.melrotra.NGS.GTFInterface#getFilePath()
 */
@Override
public String getFilePath(){
	return file_path;
}
@Override
public String getGeneIDbyTranscript(String transcript){
	FeatureList result=gtffeatures.selectByAttribute("transcript_id", transcript);
	// An unknown transcript gives ""; otherwise the gene_id of the first matching feature is
	// returned.
	if(result.size()==0) return "";
	else return result.get(0).getAttribute("gene_id");		
}
@Override
public String getGeneNamebyTranscript(String transcript){
	FeatureList result=gtffeatures.selectByAttribute("transcript_id", transcript);
	String name;
	// Both an unknown transcript and a first feature without gene_name give "".
	if(result.size()==0) return "";
	else{
		name= result.get(0).getAttribute("gene_name");
		if(name==null)
			return "";
		else
			return name;		
	}
}
}

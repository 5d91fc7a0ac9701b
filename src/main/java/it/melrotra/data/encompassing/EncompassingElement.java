/*
 * Holds one tab-separated record that pairs two genes, and counts the reads of the mates that span
 * them by gene and strand. The constructor splits the record into the gene fields. addReadElement
 * then sends each read both to a per-mate MatesElement, kept in a TreeMap by mate id, and to this
 * object's own totals. When reads are added only through addReadElement, the totals equal the sum
 * over all mates. analyzeGene1Strand checks the Gene1 totals once reads are in.
 */
package it.melrotra.data.encompassing;

import java.util.TreeMap;

public class EncompassingElement 
{
	/**
	 * The whole record as passed to the constructor; both getStrIdEncompassing and
	 * getIdStrEncompassing return it.
	 */
	private String idStrEncompassing = null;

	/**
	 * Keyed by mate id, so iteration runs in sorted id order; getEncompassingData hands out this
	 * live map, not a copy.
	 */
	private TreeMap<String,MatesElement> encompassingData = null;
	
	/**
	 * First gene, filled from columns 0 to 5 of the record, with the two positions parsed as ints.
	 */
	String gene1 = null;
	String xloc1 = null;
	String chr1 = null;
	String strandGene1 = null;
	int encostart1 = 0;
	int encoend1 = 0;
	
	/**
	 * Second gene, filled from columns 6 to 11 in the same layout.
	 */
	String gene2 = null;
	String xloc2 = null;
	String chr2 = null;
	String strandGene2 = null;
	int encostart2 = 0;
	int encoend2 = 0;
	
	/**
	 * Column 12, kept as text and never parsed.
	 */
	String readNum = null;
	
	/**
	 * Totals across all mates, raised only by addStrand.
	 */
	private int readsGene1StrandPositive = 0;
	private int readsGene1StrandNegative = 0;
	private int readsGene2StrandPositive = 0;
	private int readsGene2StrandNegative = 0;
	
	public EncompassingElement(String idStrEncompassing)
	{
		// Parsing runs first. A record with too few tab fields throws
		// ArrayIndexOutOfBoundsException, and a non-numeric position throws NumberFormatException,
		// so no object is built.
		parseStrIdEncompassing(idStrEncompassing);
		this.idStrEncompassing = idStrEncompassing;
		encompassingData = new TreeMap<String, MatesElement>();
	}
	
	public String getStrIdEncompassing()
	{
		return this.idStrEncompassing;
	}
	
	
	/**
	 * Returns null for a mate id not seen yet; addReadElement relies on that to decide whether to
	 * create the mate.
	 */
	public MatesElement getMateData(String mateId)
	{
		return encompassingData.get(mateId);
	}
	
	/**
	 * geneId must be "Gene1" or "Gene2" and readStrand "+" or "-", else Exception. A new mate is
	 * counted before it is put in the map, so a rejected value leaves no empty mate behind.
	 * Example: (m1,Gene1,+) then (m1,Gene2,-) gives one map entry with Gene1 plus and Gene2 minus
	 * totals of 1 each.
	 */
	public void addReadElement(String mateId, String geneId, String readStrand) throws Exception
	{
		MatesElement me = getMateData(mateId);
		if(me==null)
		{
			//Creazione nuovo MatesElement
			MatesElement meNew = new MatesElement();
			//Inserimento dei dati nel mate
			meNew.addStrand(geneId, readStrand);
			//Inserimento globale
			this.addStrand(geneId, readStrand);
			//Inserimento nella tabella
			encompassingData.put(mateId, meNew);
		}
		else
		{
			//inserimento strand globale
			this.addStrand(geneId, readStrand);
			//inserimento strand su mate
			me.addStrand(geneId, readStrand);
		}
	}
	
	/**
	 * Matching is case-sensitive. A null geneMate or strandId throws NullPointerException from
	 * equals.
	 */
	public void addStrand(String geneMate, String strandId) throws Exception
	{
		if(geneMate.equals("Gene1"))
		{
			if(strandId.equals("+"))
			{
				readsGene1StrandPositive++;
			}
			else if(strandId.equals("-"))
			{
				readsGene1StrandNegative++;
			}
			else
			{
				throw new Exception("StrandId unexpected: "+strandId);
			}
		}
		else
		{
			if(geneMate.equals("Gene2"))
			{
				if(strandId.equals("+"))
				{
					readsGene2StrandPositive++;
				}
				else if(strandId.equals("-"))
				{
					readsGene2StrandNegative++;
				}
				else
				{
					throw new Exception("StrandId unexpected: "+strandId);
				}
			}
			else
			{
				throw new Exception("GeneMate unexpected: "+geneMate);
			}
		}
	}
	
	/**
	 * Returns normally only when Gene1 has at least one read on each strand; for example, 3 plus
	 * and 0 minus throws. Gene2 counts are not checked.
	 */
	public void analyzeGene1Strand() throws Exception
	{
		boolean positive = false;
		boolean negative = false;
		
		if( (readsGene1StrandPositive>0) && (readsGene1StrandNegative>0) )
		{
			return;
		}
		else
		{
			throw new Exception("There are no reads for this gene");
		}
	}
	
	
	
	/**
	 * Labels and counts are joined with no separator, for example "readsGene1StrandPositive3".
	 */
	public String toString()
	{
		String ret = "";
		ret+=idStrEncompassing+"\n";
		ret+="readsGene1StrandPositive"+readsGene1StrandPositive+"\n";
		ret+="readsGene1StrandNegative"+readsGene1StrandNegative+"\n";
		ret+="readsGene2StrandPositive"+readsGene2StrandPositive+"\n";
		ret+="readsGene2StrandNegative"+readsGene2StrandNegative+"\n";
		return ret;
	}
	
	private void parseStrIdEncompassing(String strIdEncompassing)
	{
		// Columns are gene, xloc, chr, strand, start and end for each gene, then the read number;
		// columns past 12 are ignored. split drops trailing empty strings, so an empty column 12
		// also ends in an index error.
		String splitted[] = strIdEncompassing.split("\t");
		gene1 =splitted[0]; 
		xloc1 =splitted[1];
		chr1 =splitted[2]; 
		strandGene1 =splitted[3]; 
		encostart1 = Integer.parseInt(splitted[4]);
		encoend1 = Integer.parseInt(splitted[5]);
		
		gene2 =splitted[6]; 
		xloc2 =splitted[7]; 
		chr2 =splitted[8]; 
		strandGene2 =splitted[9];
		
		encostart2 = Integer.parseInt(splitted[10]);
		encoend2 = Integer.parseInt(splitted[11]);
		
		readNum = splitted[12];	
	}


	/**
	 * @return the idStrEncompassing
	 */
	public String getIdStrEncompassing() {
		return idStrEncompassing;
	}

	/**
	 * @return the encompassingData
	 */
	public TreeMap<String, MatesElement> getEncompassingData() {
		return encompassingData;
	}

	/**
	 * @return the gene1
	 */
	public String getGene1() {
		return gene1;
	}

	/**
	 * @return the xloc1
	 */
	public String getXloc1() {
		return xloc1;
	}

	/**
	 * @return the chr1
	 */
	public String getChr1() {
		return chr1;
	}

	/**
	 * @return the strandGene1
	 */
	public String getStrandGene1() {
		return strandGene1;
	}

	/**
	 * @return the encostart1
	 */
	public int getEncostart1() {
		return encostart1;
	}

	/**
	 * @return the encoend1
	 */
	public int getEncoend1() {
		return encoend1;
	}

	/**
	 * @return the gene2
	 */
	public String getGene2() {
		return gene2;
	}

	/**
	 * @return the xloc2
	 */
	public String getXloc2() {
		return xloc2;
	}

	/**
	 * @return the chr2
	 */
	public String getChr2() {
		return chr2;
	}

	/**
	 * @return the strandGene2
	 */
	public String getStrandGene2() {
		return strandGene2;
	}

	/**
	 * @return the encostart2
	 */
	public int getEncostart2() {
		return encostart2;
	}

	/**
	 * @return the encoend2
	 */
	public int getEncoend2() {
		return encoend2;
	}

	/**
	 * @return the readNum
	 */
	public String getReadNum() {
		return readNum;
	}

	/**
	 * @return the readsGene1StrandPositive
	 */
	public int getReadsGene1StrandPositive() {
		return readsGene1StrandPositive;
	}

	/**
	 * @return the readsGene1StrandNegative
	 */
	public int getReadsGene1StrandNegative() {
		return readsGene1StrandNegative;
	}

	/**
	 * @return the readsGene2StrandPositive
	 */
	public int getReadsGene2StrandPositive() {
		return readsGene2StrandPositive;
	}

	/**
	 * @return the readsGene2StrandNegative
	 */
	public int getReadsGene2StrandNegative() {
		return readsGene2StrandNegative;
	}

	
}

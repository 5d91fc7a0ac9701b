/*
 * Queries a pathway web service over HTTP, using a base URL read from the pathways.url system
 * property. In the first flow, initFromFilterHS collects ids from a tab file and maps them to gene
 * names through the GTFInterface; getPathways() then searches each name and gathers pathway names.
 * In the second flow, searchPathwaysforIDs expands a gene and process into search terms, searches
 * each term, collects neighbor symbols for every hit and writes them to a file. Each constructor
 * call recreates the static JAXB unmarshaller, so getPathways(String) needs an instance to have
 * been built first.
 */
package it.melrotra.bellerophontes.pathways;

import it.melrotra.NGS.GTFInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import umls.data.GenKeywords;
import umls.data.jaxb.ExpandedTermsType;
import umls.data.jaxb.TermType;
import umls.interfaces.pathways.server.jaxb.ErrorType;
import umls.interfaces.pathways.server.jaxb.ExtendedRecordType;
import umls.interfaces.pathways.server.jaxb.PathwayType;
import umls.interfaces.pathways.server.jaxb.SearchResponseType;

public class PathwaysFilter {

	GTFInterface gtfi;
	Set<String> genenames = new HashSet<String>();
	/**
	 * Read once when the class loads; each query string is appended directly to it.
	 */
	static String urlStr = System.getProperty("pathways.url", "http://www.pathwaycommons.org/pc/webservice.do");
	static JAXBContext jc = null;
	/**
	 * Shared by all instances and reassigned by each constructor; if creation fails, the error is
	 * printed and the unmarshaller keeps its earlier value.
	 */
	static Unmarshaller u = null;
	public PathwaysFilter(GTFInterface gtfi)
	{
		this.gtfi=gtfi;
		 try {
			jc = JAXBContext.newInstance("umls.interfaces.pathways.server.jaxb");
			 u = jc.createUnmarshaller();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}
	
	/**
	 * The TreeSet returns names sorted and deduplicated; before initFromFilterHS has run,
	 * genenames is empty and so is the result.
	 */
	public Collection<String> getPathways()
	{
		Set<String> result = new TreeSet<String>();
		// The names of the pathways of every search hit for the gene names read by initFromFilterHS.
		for(String genename:genenames)
		{
			SearchResponseType results = getPathways(genename);
			// A term whose search failed comes back null and is skipped.
			if(results == null) continue;
			for(ExtendedRecordType hit:results.getSearchHit())
			{
				if(hit.getPathwayList() == null) continue;
				for(PathwayType pathway:hit.getPathwayList().getPathway())
				{
					result.add(pathway.getName());
				}
			}
		}
		return result;
	}
	public void initFromFilterHS(File filterhs_file) throws IOException
	{
		// Resetting the set makes repeated calls replace the names rather than add to them.
		genenames = new HashSet<String>();
		FileReader fr_filterhs = new FileReader(filterhs_file);
		BufferedReader filterhs_reader = new BufferedReader(fr_filterhs );
		String line=null;
		String spanning_line =null;
		int counter = 0;
		Set<String> xlocs = new HashSet<String>();
		while ((line = filterhs_reader.readLine()) != null)
		{
			// Only lines that do not start with a tab count; from each, the fields at indexes 1
			// and 7 are taken as ids.
			if(!line.matches("^\t.*"))	//entrambi questi numeri dei valori 2 e 8
			{
				String[] splitted = line.split("\t");
				xlocs.add(splitted[1]);
				xlocs.add(splitted[7]);
			}
		}	
		filterhs_reader.close();
		// The ids were deduplicated by the set, so each one is looked up once and its gene names
		// are merged.
		for(String xloc:xlocs)
		{
			genenames.addAll(gtfi.getGeneNameByGeneId(xloc));	
		}
		
	}
	
	public Set<String> getNeighbors(String id) throws IOException
	{
		// Each nonblank line of the binary SIF reply holds two interacting symbols, in fields 0
		// and 2, with the interaction type between them.
		String query = "?version=3.0&cmd=get_neighbors&q=" + id +"&output=binary_sif&output_id_type=GENE_SYMBOL";
		BufferedReader reader = search(query);
		String line = null;
		Set<String> result = new HashSet<String>();
		while((line = reader.readLine()) != null)
		{
			if(line.equals("")) continue;
			String[] splitted = line.split("\t");
			result.add(splitted[0]);
			result.add(splitted[2]);
		}
		return result;
	}

	public SearchResponseType getPathways(String id)
	{
		Object unmarshalled = null; 
		SearchResponseType risposta = null;
		try {
			// Encoding keeps spaces and symbols intact in the query; if encoding fails, the raw id
			// is used.
			id = URLEncoder.encode(id, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		 try {
			
			 String query = "?version=2.0&organism=9606&q="+id+"&format=xml&cmd=search";
			 unmarshalled = u.unmarshal(search(query));
			 
			@SuppressWarnings("unchecked")
			JAXBElement<SearchResponseType> ris = (JAXBElement<SearchResponseType>) unmarshalled;
			 // an error response surfaces here as a ClassCastException
			 risposta = ris.getValue();
		} catch (ClassCastException e)
		{
			// Here the unmarshalled root is read as an error element and its code is printed;
			// risposta stays null.
			@SuppressWarnings("unchecked")
			JAXBElement<ErrorType> jerr = (JAXBElement<ErrorType>) unmarshalled;
			ErrorType err =jerr.getValue();
			System.out.println("Errore "+ err.getErrorCode()+" for term "+ id);
		}
		catch (JAXBException e) {
			e.printStackTrace();
		}
		 // Null after an error response or a JAXB failure; the callers skip the term.
		 return risposta;

	}
	
	/**
	 * Opens a connection to the base URL plus the query and returns a reader over the response
	 * body; it returns null for a null query or when opening fails, after printing the stack
	 * trace.
	 */
	public static BufferedReader search(String query) {
        if (query == null) {
            return null;
        }
       
        BufferedReader rd = null;
        try {
            URL url = new URL(urlStr + query);
            URLConnection conn = url.openConnection();
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return rd;
	}
	
	/**
	 * Runs the term-expansion flow for one gene and process; the lookup is null because this path
	 * never reads gtfi.
	 */
	public static void main(String[] args) throws IOException {
		List<String> indexes = new ArrayList<String>();
		indexes.add("gene_id");
		indexes.add("transcript_id");
		PathwaysFilter pf = new PathwaysFilter(null);
		pf.searchPathwaysforIDs("ABL1", "leukemia");
	}
	/**
	 * The results are sorted by the TreeSet, printed, and written one per line to pathwaysgene.txt
	 * in the working directory, replacing any earlier file.
	 */
	public Set<String> searchPathwaysforIDs(String gene, String process)
	{
		Set<String> neighbour = new TreeSet<String>();
		List<TermType> terms = testExpand(gene, process);
		for(TermType term:terms)
		{
			System.out.println(term.toString());
			SearchResponseType results = getPathways(term.getTerm3());
			if(results == null) continue;
			List<ExtendedRecordType> hits = results.getSearchHit();
			for (int i = 0; i < hits.size(); i++) 
			{
				ExtendedRecordType hit = hits.get(i);
				StringBuilder sb = new StringBuilder();
				sb.append(hit.getName() +" (Also known as: ");
				for(String synonym: hit.getSynonym())
				{
					sb.append(synonym+"-");
				}
				sb.deleteCharAt(sb.length()-1);
				try {
					// An IOException for one hit is printed, and the loop moves on to the next
					// hit.
					neighbour.addAll(getNeighbors(hit.getPrimaryId().toString()));
				} catch (IOException e) {
					e.printStackTrace();
				
				}
			}
		}
		BufferedWriter bw;
		// If writing fails, the trace is printed and the collected set is still returned.
		try {
			bw = new BufferedWriter(new FileWriter("pathwaysgene.txt"));
			for(String s:neighbour)
			{
				System.out.println(s);
				bw.write(s);
				bw.newLine();
			}
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return neighbour;
	}
	
	public List<TermType> testExpand(String gene, String process)
	{	
		List<String> expanGroups = new ArrayList<String>();
		expanGroups.add("DISO");
		expanGroups.add("GENE");
		// Terms are expanded within the DISO and GENE groups, using the settings in ./confsem.txt.
		GenKeywords expander = new GenKeywords("./confsem.txt", expanGroups);
		ExpandedTermsType expanded_tree = null;
		try {
			// On SQLException the trace is printed and execution goes on to the next statement.
			expanded_tree = expander.generate(gene, process);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("Espansione ha generato "+expanded_tree.getTerm().size()+" termini per la ricerca "+gene+" "+process);
		return expanded_tree.getTerm();
	}

}

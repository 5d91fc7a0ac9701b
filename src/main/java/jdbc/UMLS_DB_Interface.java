/*
 * Queries a MySQL database holding UMLS tables (MRCONSO, MRREL, MRSTY) and returns each result as
 * a list of strings. The connection and statement are static, so all instances share them.
 * SetUpConnection must run before any query and CloseConnection after the last. Each query method
 * binds its one argument into a prepared statement and reads every row in order. It returns an
 * empty list when nothing matches.
 */
package jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class UMLS_DB_Interface 
{
	private static String username;

	private static String password;

	private static String dbname;

	private static String hostname;

	/**
	 * Shared by all instances; a later SetUpConnection replaces the connection every instance
	 * uses.
	 */
	private static Connection con;

	/**
	 * Created with the connection and closed by CloseConnection; the query methods use their own
	 * prepared statements instead.
	 */
	private static Statement stmt;

	public void SetUpConnection(String hostname, String username, String password,String dbname ) throws ClassNotFoundException,
			SQLException {
		String url = hostname + dbname;
		// Loads the MySQL driver class; without the driver jar this throws ClassNotFoundException.
		Class.forName("com.mysql.jdbc.Driver");
		con = DriverManager.getConnection(url, username, password);
		if (con == null) {
			throw new SQLException("Impossibile contattare il server sql");
		} else {
			stmt = con.createStatement();

		}
	}

	/**
	 * Throws NullPointerException if called before SetUpConnection, since stmt is still null.
	 */
	public void CloseConnection() throws SQLException {
		stmt.close();
		con.close();
	}

	/**
	 * str goes into LIKE, so the caller may pass % and _ wildcards; only rows with lat 'eng'
	 * match.
	 */
	public ArrayList<String> GetCUIsListbyName(String str) throws SQLException {
		ArrayList<String> res = new ArrayList<String>();
		String query = "SELECT distinct(CUI) as cui FROM MRCONSO M "
				+ "where lat='eng' and str like ?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setString(1, str);
			// The ResultSet closes with the PreparedStatement when the try block ends.
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
			    res.add(rs.getString("cui"));
			}
		}
		return res; 
    }

	public ArrayList<String> GetAUIsListByCUI(String cui) throws SQLException {
		ArrayList<String> res = new ArrayList<String>();
		String query = "SELECT distinct(AUI) as aui FROM MRCONSO M "
				+ "where cui=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setString(1, cui);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
			    res.add(rs.getString("aui"));
			}
		}
		return res; 
 
	}
	public ArrayList<String> GetRelatedCUIsByCUI(String cui) throws SQLException {
		ArrayList<String> res = new ArrayList<String>();
			 // Follows relations from cui as cui1 to cui2, joining MRCONSO on aui2 so the atom
			 // belongs to cui2. AQ and SIB relations and relas matching the two excluded patterns
			 // are dropped, and results are sorted by cui2.
			 String query = "SELECT distinct(cui2) as cui2 FROM MRREL, MRCONSO "
				 				+ "where aui2=aui and cui2=cui and not (rel like 'AQ' or rel like 'SIB') " +
				 				"and not (rela like 'chemical_or_drug_has_physiologic_effect' or rela like '%disease%') " +
				 				"and cui1=? order by cui2";
			 
			 try (PreparedStatement ps = con.prepareStatement(query)) {
				 ps.setString(1, cui);
				 ResultSet rs = ps.executeQuery();
				 
				 while (rs.next()) {
				     res.add(rs.getString("cui2"));
				 }
			 }
			 return res; 
  
	}
	
	public ArrayList<String> GetCUIandRelationsByCUI(String cui) throws SQLException {
		ArrayList<String> res = new ArrayList<String>();
			 // DISTINCT covers all three columns, so one cui2 can appear once per distinct rel and
			 // rela pair.
			 String query =		"SELECT distinct(cui2) as cui2, rel as rel, rela as rela FROM MRREL, MRCONSO " +
				 		"where aui2=aui and cui2=cui and not (rel like 'AQ' or rel like 'SIB') " +
				 			"and not (rela like 'chemical_or_drug_has_physiologic_effect' or rela like '%disease%') " +
				 				"and cui1=? order by cui2";
			 
			 try (PreparedStatement ps = con.prepareStatement(query)) {
				 ps.setString(1, cui);
				 ResultSet rs = ps.executeQuery();
				 
				 while (rs.next()) {
				     // Each entry is "cui2:rel:rela"; a SQL NULL appears as the text "null".
				     res.add(rs.getString("cui2")+":"+rs.getString("rel")+":"+rs.getString("rela"));
				 }
			 }
			 return res; 
 
	}
	
	public ArrayList<String> GetCUIRelationsAndSemTypeByCUI(String cui) throws SQLException {
		ArrayList<String> res = new ArrayList<String>();
			 // Unlike the methods above, rela is not filtered, and str is selected but left out of
			 // the result; MRSTY supplies tui and sty.
			 String query =		"SELECT distinct(cui2) as cui2, rel as rel, rela as rela, str as str, tui as tui, sty as sty " +
				 		"from MRREL, MRCONSO,MRSTY where MRREL.aui2=MRCONSO.aui " +
				 			"and MRCONSO.cui=MRSTY.cui " +
				 				"and not (rel like 'AQ' or rel like 'SIB') " +
				 					"and MRREL.cui1=? order by cui2";
			 
			 try (PreparedStatement ps = con.prepareStatement(query)) {
				 ps.setString(1, cui);
				 ResultSet rs = ps.executeQuery();
				 
				 while (rs.next()) {
				     // Each entry is "cui2:rel:rela:tui:sty".
				     res.add(rs.getString("cui2")+":"+rs.getString("rel")+":"+rs.getString("rela")+":"+rs.getString("tui")+":"+rs.getString("sty"));
				 }
			 }
			 return res; 
 
	}

	public ArrayList<String> GetRelatedStringListByCui(String cui) throws SQLException {
		ArrayList<String> res = new ArrayList<String>();
			 // Returns atom strings of related concepts under the same filters as
			 // GetRelatedCUIsByCUI, without ordering.
			 String query = "SELECT distinct(str) as str FROM MRREL, MRCONSO where aui2=aui and cui2=cui " +
			 						"and not (rel like 'AQ' or rel like 'SIB')" +
			 							"and not (rela like 'chemical_or_drug_has_physiologic_effect' or rela like '%disease%')" +
			 								"and cui1=?";
			 
			 try (PreparedStatement ps = con.prepareStatement(query)) {
				 ps.setString(1, cui);
				 ResultSet rs = ps.executeQuery();
				 
				 while (rs.next()) {
				     res.add(rs.getString("str"));
				 }
			 }
			 return res; 
 
	}
	
	public ArrayList<String> GetPreferedNameByCUI(String cui) throws SQLException {
		ArrayList<String> res = new ArrayList<String>();
			 // Keeps English rows whose ts, ispref and stt are 'P', 'Y' and 'pf'; several rows may
			 // match, so the list can hold more than one name.
			 String query =		"SELECT str FROM MRCONSO M " +
				 		"where lat='eng' and ts='P' and ispref='Y' and stt='pf' " +
				 			"and cui=?";
			 
			 try (PreparedStatement ps = con.prepareStatement(query)) {
				 ps.setString(1, cui);
				 ResultSet rs = ps.executeQuery();
				 
				 while (rs.next()) {
				     res.add(rs.getString("str"));
				 }
			 }
			 return res; 
	
		}
	

}

/*
 * Rewrites dictionary entry columns of one database table into HTML-formatted text. main opens an
 * Oracle connection, the constructor loads a brace-code map from a text file, and parse walks
 * every row ordered by id. HW and PR go through the code translation, and DEF and WHOLESTR go
 * through the SAX handler Parser, before the results are written back by SEQ. The handler hands
 * its output to parse only through static fields: tagLine gets markup, clearDef plain text, and ca
 * and et the text of those elements, so each column must be written before the next parse resets
 * them. Element names the handler has no case for are collected in dev_tags and printed at the end
 * with the read and failure counts.
 */
package com.selrilin.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**Parsing Merriam Webster entries
 * Step through the table rows and parse: pull out text and write it to the dev columns.
 * At the end list the tags that were not handled.
 */
public class MWParser {

	/**
	 * trans looks up keys with the braces included, as getChar returns them; transHW also looks up
	 * the '*' key. trans adds an entity for each missing code it meets, so the map grows during a
	 * run.
	 */
	private static HashMap<String, String> charCodes = new HashMap<String, String>();
	private static HashMap tags = new HashMap();
	/**
	 * tagLine, clearDef, ca and et are shared by parse() and the SAX handler. list() and the
	 * <blst> start reset them before each field is parsed, and parse() clears those a null field
	 * would otherwise carry over.
	 */
	private static String tagLine = "";
	private static String clearDef = "";
	private static String ca = "";
	private static String et = "";
	/**
	 * readCount counts rows parse finished; badCount counts fields the SAX parse rejected, across
	 * all columns.
	 */
	private static int readCount = 0;
	private static int badCount = 0;
	/**
	 * Created on the first getConnection call and reused for every later one.
	 */
	private static OracleDataSource _dataSource = null;
	/**
	 * Column now being processed, set by parse and printed in list's error output to tell which
	 * field failed.
	 */
	private static String step = "NA";
	/**
	 * startElement adds every element name it sees, and each branch that handles a name removes it
	 * again, so what remains after a run is the set of names that have no case.
	 */
	private static HashMap<String, String> dev_tags = new HashMap<String, String>();
	private static String xmlCopy = null;

	/**
	 * Loads charCodes before any translation, which trans and transHW depend on; the map is
	 * static, so another instance reloads the same file over it.
	 */
	public MWParser() {
		getCodes(charCodes, "/prod/web/codes/chars.txt");
	}

	/**
	 * Reads one code per non-blank line, split on single spaces: the first token is the key and
	 * the second the value, a lone token maps to the empty string, and any third token is ignored.
	 * A later line with the same key replaces the earlier one. A read error is printed and leaves
	 * the lines read so far in the map.
	 */
	private static void getCodes(HashMap<String, String> codes, String file) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line = null;
			String keys[] = null;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() <= 0)
					continue;
				keys = line.split(" ");
				if (keys.length == 1) {
					codes.put(keys[0], "");
				} else {
					codes.put(keys[0], keys[1]);
				}
			}
		} catch (Exception e) {
			System.out.println("getCodes() problem: " + e.getMessage());
		}
	}
	
	/**
	 * Builds the Oracle data source with connection caching on the first call, then hands out a
	 * connection from it on each call. Any setup failure is rethrown as an SQLException carrying
	 * only the message, which main reports as a connection problem.
	 */
	private static Connection getConnection() throws SQLException {
		
	    try{
	    	if (_dataSource == null) { 
	    		  DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
	              _dataSource = new OracleDataSource();
	              _dataSource.setURL("jdbc:oracle:thin:@db.example:1521:devdb01");
	              _dataSource.setUser("DB_USER");
	              _dataSource.setPassword("DB_PASSWORD");
	              _dataSource.setConnectionCachingEnabled(true);
	        }
	     }
	     catch (Exception e){
	    	 System.out.println("About to throw SQLException without nested stack trace " +e.getMessage());
	    	 throw new SQLException(e.getMessage());
	     }	    
	     
	    return _dataSource.getConnection();
	}
	
	
	public static void main(String[] args) {
		
		try {
			Connection con = getConnection();
			MWParser parser = new MWParser();
			parser.parse(con);
			con.close();
		} catch (SQLException e) {
			System.out.println("MWParser cannot connect to DB: "+e.getMessage());
		} catch (Exception e) {
			System.out.println("MWParser problem: "+e.getMessage());
		}
		
		// Runs even when connecting or parsing failed, so the tag list and counts always print,
		// possibly empty.
		Set<String> tagNames = MWParser.dev_tags.keySet();
		Iterator<String> it = tagNames.iterator();
		
		System.out.println("----- TAGS -------");
		while (it.hasNext()) {
			System.out.println(it.next());
		}
		
		System.out.println("Read = "+MWParser.readCount+ " bad = "+MWParser.badCount);
		
	}
	
	/**
	 * Text and SEQ are bound as parameters, but column is concatenated into the statement, so it
	 * must be a plain column name; the callers shown pass literals. A count of 0 means no row had
	 * that SEQ. That case and SQL errors are printed, not thrown, so parse moves on to the next
	 * field.
	 */
	private static void updateText(String text, String id, String column, Connection con) {
		
		String sql = "update DATA_MERRIAMWEBSTER_FINAL set "+column +"=? where SEQ=?";
		PreparedStatement statement = null;
		int res = 0;
		
		
		try {
			statement = con.prepareStatement(sql);
			statement.setString(1, text);
			statement.setString(2, id);
			
			res = statement.executeUpdate();
			if (res==0) {
				System.out.println("MWParser.updateText cannot update "+column);
			}
		} catch (SQLException e) {
			System.out.println("MWParser.updateText: "+e.getMessage());
		} finally {
			if (statement!=null) {
				try {
					statement.close();
				} catch (SQLException e) {
					//do nothing
				}
			}
		}
	}
	
	
	/**
	 * Each row runs in the order HW, PR, DEF, CLEAR_DEF, CA, WHOLESTR, ET_TEXT. The order matters
	 * because the <blst> start of the WHOLESTR parse clears clearDef and ca, which by then are
	 * already written. The try wraps the whole loop, so an exception from any row ends processing
	 * of all remaining rows, and the closing message still prints with the count reached.
	 */
	private void parse(Connection con) {
		
		String sql = "select * from DATA_MERRIAMWEBSTER_FINAL order by id asc";
		PreparedStatement statement = null;
		ResultSet rows = null;
		String tr = null;
		int i = 0;
				
		try {
			
			statement = con.prepareStatement(sql);
			rows = statement.executeQuery();
			
			while (rows.next()) {
				
				// Set before each column so a parse failure report names that column.
				MWParser.step = "HW";
				tr = rows.getString("HW");
				
				// A null column is stored as empty text rather than skipped, overwriting whatever
				// the _DEV column held.
				if (tr==null) {
					tr = "";
				} else {
					tr = transHW(tr);
				}
				
				MWParser.updateText(tr, rows.getString("SEQ"), "HW_DEV", con);
				
				
				MWParser.step = "PR";
				tr = rows.getString("PR");
				
				if (tr==null) {
					tr = "";
				} else {
					tr = trans(tr);
				}
				
				MWParser.updateText(tr, rows.getString("SEQ"), "PR_DEV", con);
			
				MWParser.step = "DEF";
				tr = rows.getString("DEF");
				
				if (tr==null) {
					tr = "";
					// No parse runs, so the text of an earlier row must not carry over.
					MWParser.clearDef = "";
					MWParser.ca = "";
				} else {
					// parseDEF returns the markup and leaves the plain text in clearDef and the ca
					// text in ca; trans then replaces brace codes in the markup.
					tr = parseDEF(tr);
					tr = trans(tr);
				}
				
				MWParser.updateText(tr, rows.getString("SEQ"), "DEF_DEV", con);
				
								
				// clearDef still has its brace codes, because characters copies text unchanged
				// apart from case.
				MWParser.clearDef = trans(MWParser.clearDef); //substitute codes
				MWParser.updateText(MWParser.clearDef, rows.getString("SEQ"), "CLEAR_DEF", con);
				
				
				// An empty ca is not written, so for rows without a ca element the CA column keeps
				// its earlier value.
				if (MWParser.ca.trim().length()>0) {
					MWParser.updateText(MWParser.ca, rows.getString("SEQ"), "CA", con);
				}
				
				
				//WHOLE PART OF STR
				MWParser.step = "WHOLE";
				tr = rows.getString("WHOLESTR");
				
				if (tr==null) {
					tr = "";
					// Without this, the et left by the DEF parse would be written as this row's
					// ET_TEXT.
					MWParser.et = "";
				} else {
					// The parse fills et from any et element in WHOLESTR, which is what the write
					// below stores.
					tr = parseDEF(tr);
					tr = trans(tr);
				}
				
				//update here ET whole section
				if (MWParser.et.trim().length()>0) {
				    // Stored without trans, so brace codes in et stay as they are.
				    MWParser.updateText(MWParser.et, rows.getString("SEQ"), "ET_TEXT", con);
				}
				
				i = i+1;
				MWParser.readCount++;
				
				// Progress line at rows 1000, 2000 and so on.
				if (i%1000 ==0) {
					System.out.println(i+". Processed... at "+(new java.util.Date()).toString());
				}
				
			}
			
		} catch (Exception e) {
			System.out.println("MWParser cannot read from DB: "+e.getMessage());
		} finally {
			
			if (rows!=null) {
				try {
					rows.close();
				} catch (SQLException e) {
					//do nothing
				}
			}
			
			if (statement!=null) {
				try {
					statement.close();
				} catch (SQLException e) {
					//do nothing
				}
			}
		}
		
		
		System.out.println("*** Successful parsing. Processed "+i+" lines ***");
		
	}

	/**Translate {..} codes into browser text
	 * 
	 */
	private static String trans(String src) {
		
		String esc = null;
		
		try {
			
			// Each pass finds the first {…} still in src and replaces every occurrence of it. An
			// unknown code first gets an entity value, e.g. {xy} becomes &xy;, and the next pass
			// finds the same code and substitutes it. The loop ends once no brace pair is left, so
			// a '{' with no '}' after it stays in the text, and a replacement that itself contains
			// a brace pair is translated again.
			while ((esc = MWParser.getChar(src))!=null) {
				if ( MWParser.charCodes.containsKey(esc) ) {
					src = src.replace(esc, MWParser.charCodes.get(esc));
				} else {
					System.out.println("Unknown code = "+esc+" src="+src+" val="+"&"+esc.substring(1, esc.length()-1)+";");
					MWParser.charCodes.put(esc, "&"+esc.substring(1, esc.length()-1)+";");
				}
			}
		} catch (Exception e) {
			System.out.println("MWParser.trans: "+e.getMessage());
		}
		
		// After an exception the text is returned as far as it was translated.
		return src;
	}
	
	/**Translate HW part
	 * 
	 */
	private static String transHW(String hw) {
		
		// Each '*' becomes the map's value for the '*' key before brace codes are translated. The
		// codes file needs that key: replace with a null value throws, and parse's catch would
		// then stop the run.
		hw = hw.replace("*", charCodes.get("*"));
		return trans(hw);
	}
		
	/**
	 * Returns the first '{' through the nearest '}' after it, braces included; e.g. "a{b}c{d}"
	 * gives "{b}". Returns null when there is no '{' or no '}' after it. A second '{' inside the
	 * span is kept, so "{a{b}" is returned whole.
	 */
	private static String getChar(String line) {
		
		String esc = null;
		int pos = line.indexOf("{");
		int end = -1;
		
		if (pos>=0) {
			end = line.indexOf("}",pos+1);
			if (end>=0) {
				esc = line.substring(pos, end+1); //return {...}
			}
		}
		
		return esc;
	}
	
	/**
	 * Formatting state for one open element: startElement sets the flags and the before/after
	 * text, and openTag and closeTag turn the flags into HTML tags around the element's text.
	 */
	private class Tag {
		
		public String name = "";
		public String start = "";
		public String end = "";
		public String text = "";
		public String before = "";
		public String after = "";
		public boolean italic = false;
		public boolean bold = false;
		public boolean lowcase = false;
		public boolean uppercase = false;
		public boolean small = false;
		public boolean normal = true;
		public boolean sub = false;
		public boolean sup = false;
		
		public Tag(String name, String start, String end, String text, String before, String after,
					boolean italic, boolean bold, boolean lowcase, boolean uppercase, boolean small, boolean normal) {
			
			this.name = name;
			this.start = start;
			this.end = end;
			this.text = text;
			this.before = before;
			this.after = after;
			this.italic = italic;
			this.bold = bold;
			this.lowcase = lowcase;
			this.uppercase = uppercase;
			this.small = small;
			this.normal = normal;
		}
		
		public Tag(String name) {
			
			this.name = name;
		}
	}
	
/**
 * SAX handler that turns one <blst>-wrapped field into markup. Each start pushes the parent's Tag
 * and makes a new current one, and each end writes the closing text and pops the parent back, so
 * tag describes the innermost open element. Output goes to at most one of ca, et or tagLine,
 * chosen in that order by isCa, isEt and isText.
 */
private class Parser extends DefaultHandler {
		
		/**
		 * Becomes true once a comma-joined element has been written. The first of sx, sl, lb, cat,
		 * dxt, dxn, sxn, pname, ahw or ssl gets no prefix, and each later one gets ", ". Only ca's
		 * start and end reset it, besides the new Parser that each parseDEF makes.
		 */
		private boolean bComma = false;
		public boolean isWord = false;
		public boolean isPron = false;
		public boolean isText = true;
		public boolean isEt = false;
		public boolean isCa = false;
		
		/**
		 * Same scheme for un and dx: the first gets "-- " and each later one "; ". list resets it
		 * for each parse.
		 */
		boolean semicolon = false;
		
		String curTag = null;
		
		Stack<Tag> tags = new Stack<Tag>();
		Tag tag = null;

        /**
         * isText is switched back on for every element, which ends the text suppression that a ca
         * start turns on. The opening markup is written after the branches, so an et or cat
         * element's own opening markup already lands in et or ca.
         */
        @Override
		public void startElement( String nsURI, String strippedName, String tagName, Attributes attributes ) throws SAXException
        {               
        		// tag is null only for the first element, the <blst> root.
        		if (tag!=null) {
        			tags.push(tag);//save previous tag
        		}
        		MWParser.dev_tags.put(tagName, tagName); 
        		tag = new Tag(tagName);//new Tag
        		isText = true;
        		
                // Besides what list resets, this is where clearDef starts empty for each field.
                if ( tagName.equalsIgnoreCase("blst")) { //beginning place
                	
                	tagLine = "";
                	clearDef = "";
                	et = "";
                	ca = "";
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("inf")) {
                	tag.sub = true;
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("sup")) {//super-script
                	tag.sup = true;
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("sn")) {
                	// E.g. an sn with text 1 gives "<b>1 <b>:</b> </b>".
                	tag.bold = true;
                	tag.before = "";
                	tag.after = " <b>:</b> ";
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("set")) {
                	tag.bold = true;
                	tag.before = "[";
                	tag.after = "] ";
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("snp")) {
                	tag.bold = false;
                	tag.before = "</b>";
                	tag.after = "";
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("math")) {
                	MWParser.dev_tags.remove(tagName);

                } else if (tagName.equalsIgnoreCase("sx")) {
                	tag.lowcase = true;
                	// E.g. two sx siblings with text A and B give "<i>a</i><i>, b</i>",
                	// lower-cased by the lowcase flag.
                	if (bComma) {
                		tag.italic = true;
                		tag.before = ", ";
                	} else {
                		tag.italic = true;
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("et")) {//collected into et instead of the text
                	// isEt stays on until the element named et ends, so every nested element's
                	// markup and text goes to et instead of tagLine.
                	isEt = true;
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("sl")) {
                	tag.italic = true;
                	if (bComma) {
                		tag.italic = true;
                		tag.before = ", ";
                	} else {
                		tag.italic = true;
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("lb")) {
                	tag.italic = true;
                	if (bComma) {
                		tag.italic = true;
                		tag.before = ", ";
                	} else {
                		tag.italic = true;
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("vi")) {
                	tag.before = " &lt;";
                	tag.after = "&gt; ";
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("vt")) {
                	tag.italic = true;
                	tag.before = "<b>~</b>";
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("it")) {
                	tag.italic = true;
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("sd")) {
                	tag.italic = true;
                	tag.before = "; ";
                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("sc")) {
                	tag.lowcase = true;
                	MWParser.dev_tags.remove(tagName);
                } else if (tagName.equalsIgnoreCase("isc")) {
                	tag.italic = true;
                	tag.lowcase = true;
                	MWParser.dev_tags.remove(tagName);
                } else if (tagName.equalsIgnoreCase("aq")) {
                	tag.before = "--";
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("pr")) {
                	// In Java source these are a space then one backslash, and one backslash then
                	// a space.
                	tag.before = " \\";
                	tag.after = "\\ ";
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("un")) {
                	
                	if (semicolon) {
                		tag.before = "; ";
                	} else {
                		tag.before = "-- ";
                		semicolon = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("ca")) {
                	
                	// Outside an et, text directly inside ca is dropped: isCa and isText stay off
                	// until a child starts. A cat child turns isCa on, and it stays on until ca
                	// ends, while characters drops the text between cats because the current tag
                	// is then ca. If ca has no cat, text after </ca> is also dropped until the
                	// next element starts.
                	isCa = false;
                	isText = false;
                	bComma = false;
                	MWParser.dev_tags.remove(tagName);
                } else if (tagName.equalsIgnoreCase("cat")) {
                	isCa = true;
                	
                	if (bComma) {
                		tag.before = ", ";
                	} else {
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("dx")) {
                	
                	if (semicolon) {
                		tag.before = "; ";
                	} else {
                		tag.before = "-- ";
                		semicolon = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("dxt")) {
                	
                	tag.lowcase = true;
                	if (bComma) {
                		tag.before = ", ";
                	} else {
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("dxn")) {
                	
                	tag.lowcase = true;
                	
                	if (bComma) {
                		tag.before = ", ";
                	} else {
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("sxn")) {
                	
                	tag.lowcase = false;
                	
                	if (bComma) {
                		tag.before = ", ";
                	} else {
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("pname")) {
                	
                	tag.bold = true;
                	
                	if (bComma) {
                		tag.before = ", ";
                	} else {
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                } else if (tagName.equalsIgnoreCase("ahw")) {
                	
                	tag.bold = true;
                	
                	if (bComma) {
                		tag.before = ", ";
                	} else {
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                } else if (tagName.equalsIgnoreCase("ssl")) {
                	
                	tag.italic = true;
                	
                	if (bComma) {
                		tag.before = ", ";
                	} else {
                		bComma = true;
                	}
                	MWParser.dev_tags.remove(tagName);
                } else if (tagName.equalsIgnoreCase("sname")) {
                	tag.bold = true;
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("name")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName);

                } else if (tagName.equalsIgnoreCase("vname")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName);

                } else if (tagName.equalsIgnoreCase("bddate")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName);

                } else if (tagName.equalsIgnoreCase("drp")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName);  

                } else if (tagName.equalsIgnoreCase("va")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("bold")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName); 
                	
                } else if (tagName.equalsIgnoreCase("thed")) {
                	tag.italic = true;                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("slb")) {
                	tag.italic = true;                	
                	MWParser.dev_tags.remove(tagName);
                } else if (tagName.equalsIgnoreCase("spl")) {
                	tag.italic = true;                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("bit")) {
                	tag.italic = true; 
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("ure")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName);
                }
                else if (tagName.equalsIgnoreCase("vl")) {
                	tag.italic = true;                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("va")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("cl")) {
                	tag.italic = true;                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("ct")) {
                	tag.lowcase = true;                	
                	MWParser.dev_tags.remove(tagName);
                	
                } else if (tagName.equalsIgnoreCase("if")) {
                	tag.bold = true;                	
                	MWParser.dev_tags.remove(tagName); 
                	
                } else if (tagName.equalsIgnoreCase("il")) {
                	tag.italic = true;                	
                	MWParser.dev_tags.remove(tagName);                	
                }
                
                // The opening markup and prefix precede the element's text; with ca checked first,
                // a cat nested inside et still writes to ca.
                if (isCa) {
                	ca = ca+openTag(tag)+tag.before;
                } else if (isEt) {                	
                	et = et + openTag(tag)+tag.before;
                } else if (isText) {
                	tagLine = tagLine + openTag(tag)+tag.before;                	
            	}  
                
        }
        
        /**
         * The after text comes before the closing markup; e.g. a set element with text x ends up
         * as "<b>[x] </b>". Ending ca or et turns its mode off only after its own closing text is
         * written. At the root the stack is empty and tag stays as it is.
         */
        @Override
        public void endElement( String nsURI, String strippedName, String tagName ) {
        	
        	if (isCa) {
        		ca = ca+tag.after+closeTag(tag);
        		if (tag.name.equalsIgnoreCase("ca")) {
        			isCa = false;
        			bComma = false;
        		}
        	} else if (isEt) {
        		et = et+tag.after+closeTag(tag);
        		if (tag.name.equalsIgnoreCase("ET")) {
        			isEt = false;
        		}
        	} else if (isText) {
        		tagLine = tagLine+tag.after+closeTag(tag);
        	}    	
        	
        	if (!tags.isEmpty()) {
        		tag = tags.pop();
        	}
        	
        }
        
        /**
         * Closes in the reverse of openTag's order, e.g. bit opens "<i><b>" and closes "</b></i>".
         * It also clears the flags on the Tag, so a second call for the same tag returns empty.
         */
        public String closeTag(Tag tag) {
        	String closeText = "";
        	if (tag.sub) {
            	closeText = "</sub>";
            	tag.sub = false;
            } 
        	if (tag.sup) {
            	closeText = closeText+"</sup>";
            	tag.sup = false;
            } 
        	if (tag.small) {
            	closeText = closeText+"</font>";
            	tag.small = false;
            } 
        	if (tag.bold) {
            	closeText = closeText+"</b>";
            	tag.bold = false;
            } 
        	if (tag.italic) {
            	closeText = closeText+"</i>";
            	tag.italic = false;
            } 
        	
        	return closeText;
        }
        
        public String openTag(Tag tag) {
        	String openText = "";
        	if (tag.italic) {
        		openText = openText+"<i>";
            } 
        	if (tag.bold) {
        		openText = openText+"<b>";
            } 
         	if (tag.small) {
            	openText = openText+"<font size = -1>";
            } 
        	if (tag.sup) {
            	openText = openText+"<sup>";
            } 
        	if (tag.sub) {
            	openText = openText+"<sub>";
            } 
        	
        	return openText;
        }
        
        @Override
        public void characters( char[] ch, int start, int length) {
        	
        	// Only start..start+length of ch belong to this call; the whole array becomes a String
        	// first and is cut afterwards.
        	String value = ((new String( ch )).substring(start, start+length));
        	
        	// lowcase takes precedence when both flags are set.
        	if (tag.lowcase) {
        		value = value.toLowerCase();
        	} else if (tag.uppercase) {
        		value = value.toUpperCase();
        	}
        	
        	if (isCa) {            	
        		// The phrase itself is removed, wherever it stands in the chunk.
        		if (value.indexOf("called also")>=0)
        			value = value.replaceFirst("called also", "");
        		if (!tag.name.equalsIgnoreCase("ca")) {
        			ca = ca + value;
        		}
        	} else if (isEt) {
        		et = et + value;
        	} else if (isText) {
        		// clearDef gets the same text without markup or before/after strings, which is
        		// what CLEAR_DEF stores.
        		tagLine = tagLine+value;
        		clearDef = clearDef + value;
        	}
        }
        
        /**
         * Resets the per-parse state and runs the SAX parse. On any failure badCount rises and the
         * step column and input are printed. The buffers keep whatever was gathered up to the
         * error, and parseDEF still returns that.
         */
        public void list( String xml )
        {
                //to parse a particular line.
                DefaultHandler handler = this;
                xmlCopy = xml;
            et = ca = "";
            tagLine = "";
            semicolon = false;
            
                // Use the default (non-validating) parser
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Only well-formedness is checked, so any element names are accepted.
                factory.setValidating(false);
            try
            { 
                    // Parse the input
                    SAXParser saxParser = factory.newSAXParser();
                    // XML bytes without a declaration are read as UTF-8, so they are written so.
                    saxParser.parse( new ByteArrayInputStream(xml.getBytes("UTF-8")), handler );
             } catch( Exception e ) {
            	 MWParser.badCount++;
            	 System.out.println(MWParser.badCount+". Parser.list: <"+MWParser.step+">"+e.getMessage()+"\n"+xml);
            }
        }

        
        /**
         * Nothing to do here: list and the <blst> start reset all the state.
         */
        @Override
        public void startDocument(){}
      
        @Override
        public void endDocument(){}
   }

	/**Parse a DEF structure into formatted text
	 * 
	 */
	private String parseDEF(String def) {
		
		// The <blst> root lets a field with bare text or several top-level elements parse as one
		// document, and it triggers the buffer reset. A new Parser per field starts with bComma
		// false and an empty stack.
		MWParser.Parser p = new MWParser.Parser();
		String result = "";
		
		try {
			p.list("<blst>"+def+"</blst>");
			// tagLine is static, so it is read right after list and before the next parse resets
			// it.
			result = new String(MWParser.tagLine);
		} catch (Exception e) {
			System.out.println("parseDEF: "+e.getMessage());
		}
		
		
		return result;
	}
	
	
}

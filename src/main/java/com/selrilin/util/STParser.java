/*
 * Loads dictionary entries from a UTF-16 XML file into an Oracle table, one row per entry. The
 * constructor opens the file, connects and prepares one insert statement. parseXml then reads the
 * file line by line, gathers each ENTRY block into one string and hands it to parseXmlLine. For
 * each block a fresh SAX handler (Parser) fills outer-class fields with HTML-formatted and plain
 * versions of headword, pronunciation, body text and citation, which updateText binds and inserts
 * with a rising id. These outer fields are the state shared by handler and insert, so blocks are
 * processed one at a time; close releases statement, connection and reader.
 */
package com.selrilin.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class STParser 
{										
	/**
	 * When false, trans returns its input unchanged; getXmlLine converts to references regardless
	 * of this flag.
	 */
	private static final boolean shouldTranslateToNCR = false;
	private static final String xmlFilename = "/prod/stedmans/s28.xml";
	private static final String tableName = "STEDMAN_DICTIONARY_TMP";
    
	/**
	 * Nine placeholders in column order; updateText binds them by position 1 to 9, and
	 * prepareStatement marks positions 2 to 6 as national character columns.
	 */
	private final String sql = "insert into " + tableName + " (ID,PR_TEXT,DEF_TEXT,WORD,CLEAR_WORD,CLEAR_TEXT,TYPE,VERSION,CIT) values (?,?,?,?,?,?,?,?,?)";
	
	private static final Log log = LogFactory.getLog(STParser.class);

	private HashMap charCodes = new HashMap();
	private String tagLine = "";
	private String tagText = "";
	private String xmlText = "";
	private String xmlType = "";
	private String word = "";
	private String pron = "";
	private String text = "";
	private String cit =  "";
	private String clearWord =  "";
	private String clearText = "";
	private boolean eof = false;
	private boolean lem = false;
	private String et = "";

	private int readCount = 0;
	private int badCount = 0;

	/**
	 * Primary key of the next row; updateText increments it for every attempted insert, so the
	 * first row gets 200000 and a failed insert still uses up its number.
	 */
	private int id = 200000;
	
	private BufferedReader in = null;

	private OracleDataSource _dataSource = null;
	private Connection con = null;
	private OraclePreparedStatement statementToInsert = null;
	

	
	/**
	 * The order matters: prepareStatement needs con, which getConnection sets. If the file cannot
	 * be opened, no connection is made.
	 */
	public STParser() throws SQLException, IOException
	{
		getXmlFile(xmlFilename);		
		getConnection();
		prepareStatement();
	}
	
	public void close() throws SQLException, IOException
	{
		// Closes in dependency order: the statement before the connection that made it, then the
		// input reader.
		if (statementToInsert != null) statementToInsert.close();
		if (con != null) con.close();
		if (in != null) in.close();
	}

	private void getXmlFile(String file) throws IOException
	{
		try
		{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-16"));	
		}
		catch (IOException e1)
		{
		    log.error("cannot open file " + e1.getMessage() );
		    throw e1;
		}
	}
	
	private static String trans(String line) 
	{
		if(shouldTranslateToNCR)
		{
			return toNCR(line);
		}
		else
		{
			return line;
		}
	}
	
	private String getXmlLine() 
	{
		try 
		{
			// Every line is reduced to ASCII with numeric references before parsing; the SAX
			// parser turns them back into characters, so handler text holds the original
			// characters. Returns null at end of file or after a read error, and either ends the
			// loop in parseXml.
			return toNCR(in.readLine());
		} 
		catch (IOException e) 
		{
			log.error(e.getMessage());
			return null;
		}
	} 
	
	//utility method to change non-ASCII characters to numeric character references
	private static String toNCR(String s) 
	{
		// Null passes through so end of file still reads as null.
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) 
		{
			// Any UTF-16 unit of 128 or above becomes a decimal reference, e.g. 'é' (233) becomes
			// "&#233;".
			if (c >= 128) 
			{
				sb.append("&#");
				sb.append(Integer.toString(c));
				sb.append(";");
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	private void getConnection() throws SQLException 
	{
		try 
		{
			if (_dataSource == null) 
			{
				// The data source is built only on the first call and reused afterwards; each call
				// still takes a new connection from it.
				DriverManager.registerDriver(new OracleDriver());
				_dataSource = new OracleDataSource();
				_dataSource.setURL("jdbc:oracle:thin:@db.example:1521:devdb01");
				_dataSource.setUser("<db-user>");
				_dataSource.setPassword("<db-password>");
				_dataSource.setConnectionCachingEnabled(true);
			}
		}
		catch (SQLException e)
		{
			log.error("About to throw SQLException without nested stack trace " + e.getMessage());
			throw e;
		} 
		
		con = _dataSource.getConnection();
	}


	
	private void prepareStatement() throws SQLException
	{
		statementToInsert=  (OraclePreparedStatement)con.prepareStatement(sql);
	
	    // Marks pronunciation, definition text, word and both plain-text columns as national
	    // character set columns, so their strings are bound in that form.
	    statementToInsert.setFormOfUse(2, OraclePreparedStatement.FORM_NCHAR);
	    statementToInsert.setFormOfUse(3, OraclePreparedStatement.FORM_NCHAR);
	    statementToInsert.setFormOfUse(4, OraclePreparedStatement.FORM_NCHAR);
	    statementToInsert.setFormOfUse(5, OraclePreparedStatement.FORM_NCHAR);
	    statementToInsert.setFormOfUse(6, OraclePreparedStatement.FORM_NCHAR);
	}

	public static void main(String[] args) 
	{
		STParser parser = null;
		
		try
		{
			parser = new STParser();
			// close runs only when parsing returns normally.
			parser.parseXml();
			parser.close();
		} 
		catch (SQLException e)
		{
			log.error("STParser cannot connect to DB: " + e.getMessage());
		}
		catch (Exception e)
		{
			log.error("STParser problem: " + e.getMessage());
		}
	}
	

	public void parseXml()
	{
		String line = null;
		char[] chars = null;
		int i= 0;
		
		// Only whole lines equal to a marker, in any case and without surrounding spaces, are
		// recognised; anything else is text of the current entry.
		while((line = getXmlLine()) != null)
		{
			// A line of exactly one character is skipped and not counted; an empty line is not
			// skipped and adds nothing to xmlText.
			if (line.length() == 1) continue;

			i++;
			// With info logging on, progress is logged at every 10000th counted line.
			if (i % 10000 == 0 && log.isInfoEnabled())
			{
				log.info("" + i + ". " + "Processed... at " + new Date().toString());
			}
			
			if (line.equalsIgnoreCase("<ENTRYLIST>"))
			{
			}
			
			else if (line.equalsIgnoreCase("</ENTRYLIST>"))
			{
				// Reading stops at the list end, so later lines are ignored.
				break;
			}
			
			else if (line.equalsIgnoreCase("<ENTRY>"))
			{
				// Starting a new entry discards anything gathered since the previous </ENTRY>.
				xmlText = "<ENTRY>";
			}
			else if (line.equalsIgnoreCase("</ENTRY>"))
			{
				xmlText += "</ENTRY>";
				parseXmlLine(xmlText);
			}
			else
			{
				// Lines are joined with no separator, e.g. lines "<SEN>a" and "b</SEN>" give
				// "<SEN>ab</SEN>".
				xmlText += line;
			}
		}
	}
	
	
	/**
	 * Parses one entry and inserts it; a parse failure throws out of list and skips the insert,
	 * while insert errors are logged inside updateText. Returns a copy of the formatted body text.
	 */
	private String parseXmlLine(String xml)
	{
		String result = "";
		Parser p = new Parser();
		
		try
		{
			p.list(xml);
			result = new String(tagLine);
			if (log.isDebugEnabled()) log.debug("word=" + word + " " + trans(word));
			// The plain-text columns bypass trans; the formatted ones pass through it, which with
			// shouldTranslateToNCR false leaves them unchanged. cit is bound as gathered.
			updateText(trans(pron), trans(tagLine), trans(word), clearText, clearWord, xmlType, cit, xml);    
		}
		catch (Exception e)
		{
			System.out.println("parseDEF: " + e.getMessage());
		}
		
		return result;
	}

	
	/**
	 * Binds one row and commits it at once, so rows inserted before a later failure stay in the
	 * table.
	 */
	private void updateText(String pron, String text, String word, String clearText, String clearWord, String type, String cit, String xml)
	{
		 int res = 0;
		  try
		    {
			   statementToInsert.setInt(1, id);
		       statementToInsert.setString(2, pron);
		       statementToInsert.setString(3, text);
		       statementToInsert.setString(4, word);
		       statementToInsert.setString(5, clearWord);
		       statementToInsert.setString(6, clearText);
		       statementToInsert.setString(7, type);
		       // VERSION is always 2 for rows from this loader.
		       statementToInsert.setInt(8, 2);
		       statementToInsert.setString(9, cit);
		       id++;
		       res = statementToInsert.executeUpdate();
		       con.commit();
		       // A single-row insert reports 1 on success; 0 is logged with the entry's XML.
		       if (res == 0)
		       {
		    	   log.error("STParser.updateText cannot update : " + xml);
		       }
		      }
		    catch (SQLException e)
		    {
		      log.error("STParser.updateText: " + e.getMessage() + " : " + xml);
		    }
	}

	/**
	 * SAX handler for one ENTRY block. Four flags choose where character data and markup go, in
	 * the priority word, pronunciation, citation, body text; tag is the innermost open element and
	 * tags holds its ancestors.
	 */
	private class Parser extends DefaultHandler 
	{
		/**
		 * True once a VOR has been seen since the last VORL, so later ones get a leading comma:
		 * VORL, VOR a, VOR b yields "a, b".
		 */
		private boolean bComma = false;
		public boolean isWord = false;
		public boolean isPron = false;
		/**
		 * Reset to true at each element start; only LOR and PRON set it false, and routing checks
		 * it last.
		 */
		public boolean isText = true;
		public boolean isCit = false;
		
		String curTag = null;
		Stack<Tag> tags = new Stack<Tag>();
		Tag tag = null;
		
		/**
		 * Clears body, plain body and citation before parsing; word, pron and clearWord are
		 * cleared only when a LEM element starts, so an entry without LEM keeps the previous
		 * entry's values.
		 */
		public void list(String xml)
		{
			STParser.this.tagText = "";
			STParser.this.tagLine = "";
			STParser.this.clearText = "";
			STParser.this.cit = "";
			STParser.this.lem = false;
			
			DefaultHandler handler = this;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try
			{
				SAXParser parser = factory.newSAXParser();
				// getBytes uses the platform default charset; the text is already ASCII after
				// toNCR.
				parser.parse(new ByteArrayInputStream(xml.getBytes()), handler);
			}
			catch (Exception e)
			{
				// The failure is counted and passed on, so parseXmlLine inserts no row for it.
				STParser.this.badCount++;
				System.out.println( badCount + ". Parser.list: " + e.getMessage() + "\n" + xml);
				throw new IllegalArgumentException(e);
			}
		}
		
		public void startElement(String nsURI, String strippedName,	String tagName, Attributes attributes) throws SAXException 
		{
			// The current element becomes an ancestor; for the root, tag is still null, so nothing
			// is pushed.
			if (tag != null) tags.push(tag);
			tag = new Tag(tagName);
			isText = true;
			
			if (tagName.equalsIgnoreCase("ENTRY"))
			{
				STParser.this.xmlType = "";
			}
			
			else if (tagName.equalsIgnoreCase("LEM"))
			{
				if (attributes.getLength() > 0)
				{
					// SAX getValue returns null when CLS is absent, so TYPE may be bound as null;
					// with no attributes at all, TYPE stays empty from the ENTRY start.
					STParser.this.xmlType = attributes.getValue("CLS");
				}
				STParser.this.word = "";
				STParser.this.pron = "";
				STParser.this.clearWord = "";
			}
			
			else if (tagName.equalsIgnoreCase("LOR"))
			{
				tag.bold = true;
				isWord = true;
				isPron = false;
				isText = false;
			}
			
			else if (tagName.equalsIgnoreCase("PRON"))
			{
				isPron = true;
				isWord = false;
				isText = false;
			}
			
			else if (tagName.equalsIgnoreCase("GEN"))
			{
				// Form elements switch output to the headword, wrap their text in a bold label and
				// add a space to the plain headword; tag.plur lets endElement end headword output
				// when the element closes.
				isWord = true;
				tag.plur = true;
				tag.before = ", gen. <b>";
				tag.after = "</b>";
				STParser.this.clearWord += " ";  
			}
			
			else if (tagName.equalsIgnoreCase("GPLU"))
			{
				isWord = true;
				tag.plur = true;
				tag.before = ", gen. and pl. <b>";
				tag.after = "</b>";
				STParser.this.clearWord += " ";
			}

			else if (tagName.equalsIgnoreCase("PLUR"))
			{
				isWord = true;
				tag.plur = true;
				tag.before = ", pl. <b>";
				tag.after = "</b>";
				STParser.this.clearWord += " ";
			}

			else if (tagName.equalsIgnoreCase("SING"))
			{
				isWord = true;
				tag.plur = true;
				tag.before = ", gen. <b>";
				tag.after = "</b>";
				STParser.this.clearWord += " ";
			}

			else if (tagName.equalsIgnoreCase("SING"))
			{
				isWord = true;
				tag.plur = true;
				tag.before = ", conj. <b>";
				tag.after = "</b>";
				STParser.this.clearWord += " ";
			}

			else if (tagName.equalsIgnoreCase("SUPER"))
			{
				tag.sup = true;
			}
			
			else if (tagName.equalsIgnoreCase("SUB"))
			{
				tag.sub = true;
			}
			
			else if (tagName.equalsIgnoreCase("ITAL"))
			{
				tag.italic = true;
			}
			
			else if (tagName.equalsIgnoreCase("HP"))
			{
				// A syllable break shows as "|" only in headword or pronunciation text.
				if (isWord||isPron) tag.before = "|";
			}
			
			else if (tagName.equalsIgnoreCase("MHP"))
			{
				tag.before = "-";
			}
			
			else if (tagName.equalsIgnoreCase("SP"))
			{
				tag.before = "-";
			}
			
			else if (tagName.equalsIgnoreCase("STRS"))
			{
				tag.before = "'";
			}
			
			else if (tagName.equalsIgnoreCase("ABB"))
			{
				tag.before = " (";
				tag.after = ")";
			}
			
			else if (tagName.equalsIgnoreCase("GENSPEC"))
			{
				tag.italic = true;
			}
			
			else if (tagName.equalsIgnoreCase("GENUS"))
			{
				tag.italic = true;
			}
			
			else if (tagName.equalsIgnoreCase("SUBSPEC"))
			{
				tag.italic = true;
				tag.before = "subsp. ";
			}
			
			else if (tagName.equalsIgnoreCase("SMCAP"))
			{
				tag.lowcase = true;
			}
			
			else if (tagName.equalsIgnoreCase("VOR"))
			{
				if (bComma)
					tag.before = ", ";
				else
					bComma = true;
			}
			
			else if (tagName.equalsIgnoreCase("STXT")) {
				tag.before = " ";
				tag.after = " ";
			}
			
			else if (tagName.equalsIgnoreCase("SEQ")) {
				tag.before = " (";
				tag.after = ")";
			}
			
			else if (tagName.equalsIgnoreCase("SEN")) 
			{
			}
			
			else if (tagName.equalsIgnoreCase("ETYM")) 
			{
				tag.before = " [";
				tag.after = "]";
			}
			
			else if (tagName.equalsIgnoreCase("CIT")) 
			{
				tag.before = " [";
				tag.after = "]";
				isCit = true;
			}
			
			else if (tagName.equalsIgnoreCase("VORL")) 
			{
				bComma = false;
			}
			
			else if (tagName.equalsIgnoreCase("REF")) 
			{
				tag.italic = true;
			}
			
			else if (tagName.equalsIgnoreCase("SEE")) 
			{
				tag.italic = true;
				tag.before = " ";
				tag.after = ".";
			}
			
			else if (tagName.equalsIgnoreCase("SAPEC")) 
			{
				tag.bold = true;
			}
			
			else if (tagName.equalsIgnoreCase("ETYMON")) 
			{
				tag.italic = true;
				tag.small = true;
			}
			
			
			if (log.isDebugEnabled()) log.debug("Set start TAG=" + tag.name + " isWord=" + isWord + " isText=" + isText);

				// Opening markup and prefix go to the first target whose flag is set, checked in
				// this order.
				if (isWord)
				{
					STParser.this.word += openTag(tag) + tag.before;
				}
				else if (isPron)
				{
					STParser.this.pron += openTag(tag) + tag.before;
				}
				else if (isCit)
				{
					STParser.this.cit += openTag(tag) + tag.before;
				}
				else if (isText) 
				{
					STParser.this.tagLine += openTag(tag) + tag.before;
				}
		}

		public void endElement(String nsURI, String strippedName, String tagName) 
		{
			if (log.isDebugEnabled()) log.debug("END tagName = " + tagName + " tag=" + tag.name);
		
			// Only the end of LOR or of a form element clears isWord, and only the end of PRON or
			// CIT clears isPron or isCit, so all nested elements keep going to the same target.
			if (isWord) 
			{
					// Suffix then closing markup, mirroring the start's markup then prefix.
					STParser.this.word += tag.after + closeTag(tag);
					if (tag.name.equalsIgnoreCase("LOR"))
					{
						isWord = false;
					}
					
					// A form element such as PLUR or GEN ends the headword text it started.
					if (tag.plur)
					{
						tag.plur = false;
						isWord = false;
					}
			}
			else if (isPron)
			{
				STParser.this.pron += tag.after + closeTag(tag);
				
				if (tag.name.equalsIgnoreCase("PRON"))
				{
					isPron = false;
				}
			}
			else if (isCit)
			{
				STParser.this.cit += tag.after + closeTag(tag);
					if (tag.name.equalsIgnoreCase("CIT"))
					{
						isCit = false;
					}
			}
			else if (isText)
			{
				STParser.this.tagLine += tag.after + closeTag(tag);
			}
			
			// At the root's end the stack is empty, so tag keeps the root; each Parser handles a
			// single entry, so nothing carries over.
			if (!tags.isEmpty())
			{
				tag = tags.pop();
			}
		}

		/**
		 * Emits closing markup for each set flag in reverse of openTag's order and clears the
		 * flag, so nested HTML stays balanced: italic plus small opens "<i><font size = -1>" and
		 * closes "</font></i>".
		 */
		public String closeTag(Tag tag) 
		{
			String closeText = "";

			if (tag.sub) 
			{
				closeText = closeText + "</sub>";
				tag.sub = false;
			}
			if (tag.sup) 
			{
				closeText = closeText + "</sup>";
				tag.sup = false;
			}
			if (tag.small) 
			{
				closeText = closeText + "</font>";
				tag.small = false;
			}
			if (tag.bold) 
			{
				closeText = closeText + "</b>";
				tag.bold = false;
			}
			
			if (tag.italic) 
			{
				closeText = closeText + "</i>";
				tag.italic = false;
			}

			if (log.isDebugEnabled()) log.debug( "CloseTag for " + tag.name + " " + closeText);

			return closeText;
		}

		public String openTag(Tag tag) 
		{
			String openText = "";
			
			if (tag.italic) 
			{
				openText = openText + "<i>";
			}
			if (tag.bold) 
			{
				openText += "<b>";
			}
			if (tag.small) 
			{
				openText += "<font size = -1>";
			}
			if (tag.sup) 
			{
				openText = openText + "<sup>";
			}
			if (tag.sub) 
			{
				openText = openText + "<sub>";
			}

			if (log.isDebugEnabled()) log.debug("OpenTag for " + tag.name + " " + openText);
			
			return openText;
		}
		
		public void characters(char ch[], int start, int length) {
			// The slice given by start and length is this call's text; a parser may split one text
			// node over several calls, each appended in turn.
			String value = new String(ch).substring(start, start + length);

			// Case changes follow only the innermost element's flags, as set by SMCAP.
			if (tag.lowcase) 
			{
				value = value.toLowerCase();
			} 
			else if (tag.uppercase) 
			{
				value = value.toUpperCase();
			}
			
			// Headword and body text are also kept without markup in clearWord and clearText;
			// pronunciation and citation get only the formatted form.
			if (isWord)
			{
				STParser.this.word += value;
				STParser.this.clearWord += value;
			}
			else if (isPron)
			{
				STParser.this.pron += value;
			}

			else if (isCit)
			{
				STParser.this.cit += value;
			}
			
			else if (isText) 
			{
				STParser.this.tagLine += value;
				STParser.this.clearText += value;
			}
		}
	}
	
	// formatting state of one open XML element
	private class Tag 
	{
		public String name = "";
		public String start = "";
		public String end = "";
		public String text = "";
		/**
		 * Text written before the content at element start and after it at element end, into the
		 * same target.
		 */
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
		/**
		 * Set by form elements; endElement clears it and ends headword output.
		 */
		public boolean plur = false;

		public Tag(String name, String start, String end, String text, String before, String after, boolean italic, boolean bold, boolean lowcase, boolean uppercase, boolean small,	boolean normal) 
		{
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
}

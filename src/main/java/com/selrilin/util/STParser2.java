/*
 * Reads a UTF-16 dictionary export line by line, gathers the lines of each ENTRY element into one
 * string, and parses that string with a SAX handler. The handler splits the entry into headword,
 * pronunciation, citation and body text, each rendered with HTML-style markup, and stores them in
 * outer-class fields. Before parsing, every non-ASCII character is turned into a numeric character
 * reference. parseXmlLine then encodes the results again and inserts one row through a prepared
 * statement. The constructor must open the file, then the connection, then the statement; main
 * runs parseXml and then close.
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

public class STParser2 {
	private static final boolean shouldTranslateToNCR = true; 
	private static final String xmlFilename = "/prod/stedmans/s28.xml"; 
	private static final String tableName = "STEADMAN_NEW_DICTIONARY"; 
	/**
	 * Parameter 1 is the numeric id. Parameters 2 to 6 are the text columns that prepareStatement
	 * binds as national character strings, in the order updateText fills them.
	 */
	private final String sql = "insert into "+ tableName+ " (" +
		"ID," +
		"WORD," +
		"CLEAR_WORD," +
		"TEXT," +
		"CLEAR_TEXT," +
		"PRONUNSIATION" +
		") values (?,?,?,?,?,?)";  
	
	private static final Log log = LogFactory.getLog(STParser2.class);

	private HashMap charCodes = new HashMap();
	
	private String tagLine = "";
	private String tagText = "";
	private String xmlText = "";
	private String xmlType = "";
	private String word = "";
	private String pron = "";
	private String text = "";
	private String cit = "";
	private String clearWord = "";
	private String clearText = "";
	private boolean eof = false;
	private boolean lem = false;
	private String et = "";
	private int readCount = 0;
	private int badCount = 0;
	/**
	 * Ids are handed out from 200000 upward. updateText advances the counter after each commit, so
	 * an entry whose insert fails still uses up an id.
	 */
	private int id = 200000;

	private BufferedReader in = null;
	private OracleDataSource _dataSource = null;

	private Connection con = null;
	private OraclePreparedStatement statementToInsert = null;

	public STParser2() throws SQLException, IOException {
		getXmlFile(xmlFilename);
		getConnection();
		prepareStatement();
	}
	
	
	/**
	 * Closes in the reverse order of opening, and skips each step whose resource was never
	 * created.
	 */
	public void close () throws SQLException, IOException {
		if ( statementToInsert != null ) {
			statementToInsert.close();
		}
		if (  con != null ) {
			con.close();
		}
		if ( in != null ) {
			this.in.close();
		}

	}


	/**
	 * Java's UTF-16 decoder takes the byte order from a leading byte order mark and reads
	 * big-endian when there is none.
	 */
	private void getXmlFile(String file) throws IOException {
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-16"));
		}
		catch (IOException e) {
			log.error("cannot open file "+e.getMessage());
			throw e;
		}
		
	}

	/**
	 * Re-encodes handler output for the database. shouldTranslateToNCR is a constant true, so
	 * every call goes through toNCR.
	 */
	private  static String trans(String s) {
		if (shouldTranslateToNCR ) {
			return toNCR(s);		
		}
		else {
			return s;
		}
	} 
	
	private String getXmlLine() {
		// return line translated to numeric character references or
		// null if the end of file is reached
		try {
			// At end of file readLine returns null and toNCR throws on it, so the catch is what
			// produces the null. A read error ends parseXml's loop the same way, leaving only a
			// log line.
			return toNCR(in.readLine());
		}
		catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}


	/**
	 * Every char at or above 128 becomes a decimal reference, e.g. U+00E9 becomes "&#233;". The
	 * loop works on code points, so a character outside the BMP becomes one reference.
	 */
	private static String toNCR(String s) {
		 StringBuilder ncr = new StringBuilder();
		 for (int c : s.codePoints().toArray()) {
		     if (c >= 128) {
		 		ncr.append("&#");
		 		ncr.append(Integer.toString(c));
		 		ncr.append(";");
		     } else {
		         ncr.append((char) c);
		     }
		 }
		 return removeSpecialCharacter(ncr.toString());
	}
	/**
	 * Removes two fixed sequences, one given as a raw character and one as a decimal reference.
	 * parseXmlLine also applies it to the clear fields, which hold raw characters rather than
	 * references.
	 */
	private static String removeSpecialCharacter(String s){
		s = s.replaceAll("\u0d00","");
		s = s.replaceAll("&#3328;","");
		return s;
	}

	/**
	 * Registers the Oracle driver and builds the data source only once. Each call still takes a
	 * fresh connection from it into con.
	 */
	private  void getConnection() throws SQLException {
		try {
			if ( _dataSource == null ) {
				DriverManager.registerDriver(new OracleDriver());
				_dataSource = new OracleDataSource(); 
			
				// dev
				_dataSource.setURL("jdbc:oracle:thin:@db-host.example:1521:devdb01");
				_dataSource.setUser("YOUR_DB_USER");
				_dataSource.setPassword("YOUR_DB_PASSWORD");
				
				_dataSource.setConnectionCachingEnabled(true);
			}
		} 
		catch ( SQLException e ) {
			log.error("About to throw SQLException without nested stack trace "+ e.getMessage());	
			throw e;
		}
		con = _dataSource.getConnection();
	}
	
	
	/**
	 * Must run after getConnection. FORM_NCHAR makes parameters 2 to 6 bind in the national
	 * character set, while parameter 1 stays an int.
	 */
	private void prepareStatement() throws SQLException {
		statementToInsert = (OraclePreparedStatement) con.prepareStatement(sql);
		statementToInsert.setFormOfUse(2, OraclePreparedStatement.FORM_NCHAR);
		statementToInsert.setFormOfUse(3, OraclePreparedStatement.FORM_NCHAR);
		statementToInsert.setFormOfUse(4, OraclePreparedStatement.FORM_NCHAR);
		statementToInsert.setFormOfUse(5, OraclePreparedStatement.FORM_NCHAR);
		statementToInsert.setFormOfUse(6, OraclePreparedStatement.FORM_NCHAR);
	}
	
	
	/**
	 * SQL failures, such as connecting or preparing the statement, land in the first catch.
	 * Anything else, including a file that cannot be opened, lands in the second. Either way only
	 * a log line is written and the process ends normally.
	 */
	public static void main(String[] args) {
		try {
			STParser2 parser = new STParser2();
			parser.parseXml();
			parser.close();
		}
		catch (SQLException e) {
			log.error("STParser cannot connect to DB: "+ e.getMessage());
		}
		catch (Exception e) {
			log.error("STParser problem: "+ e.getMessage());
		}
	}
	

	/**
	 * One-character lines are skipped before anything else, and i counts the remaining lines for a
	 * progress log every 10,000. Entry markers are matched only at the start of a line and the
	 * rest of such a line is dropped, so <ENTRY> and </ENTRY> are expected on lines of their own.
	 */
	public void parseXml() throws Exception {
		String line = null;		
		char[] chars = null;
		int i = 0;
		
		while ((line=getXmlLine())!=null) {
			if ( line.length()==1 ){
				continue;}

			if ( (++i)%10000 ==0 ) {
				if ( log.isInfoEnabled() ) {
					log.info(""+i+". Processed... at "+(new java.util.Date()).toString());
				}
			}
			
			if(line.startsWith("<ENTRYLIST>")){continue;}
			// Reading stops at the list's closing tag even if more lines follow.
			if(line.startsWith("</ENTRYLIST>")){break;}
			
			if(line.startsWith("<ENTRY>")) {xmlText = "<ENTRY>"; continue;}			
			if(line.startsWith("</ENTRY>")) {
				xmlText = xmlText + "</ENTRY>" ;
				// parseXmlLine catches its own failures, so one bad entry does not stop the loop.
				parseXmlLine(xmlText);
				continue;
			}			
			
			// Content lines are joined with no separator, so a line break inside an entry does not
			// become a space in the parsed text.
			xmlText = xmlText + line;
		}
	}

	/**
	 * Parses one entry and writes it. A parse error is counted in Parser.list, and no row is
	 * inserted for it.
	 */
	private String parseXmlLine(String xml) {
		// A new handler per entry resets the mode flags and the VOR comma state. The outer buffers
		// are reset partly by list and partly by ENTRY and LEM elements, so an entry without LEM
		// keeps the previous entry's word and pronunciation.
		Parser p = new Parser();  
		String result = "";
		try {
			p.list(xml);
			result = new String(tagLine);
			if ( log.isDebugEnabled() ) {
				log.debug("word="+word+" "+trans(word));
			}
			// SAX decoded the references, so trans encodes word, pron and tagLine again. The clear
			// fields stay as raw characters and only lose the special sequences.
			updateText(trans(pron), trans(tagLine), trans(word), 
					removeSpecialCharacter(clearText), removeSpecialCharacter(clearWord),
					xmlType,cit,xml);
		} catch(Exception e) { System.out.println("parseDEF: "+e.getMessage());};
		return result;
	}

	/**
	 * Only id and the five text values are bound. type, cit and xml go only to standard output and
	 * the error log.
	 */
	private void updateText(String pron, String text, String word, String clearText, String clearWord,String type,String cit,	
			String xml) {
		// res stays 0 when executeUpdate throws, which routes the entry to the error log below.
		int res = 0;
		try {
			statementToInsert.setInt(1,id);
			statementToInsert.setString(2,word);
			statementToInsert.setString(3,clearWord);
			statementToInsert.setString(4,text);
			statementToInsert.setString(5,clearText);
			statementToInsert.setString(6,pron);
			
			try{
			 res = statementToInsert.executeUpdate();
		}catch(Exception e){
			System.err.println(e);
		}
			System.out.print(" ID : "+id);
			System.out.print(" pron : "+pron);
			System.out.print("word : " + word);
			System.out.print( "text : " + text);
			System.out.print("clearWord : " + clearWord);
			System.out.print("clearText : " + clearText);
			System.out.print("type : " + type);
			System.out.print("2 : " + "2");
			System.out.println("cit : " + cit);
			
			// The commit and the id increment run even when the insert failed. An exception from
			// commit skips the increment, so the next entry reuses the id.
			con.commit();
			id++;
			if ( res == 0 ) {
				log.error("STParser.updateText cannot update : "+xml);
			}
		}
		catch(SQLException e) {
			log.error("STParser.updateText: "+e+" : "+xml);
		}
		catch(Exception e) {
			e.printStackTrace();
			log.error("STParser.updateText: "+e);
		}
	}
	
	
	/**
	 * Holds the formatting state for one open element. Its flags pick the HTML tags openTag and
	 * closeTag emit, and before and after are literal text placed just inside those tags. plur
	 * marks form elements whose end leaves headword mode.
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
		public boolean plur = false;
		

		public Tag(String name, String start, String end, String text, String before,
				String after, boolean italic, boolean bold, boolean lowcase,
				boolean uppercase, boolean small, boolean normal) {
			super();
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
			super();
			this.name = name;
		}
	}
	
	
	
	/**
	 * SAX handler for one entry. tag is the open element and tags holds its ancestors:
	 * startElement pushes and endElement pops, so when an element ends, tag is its parent again.
	 * Each piece of output goes to exactly one buffer, chosen by the flags in the order headword,
	 * pronunciation, citation, body text.
	 */
	private class Parser extends DefaultHandler {
		private boolean bComma = false;
		public boolean isWord = false;
		public boolean isPron = false;
		public boolean isText = true;
		public boolean isCit = false;


		String curTag = null;
		
		Stack<Tag> tags = new Stack<Tag>();
		Tag tag = null; 
		
		/**
		 * Clears the body-text and citation buffers before parsing. On any setup or parse error it
		 * counts the entry in badCount, prints it with its XML and rethrows it as
		 * IllegalArgumentException.
		 */
		public void list(String xml) {
			tagText  = "";
			tagLine = "";
			clearText = "";
			cit = "";
			lem = false;
			DefaultHandler handler = this;  

			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// entries never need external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				// toNCR left only ASCII in the string, so the bytes are the same under any
				// ASCII-based default charset, and SAX turns the references back into characters.
				parser.parse(new ByteArrayInputStream(xml.getBytes()), handler);
			} catch (Exception e) {
				badCount++;
				System.out.println(badCount+". Parser.list: "+e.getMessage()+"\n"+xml);
				throw new IllegalArgumentException(e);
			}
		}
		
		
	  public void startElement(String nsURI, String strippedName, String tagName, Attributes attributes) throws SAXException {

		  // The root element has nothing to push, and every later start saves the open element as
		  // the parent.
		  if (tag!=null ){
			  tags.push(tag);
		  }
		  tag = new Tag(tagName);
		  isText = true;

		  
		  //Entry --------------------------------------------------------------- ENTRY
		  if(tagName.equalsIgnoreCase("ENTRY")) {
			  xmlType = "";
		  }else
		  //Lem  --------------------------------------------------------------- LEM
		  if(tagName.equalsIgnoreCase("LEM")) {
			  // With attributes present but no CLS, getValue returns null and xmlType becomes
			  // null.
			  if(attributes.getLength()>0){
				  xmlType   = attributes.getValue("CLS");  
			  }
			  
			  word = "";
			  pron = "";
			  clearWord = "";
		  }else
		  //Lem  --------------------------------------------------------------- LOR
		  if(tagName.equalsIgnoreCase("LOR")) {
			  tag.bold = true;
			  isWord = true;
			  isPron = false;
			  isText = false;
		  }else
		  //Lem  --------------------------------------------------------------- PRON
		  if(tagName.equalsIgnoreCase("PRON")) {
			  isPron = true;
			  isWord = false;
			  isText = false;
		  }else
		  //Lem  --------------------------------------------------------------- GEN
		  if(tagName.equalsIgnoreCase("GEN")) {
			  isWord = true;
			  tag.plur = true;
			  tag.before = ", gen. <b>";
			  tag.after = "</b>";
			  // clearWord gets only a space, not the label, which keeps the forms apart in the
			  // plain headword.
			  clearWord = clearWord + " ";
		  }else
		  //Lem  --------------------------------------------------------------- GPLU
		  if(tagName.equalsIgnoreCase("GPLU")) {
			  isWord = true;
			  tag.plur = true;
			  tag.before = ", gen. and pl. <b>";
			  tag.after = "</b>";
			  clearWord = clearWord + " ";
		  }else
		  //Lem  --------------------------------------------------------------- PLUR
		  if(tagName.equalsIgnoreCase("PLUR")) {  
			  isWord = true;
			  tag.plur = true;
			  tag.before = ", pl. <b>";
			  tag.after = "</b>";
			  clearWord = clearWord + " ";
		  }else
		  //Lem  --------------------------------------------------------------- SING
		  if(tagName.equalsIgnoreCase("SING")) {  
			  isWord = true;
			  tag.plur = true;
			  tag.before = ", gen. <b>";
			  tag.after = "</b>";
			  clearWord = clearWord + " ";
		  }else
		  //Lem  --------------------------------------------------------------- SING
		  if(tagName.equalsIgnoreCase("SING")) {  
			  isWord = true;
			  tag.plur = true;
			  tag.before = ", conj. <b>";
			  tag.after = "</b>";
			  clearWord = clearWord + " ";
		  }else

		  if(tagName.equalsIgnoreCase("SUPER")) {  
			  tag.sup = true;
		  }else
		  if(tagName.equalsIgnoreCase("SUB")) {  
			  tag.sub = true;
		  }else
		  
		  if(tagName.equalsIgnoreCase("ITAL")) {  
			  tag.italic = true;
		  }else
		  //				  ---------------------------------------------------------------
		  if(tagName.equalsIgnoreCase("HP")) {  
			  // The divider is added only inside headword or pronunciation text.
			  if(isWord||isPron)tag.before="|";
		  }else
		  if(tagName.equalsIgnoreCase("MHP")) {  
			  tag.before="-";
		  }else
		  if(tagName.equalsIgnoreCase("SP")) {  
			  tag.before="-";
		  }else
		  if(tagName.equalsIgnoreCase("STRS")) {  
			  tag.before="'";
		  }else
		  if(tagName.equalsIgnoreCase("ABB")) {  
			  tag.before=" (";
			  tag.after=")";
		  }else
		  if(tagName.equalsIgnoreCase("GENSPEC")) {  
			  tag.italic=true;
		  }else
		  if(tagName.equalsIgnoreCase("GENUS")) {  
			  tag.italic=true;
		  }else
		  if(tagName.equalsIgnoreCase("SUBSPEC")) {  
			  tag.italic=true;
			  tag.before="subsp. ";
		  }else
		  if(tagName.equalsIgnoreCase("SMCAP")) {  
			  tag.lowcase=true;
		  }else
		  if(tagName.equalsIgnoreCase("VOR")) {  
			  // The first VOR since the handler was created or since the last VORL gets no
			  // separator, and each later one is preceded by a comma.
			  if(bComma){
				  tag.before=", ";
			  }else{
				  bComma = true;
			  }
		  }else
		  if(tagName.equalsIgnoreCase("STXT")) {  
			  tag.before=" ";
			  tag.after=" ";
		  }else
		  if(tagName.equalsIgnoreCase("SEQ")) {  
			  tag.before=" (";
			  tag.after=")";
		  }else
		  if(tagName.equalsIgnoreCase("SEN")) {  
			  // SEN adds no markup of its own
		  }else
		  if(tagName.equalsIgnoreCase("ETYM")) {  
			  tag.before=" [";
			  tag.after="]";
		  }else
		  if(tagName.equalsIgnoreCase("CIT")) {  
			  tag.before=" [";
			  tag.after="]";
			  isCit = true;
		  }else
		  if(tagName.equalsIgnoreCase("VORL")) {  
			  bComma = false;
		  }else
		  if(tagName.equalsIgnoreCase("REF")) {  
			  tag.italic = true;
		  }else
		  if(tagName.equalsIgnoreCase("SEE")) {  
			  tag.italic = true;
			  tag.before=" ";
			  tag.after=".";
		  }else
		  if(tagName.equalsIgnoreCase("SAPEC")) {  
			  tag.bold=true;
		  }else
		  if(tagName.equalsIgnoreCase("ETYMON")) {  
			  tag.italic=true;
			  tag.small=true;
		  }
		  if ( log.isDebugEnabled() ) {
			  log.debug("Set start TAG="+tag.name+" isWord="+isWord+" isText="+isText);
		  }

		  
		  //ADD start to text
		  if (isWord)
			  word = word + openTag(tag)+tag.before;
		  else if (isPron)
			  pron = pron + openTag(tag)+tag.before;
		  else if (isCit)
			  cit = cit + openTag(tag)+tag.before;
		  else if (isText)
				  tagLine = tagLine + openTag(tag)+tag.before;
	  } 
	  
	  /**
	   * Closes the element in the buffer mode that is active now, then leaves a mode only when its
	   * element ends. Example: <LOR>abc</LOR><PLUR>abcs</PLUR> gives word "<b>abc</b>, pl.
	   * <b>abcs</b>" and clearWord "abc abcs". LOR opens and closes bold, and PLUR adds its label
	   * before the text and "</b>" after it.
	   */
	  public void endElement(String nsURI, String strippedName, String tagName) { 
		  if ( log.isDebugEnabled() ) {
			  log.debug("END tagName = "+tagName+" tag="+tag.name);
		  }
		  
		  if (isWord)
			  word = word +tag.after+ closeTag(tag);
		  else if (isPron)
			  pron = pron +tag.after+ closeTag(tag);
		  else if (isCit)
			  cit = cit +tag.after+ closeTag(tag);
		  else if (isText)
				  tagLine = tagLine +tag.after+ closeTag(tag);		  
		  
		  if(isWord) {  
			  if(tagName.equalsIgnoreCase("LOR")){  
				  isWord = false;
			  }
			  // A form element such as PLUR or GEN ends the headword text it started.
			  if(tag.plur){
				  tag.plur = false;
				  isWord = false;
			  }
			  
		  }else
		  if(isPron) {  
			  if(tagName.equalsIgnoreCase("PRON")){  
				  isPron = false;
			  }
		  }else
		  if(isCit) {  
			  if(tagName.equalsIgnoreCase("CIT")){  
				  isCit = false;
			  }
		  }
		  
		  // The root element's end leaves the stack empty, so tag keeps pointing at it.
		  if (!tags.isEmpty())
			  tag = tags.pop(); 
	  } 
	  
	  /**
	   * Closes in the reverse order openTag opens (sub, sup, font, b, i), so the markup nests. It
	   * also clears each flag, so a second call on the same tag returns an empty string.
	   */
	  public String closeTag(Tag tag){
		  String closeText = "";
		  if(tag.sub){
			  closeText = closeText+"</sub>";
			  tag.sub = false;
		  }
		  if(tag.sup)	{  
			  closeText = closeText+"</sup>";
			  tag.sup = false;
		  }
		  if(tag.small)	{  
			  closeText = closeText+"</font>";
			  tag.small = false;
		  }
		  if(tag.bold){
			  closeText = closeText+"</b>";
			  tag.bold=false;
		  }
		  if(tag.italic){
			  closeText = closeText+"</i>";
			  tag.italic=false;
		  }
		  if ( log.isDebugEnabled() ) {
			  log.debug("CloseTag for "+tag.name+" "+closeText);
		  }
		  return closeText;
	  }
	  
	  public String openTag(Tag tag){
		  String openText = "";
		  if(tag.italic){
			  openText = openText+"<i>";
		  }
		  if(tag.bold){
			  openText = openText+"<b>";
		  }
		  if(tag.small)	{  
			  openText = openText+"<font size = -1>";
		  }
		  if(tag.sup)	{  
			  openText = openText+"<sup>";
		  }
		  if(tag.sub){
			  openText = openText+"<sub>";
		  }
		  if ( log.isDebugEnabled() ) {
			  log.debug("OpenTag for "+tag.name+" "+openText);
		  }
		  return openText;
	  }
	 
	  /**
	   * Only the current element's lowcase flag applies, so SMCAP text is lowered but the text of
	   * elements nested inside it is not. Headword and body text also go to the clear buffers
	   * without markup; pronunciation and citation text do not.
	   */
	  public void characters(char[] ch, int start, int length){
		  String s = new String(ch);
		  s=s.substring(start,start+length);
		  
		  if(tag.lowcase){
			  s=s.toLowerCase();
		  }else
			  if(tag.uppercase)s=s.toUpperCase();

		  if (isWord){
				word = word + s;
				clearWord = clearWord + s;
		  }else if (isPron)
			  pron = pron + s;
		  else if (isCit)
			  cit = cit + s;
		  else if (isText){
				  tagLine = tagLine + s;
				  clearText = clearText + s;
		  }

		  
	  } 

	}

}

package com.selrilin.util;

import com.selrilin.lcpp.common.LcppFileUtils;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Truncates HTML to n chars (not counting tags).  We skip html tags and they
 * don't count toward the total.  Tags that are still open at the cut are
 * closed.  The contents of <script></script> tags are kept in full and don't
 * count toward the total.
 */
public class HtmlTruncator extends DefaultHandler {
    private static final Logger logger = Logger.getLogger(HtmlTruncator.class);
    private static SAXParserFactory factory = SAXParserFactory.newInstance();
    
    private static final String MAGIC = "TRUNCROOT";
    private static final String MAGIC_ST = "<" + MAGIC + ">";
    private static final String MAGIC_EN = "</" + MAGIC + ">";
    private static final Set<String> tagsToShowFullContentFor = new HashSet<String>(); 
    private static final String AMPERSAND_REPL = "\u053e";
    
    static {
        // tags to show the full contents for
        tagsToShowFullContentFor.add("script");
    }
    
    private int maxLen;
    private int charCnt;
    private StringBuilder sb;
    private int ignoreTagCnt;
    private boolean showAllTagContents;

    public HtmlTruncator(int maxLen) {        
        this.maxLen = maxLen;
        this.charCnt = 0;
        this.ignoreTagCnt = 0;
        this.showAllTagContents = false;
        this.sb = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (showAllTagContents) {
        	sb.append(ch, start, length);
        }
        else if (charCnt < maxLen) {
            int toAdd = Math.min(length, maxLen - charCnt);
            sb.append(ch, start, toAdd);
            charCnt += toAdd;
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
        characters(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if (charCnt >= maxLen) {
            ignoreTagCnt++;
            return;
        }
        
        if (MAGIC.equals(qName)) {
            return;
        }

        if (tagsToShowFullContentFor.contains(qName.toLowerCase())) {
        	showAllTagContents = true;
        }
        
        sb.append('<').append(qName);
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                sb.append(' ');
                sb.append(attributes.getQName(i)).append("=\"").append(
                        attributes.getValue(i)).append('\"');
            }
        }
        sb.append('>');
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
    	showAllTagContents = false;
        if (ignoreTagCnt > 0) {
            ignoreTagCnt--;
            return;
        }
        
        if (MAGIC.equals(qName)) {
            return;
        }

        sb.append("</").append(qName).append('>');
    }

    @Override
    public void endDocument() throws SAXException {
        if (charCnt >= maxLen) {
            sb.append("...");
        }
    }

    @Override
    public void error(SAXParseException e) {
        if (logger.isInfoEnabled()) {
            logger.info("error SAX", e);
        }
    }

    @Override
    public void fatalError(SAXParseException e) {
        if (logger.isInfoEnabled()) {
            logger.info("fatalError SAX", e);
        }
    }

    @Override
    public void warning(SAXParseException e) {
        if (logger.isInfoEnabled()) {
            logger.info("warning SAX", e);
        }
    }

    
    public String getOutput() {
        return sb.toString();
    }
    
    
    /////////////////////// statics ////////////////////
    /**
     * Truncate to maxLen characters.  The return value may not be exactly maxLen
     * characters, because html tags and the like are not counted.
     * 
     * @param input
     * @param maxLen
     * @return a truncation of input subject that ambiguities described above
     */
    public static String truncate(final String input, final int maxLen) {
    	String retVal = null;
    	if (StringUtils.isEmpty(input) || input.length() <= maxLen) {
    		retVal = input;
    	}
    	else {
	        // Do a quick-ish check - no angle bracket in string? abbreviate using 
	        // quicker attempt
	        if (input.indexOf('<') == -1) {
	            retVal = StringUtils.abbreviate(input, maxLen);
	        }
	        else {
	            // if we have an ampersand use the surrogate
	            final boolean hasAmpersand = input.indexOf('&') != -1;
	            final String inputToUse = hasAmpersand 
	            	? input.replaceAll("&", AMPERSAND_REPL)
		            : input;
	            // Wrap the whole thing in magic tags so it has a single root;
	            // the magic tags are stripped out again by the handler.
		    	try {
		    		final StringBuilder sb = new StringBuilder();
		            sb.append(MAGIC_ST).append(inputToUse).append(MAGIC_EN);
		            HtmlTruncator truncator = new HtmlTruncator(maxLen);
		            final InputSource source = new InputSource(new StringReader(sb.toString()));
		            final SAXParser parser = factory.newSAXParser();
		            parser.parse(source, truncator);
		            retVal = truncator.getOutput();
		            
		            if (hasAmpersand) {
		            	retVal = retVal.replaceAll(AMPERSAND_REPL, "&");
		            }
		    	}
		    	catch (SAXParseException spe) {
			    	// if we couldn't parse, fall back to the original string
		            retVal = input;
			    	if (logger.isInfoEnabled()) {
			    		logger.info("Problem truncating with maxLen=" + maxLen + ", input=[" 
			    				+ inputToUse + "]", spe);
			    	}
			    }
			    catch (Exception e) {
			    	retVal = input;
			    	// this is a bigger problem.  log and let the original string fall thru
		    		logger.error("Failure with maxLen=" + maxLen + ", input=[" 
		    				+ inputToUse + "]", e);
			    }
	        }
    	}
    	return retVal;
    }
    
    
    public static void main(String[] args) {
        try {
            final int maxLen = Integer.parseInt(args[0]);
            final CharSequence cs = LcppFileUtils.readAsUTF8(args[1]);
            final String s = truncate(cs.toString(), maxLen);
            System.out.println(s);
        } catch (Throwable t) {
            System.err.println("Caught a " + t.getMessage());
            t.printStackTrace();
        }
    }
}

package com.selrilin.util;

import java.text.BreakIterator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * String manipulation short-cut routines
 */
public class StringUtil {

  public static final Logger LOGGER = Logger.getLogger(StringUtil.class);
  public static final String DEFAULT_XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
  private static final char SPECIAL_CHAR = '\uffff'; // marker for "no character seen yet"


  /**
   * Strip all HTML tags from a string, collapse spaces, and trim.
   * @param html
   * @return
   */
  public static String stripHtml(String html) {
    if(html == null) return "";
    String plain = html;
    // friggin newlines, tabs, etc., turn into spaces
    plain = squeeze(plain, ' ', ' ', '\t', '\n', (char) 0x0b, '\f', '\r');
    // remove tags
    plain = plain.replaceAll("<[a-zA-Z\\/\\? ].*?>", " ");
    // simplify any remaining multiple spaces
    plain = squeeze(plain, ' ', ' ');
    // finally trim what's left
    plain = StringUtils.trim(plain);
    return plain;
  }

  /**
   * Returns the input with everything after approxMaxLen positions truncated,
   * provided the truncation happens at a word break.
   *
   * @param input The input string
   * @param approxMaxLen The approximate max # of characters the result should have.
   * @return The first n characters of the input, truncated at a word break.
   */
  public static String truncateAtWordBreak(String input, int approxMaxLen) {
    String retVal = input;
    if(input != null && input.length() > approxMaxLen) {
      BreakIterator bit = BreakIterator.getWordInstance();
      bit.setText(input);
      int pos = bit.following(approxMaxLen);
      if(pos != BreakIterator.DONE) {
        retVal = input.substring(0, pos);
      }
    }
    return retVal;
  }

  /**
   * Truncates the input string to the first n sentences.
   *
   * @param input
   * @param numSentences
   * @return
   */
  public static String abbreviateSentences(String input, int numSentences) {
    BreakIterator bit = BreakIterator.getSentenceInstance();
    bit.setText(input);
    int startPos = bit.first();
    int endPos = startPos;
    for(int i = 0; i < numSentences && endPos != BreakIterator.DONE; ++i) {
      endPos = bit.next();
    }
    return endPos == BreakIterator.DONE ? input : input.substring(0, endPos);
  }

  /**
   * Return the source minus an xml header, if present
   *
   * @param input
   * @return
   */
  public static String stripXmlHeader(String input) {
    String stripped = input;
    if (hasXmlHeader(stripped)) {
      stripped = stripped.replaceAll("<\\?xml.*?\\?>", "");
    }
    return stripped;
  }

  /**
   * Prepend the source xml string with an xml header, if one does not already exist
   *
   * @param input
   * @return
   */
  public static String prependXmlHeader(String input) {
    String prepended = input;
    if (!hasXmlHeader(prepended)) {
      prepended = DEFAULT_XML_HEADER + "\n" + prepended;
    }
    return prepended;
  }

  /**
   * Returns whether the source xml contains an xml header
   *
   * @param input
   * @return
   */
  public static boolean hasXmlHeader(String input) {
    if (input == null) { return false; }
    return input.startsWith("<?xml ");
  }

  /**
   * <p>Squeezes any run of the supplied characters into a single
   * replacement character.
   * </p>
   *
   * @param cs the CharSequence to remove repetitions from, may be null
   * @param replChar the char each run of dupChars is replaced with
   * @param dupChars the char(s) to substitute with replChar. Any number may be specified. If none, squeeze does nothing
   * @return the new String with repetitions removed
   */
  public static String squeeze(CharSequence cs, char replChar, char... dupChars) {
    if(cs == null) return null;
    Set<Character> dups = new HashSet<Character>();
    StringBuilder sb = new StringBuilder();
    int sz = cs.length();
    char prior = SPECIAL_CHAR;
    char oneOf = SPECIAL_CHAR;
    for(char dupChar : dupChars) {
      dups.add(dupChar);
      oneOf = dupChar;
    }
    for(int i = 0; i < sz; i++) {
      char curr = cs.charAt(i);
      // check for substitution opportunity
      if(dups.contains(curr)) curr = oneOf;
      if(prior != SPECIAL_CHAR) {
        if(prior == oneOf) {
          if(curr != oneOf) {
            sb.append(replChar);
          }
        }
        else {
          sb.append(prior);
        }
      }
      prior = curr;
    }
    if(prior != SPECIAL_CHAR) {
      if(prior == oneOf) prior = replChar;
      sb.append(prior);
    }
    return sb.toString();
  }

  /**
   * Shortcut for replacing one or more white space at the left of a string.
   * @param str
   * @return the input string with left whitespace removed.
   */
  public static String ltrim(String str) {
    if (str == null) { return null; }
    return str.replaceAll("^\\s+", "");
  }

  /**
   * Shortcut for replacing one or more white space at the right of a string.
   * @param str
   * @return the input string with right whitespace removed.
   */
  public static String rtrim(String str) {
    if (str == null) { return null; }
    return str.replaceAll("\\s+$", "");
  }

  /**
   * Given a title like "Exercise: Other Materials" return the "Other Materials"
   *
   * @param title
   * @return
   */
  public static String getSectionFromFullTitle(String title) {
    // if we don't find the colon, there is no section part
    int delimiterPos = title.indexOf(':');
    if(delimiterPos == -1) return null;
    // for others skip the colon and whitespace
    return ltrim(title.substring(delimiterPos + 1));
  }

  /**
   * Removes spaces and punctuation (commas, exclamation and question marks, periods,
   * apostrophes, parentheses and slashes) from the supplied string.
   * @param str the input string
   * @param lowerCase whether the result should be all lower case
   * @return the input string minus any special "url unfriendly" characters.
   */
  public static String removeSpacesAndPunctuation(String str, boolean lowerCase) {
    if(str == null) return null;
    if(lowerCase) str = str.toLowerCase();
    return str.replaceAll("[, \\!\\?\\.'()\\/]", "");
  }

  /**
   * Removes punctuation and replaces spaces with hyphens for the input string.
   * @param str the input string
   * @param lowerCase whether the result should be all lower case
   * @return the input string minus any special "url unfriendly" characters.
   */
  public static String removePunctuationAndHyphenate(String str, boolean lowerCase) {
    if(str == null) return null;
    if(lowerCase) str = str.toLowerCase();
    return str.replaceAll("\\s+", "-").replaceAll("[,\\!\\?\\.']", "");
  }

  /**
   * Removes any line breaks from the input string, and replaces with a space.
   * @param str Input string, to be cleansed of line breaks.
   * @return The input string minus any line breaks, and two or more whitespace characters, as a single space.
   */
  public static String removeLineBreaks(String str) {
    if(str == null) return null;
    String joinedString = str.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ");
    joinedString = joinedString.replaceAll("\\s{2,}", " ");
    return joinedString;
  }

  /**
   * The whitespace characters that words are split on.
   */
  public static String getWhitespace() {
    return " \t\n\u000B\f\r";
  }

  /**
   * Get the count of the words in a String.
   *
   * @param str
   * @return
   */
  public static int getWordCount(String str) {
    if (str == null) { return 0; }
    String[] words = StringUtils.split(str, getWhitespace());
    return words.length;
  }

  /**
   * Get the first words of a String.
   *
   * @param str the string to get the first words from
   * @param number the number of words to get
   * @return the first words
   */
  public static String getFirstWords(String str, int number) {
    if (str == null) { return ""; }
    String[] words = StringUtils.split(str, getWhitespace());
    StringBuffer wordString = new StringBuffer();
    number = Math.min(number, words.length);
    for (int i = 0; i < number; i++) {
      wordString.append(words[i]).append(' ');
    }
    return wordString.toString();
  }

  /**
   * Returns the part of the string before the first occurrence of the delimiter
   * (a regular expression), ignoring whitespace around the delimiter.
   *
   * @param orig
   * @param delim
   * @return
   */
  public static String getStringBefore(String orig, String delim) {

    if (orig == null || delim == null) { return null; }

    String[] parts = orig.split("\\s*" + delim + "\\s*");
    return parts[0];
  }

  /**
   * Returns the part of the string after the first occurrence of the delimiter
   * (a regular expression), up to the next occurrence, ignoring whitespace around
   * the delimiter. If the delimiter is not found, the whole string is returned.
   *
   * @param orig
   * @param delim
   * @return
   */
  public static String getStringAfter(String orig, String delim) {

    if (orig == null || delim == null) { return null; }

    String[] parts = orig.split("\\s*" + delim + "\\s*");
    if (parts.length > 1) {
      return parts[1];
    }
    else {
      return parts[0];
    }
  }



  /**
   * Returns the input string, minus the content between the delimiters.
   * @param orig the input string
   * @param startTag find everything from here
   * @param endTag ...to here (inclusive), and remove it.
   * @return the input string, minus any content between start and end tags.
   */
  public static String removeContentBetween(String orig, String startTag, String endTag) {
    if (orig == null) { return null; }
    Pattern pattern = Pattern.compile(startTag + ".*?" + endTag,
                                      Pattern.DOTALL);
    Matcher matcher = pattern.matcher(orig);
    return matcher.replaceAll("");
  }

  /**
   * Remove an XHTML tag like <table ... > at start and </table> from the input.
   * @param orig Input string
   * @param tag XHTML tag, without <>
   * @return Modified input string
   */
  public static String removeTag(String orig, String tag) {
    if (orig == null) { return null; }
    return orig.replaceAll("<" + tag + ".*?>", "").replaceAll("</" + tag + ">", "");
  }

  /**
   * This is just a substring with a null and length check
   *
   * @param orig
   * @param length
   * @return orig trimmed to pre-determined size
   */
  public static String trimToSize(String orig, int length) {
    if (orig == null) { return null; }
    if (orig.length() < length) { return orig; }
    return orig.substring(0, length);
  }

  /**
   * Trim orig to get content to length
   * @param orig
   * @param length
   * @return orig trimmed to predetermined size and if cutToWord is true, then to the closest word
   */
  public static String trimToSize(String orig, int length, boolean cutToWord) {
    if (orig == null) { return null; }
    if (orig.length() <= length) { return orig; }
    if(cutToWord){
      String body = orig.substring(0, length);
      int space_pos = body.lastIndexOf(" ");
      int start_tag_pos = body.lastIndexOf("<");
      int end_tag_pos = body.lastIndexOf("</");
      if(end_tag_pos > space_pos && end_tag_pos >= start_tag_pos){
        body = body.substring(0,end_tag_pos);
      }else if(start_tag_pos > space_pos && start_tag_pos > end_tag_pos){
        body = body.substring(0,start_tag_pos);
      }else if(space_pos > start_tag_pos && space_pos > end_tag_pos){
        body = body.substring(0,space_pos);
      }
      body = body + "<p><b> ... </b></p>";
      return body;
    }else{
      return orig.substring(0, length);
    }
  }

  private static Pattern NON_PRINTABLE_PATTERN = Pattern.compile("[^\\p{Print}]");
  private static Pattern DOUBLE_PUNCT_PATTERN = Pattern.compile("\\p{Punct}+([\\p{Punct}&&[^\",]])");

  /**
   * Extract the contents of all text and remove tags.
   *
   * @param n
   * @return all of the extracted text
   */
  public static StringBuffer extractText(Node n) {
    StringBuffer sb = new StringBuffer(512);
    // at the paragraph level, just extract all of the text
    if (n.getNodeName().equals("p")) {
      return sb.append(n.getTextContent() + " ");
    }
    // if we're into a list, join the items with semicolons
    else if (n.getNodeName().equals("ul")) {
      NodeList nl = n.getChildNodes();
      for (int i = 0; i<nl.getLength(); i++) {
        Node childNode = nl.item(i);
        if (childNode.getNodeName().equals("li")) {
          // loop through children to see if there's a list
          // and if so, skip this one
          NodeList liChildren = childNode.getChildNodes();
          boolean skipThisOne = false;
          for (int j = 0; j<liChildren.getLength(); j++) {
            Node liChild = liChildren.item(j);
            if (liChild.getNodeName().equals("ul")) {
              skipThisOne = true;
            }
          }
          if (!skipThisOne) {
            sb.append(NON_PRINTABLE_PATTERN
                .matcher(childNode.getTextContent())
                .replaceAll("").trim())
                .append("; ");
          }
        }
      }
      // lists typically end with a period
      if (sb.length()>2) {
        sb.deleteCharAt(sb.length()-1);
        sb.deleteCharAt(sb.length()-1);
        sb.append(". ");
      }
      return sb;
    }
    else {
      String value = n.getNodeValue();
      // if there is no value, add nothing
      if (value == null) {
        value = "";
      }
      else {
        value = value.trim();
        String name = n.getParentNode().getNodeName();
        String nextName = "";
        Node nextNode = n.getNextSibling();
        if (nextNode != null) {
          nextName = nextNode.getNodeName();
        }
        // end text with a period unless it is blank, belongs to a textLink,
        // or already ends in a colon or period; otherwise just add a space
        if (
            !value.isEmpty() &&
            !nextName.equalsIgnoreCase("textLink") &&
            !name.equalsIgnoreCase("textLink") &&
            (value.charAt(value.length()-1)!=':') &&
            (value.charAt(value.length()-1)!='.')
           ) {
          value = value + ". ";
        }
        else {
          value = value + " ";
        }
      }
      sb.append(value);
    }
    NodeList nl = n.getChildNodes();
    if (nl.getLength()==0) {
      // base case
      return sb;
    }
    else {
      // loop through and append child text
      for (int i = 0; i<nl.getLength(); i++) {
        sb.append(extractText(nl.item(i)));
      }
      return sb;
    }
  }


  /**
   * Collapse runs of punctuation into their last character, unless that is a comma or quote
   *
   * @param input
   * @return
   */
  public static StringBuffer removeDoublePunctuation(StringBuffer input) {
    Matcher matcher = DOUBLE_PUNCT_PATTERN.matcher(input);
    return new StringBuffer(matcher.replaceAll("$1"));
  }

  /**
   * Remove HTML tags from a title leaving simple text
   *
   * @param title input string with html tags
   * @return String without any html tags
   */
  public static String removeHTMLTags(String title) {

    if( !title.contains("<") ) return title;

    StringBuffer buffer = new StringBuffer("");

    char ch;
    boolean insideTag = false;
    int sizeOfTitle = title.length();

    for (int i=0; i<sizeOfTitle; i++) {

      ch = title.charAt(i);

      if (ch=='<') {
        insideTag=true;
      }
      else if (insideTag) {
        if (ch=='>') {
          insideTag = false;
        }
      }
      else {
        buffer.append(ch);
      }
    }

    return buffer.toString();
  }

    /**
   * Removes the description tags in the body and replaces it with HTML tags
   *
   * @param body
   * @return
   */
  public static String convertHtmlTags(String body) {
    Pattern patt;
    Matcher matt;

    String forParaTag = "<para[A-Za-z0-9=\"' \\.,]*?>";
      patt = Pattern.compile(forParaTag, Pattern.CASE_INSENSITIVE);
      matt = patt.matcher(body);
      body = matt.replaceAll("<p>");
      body = body.replaceAll("</para>", "</p>");

    // Pattern for bold and italics tags.
    String sup = "<(/{0,1}(i|b))>";
    Pattern pattern = Pattern.compile(sup, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(body);
    // adding spaces before and after the bold and italics tags
    body = matcher.replaceAll(" <$1> ");
    body = body.replaceAll("<bold>", " <b>");
    body = body.replaceAll("</bold>", "</b> ");
    body = body.replaceAll("<italic>", " <i>");
    body = body.replaceAll("</italic>", "</i> ");

    // Removing the list tag and repalcing it with HTML <ul>
    body = body.replaceAll("<list[A-Za-z0-9=\"' \\.,]*?>", "\n<ul>\n");
    // Removing the list tag and repalcing it with HTML </ ul>
    body = body.replaceAll("</list>", "</ul>\n");
    // Removing the list-item tag and repalcing it with HTML <li>
    // Removing the list-item tag and repalcing it with HTML </li>
    body = body.replaceAll("<list-item[A-Za-z0-9=\"' \\.,]*?>", "<li>\n");
    body = body.replaceAll("</list-item>", "</li>\n");

    String secTitleTag = "(<section-title[A-Za-z=0-9_:;$%&*@\"'. \\-]*?>)([ß A-Za-z0-9_$%<>&*@\\.,\\ \\-:\\(\\);=/ \"']*?)(</section-title>)";
    patt = Pattern.compile(secTitleTag, Pattern.CASE_INSENSITIVE);
    matt = patt.matcher(body);
    // bold the section title text and add a line break after it
    body = matt.replaceAll("$1<b>$2</b>$3<br>");


    // Removing the bullet labels
    body = body.replaceAll("<label>\\u2022</label>", "");

    // Adding spaces before and after anchors
    body = body.replaceAll("<a", " <a");
    body = body.replaceAll("</a>", "</a> ");

    return body;

  }

  /**
   * uppercase the first letter of each word
   * @param title
   * @return titlecase
   */
  public static String toTitleCase(String title) {
    String retVal = title;
    if(title != null && title.length() > 0) {
      try {
        char[] ca = new char[title.length()];
        char[] buf = new char[ca.length];
        int at = 0;
        boolean upNext = true;
        char priorC = ' ';
        title.getChars(0, ca.length, ca, 0);
        char c;
        for(int i = 0; i < ca.length; ++i) {
          c = ca[i];
          if(Character.isWhitespace(c)) {
            if(priorC != ' ') {
              buf[at++] = c;
            }
            priorC = ' ';
            upNext = true;
          }
          else {
            if(upNext) {
              c = Character.toUpperCase(c);
            }
            else {
              c = Character.toLowerCase(c);
            }
            buf[at++] = c;
            priorC = c;
            upNext = c == '“';
          }
        }
        while(--at >= 0 && Character.isWhitespace(buf[at]));
        // point just past the last non-whitespace character
        ++at;
        retVal = new String(buf, 0, at);
      }
      catch(Exception e) {
        LOGGER.error("Error in toTitle case, input string:[" + title + "]", e);
      }
    }
    return retVal;
  }

  /**
   * Convert a string such that the first character is in uppercase.
   * @param s
   * @param lcRest whether the rest of the characters must be lower case
   * @return
   */
  public static String toUcFirst(String s, boolean lcRest) {
    String retVal = s;
    if(s != null && s.length() > 0) {
      char[] ca = new char[s.length()];
      s.getChars(0, ca.length,  ca, 0);
      ca[0] = Character.toUpperCase(ca[0]);
      if(lcRest) {
        for(int i = 1; i < ca.length; ++i) {
          ca[i] = Character.toLowerCase(ca[i]);
        }
      }
      retVal = new String(ca);
    }
    return retVal;
  }

  /**
   * Inserts a space after any end tag that is directly followed by text.
   * @param body
   * @return
   */
  public static String insertSpaceBetweenEndTag(String body) {

    String conversion = "(</[A-Za-z0-9\\-=/ \"']*?>)([^\\s\\.<>)])";
    Pattern pattern = Pattern.compile(conversion, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(body);
    // adding a space after the end tag
    body = matcher.replaceAll("$1 $2");

    return body;
  }

  /**
   * Adds a space between any the beginning tag and any non-space character.
   * @param body is the text that is missing whitespace around tags.
   * @return the body with whitespace before each tag.
   */
  public static String insertSpaceBetweenStartTag(String body) {

    String conversion = "([^\\s(])(<[^/][A-Za-z0-9=?&;:/\\-\"'\\. ]*?>)";
    Pattern pattern = Pattern.compile(conversion, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(body);
    // adding a space before the start tag
    body = matcher.replaceAll("$1 $2");

    return body;
  }


  /**
   * <p>
   * This method is to insert a comma between supercripts
   * </p>
   * @param body of the paragraph
   * @return String
   */
  public static String insertCommaBetweenSupercripts(String body) {

    String condition = "(<sup>)([0-9a-z]++)(</sup></cross-ref><cross-ref refid=\"bib[0-9a-z]*?\">)+?";
    Pattern patt = Pattern.compile(condition, Pattern.CASE_INSENSITIVE);
    Matcher mat = patt.matcher(body);
    body = mat.replaceAll("$1$2,$3");
    return body;
  }


  public static void main(String[] args) {
    try {
        String sHtml = " <hr/> a \r\nb <bogus> c\nd\tee </p>eee ";
        System.out.println(stripHtml(sHtml));
        System.out.println("----");
        System.out.println("wordCnt=" + getWordCount(sHtml));
        System.out.println("firstWords=" + getFirstWords(sHtml, 21));
        System.out.println("squeeze=" + squeeze("adeef eee", 'e'));
        System.out.println("squeeze=" + squeeze("adeef eee", 'e', 'e'));
        System.out.println("squeeze=" + squeeze("efefe", 'r', 'e', 'f'));
        System.out.println("squeeze=" + squeeze("efeferr", 'r', 'e', 'f'));
        System.out.println("squeeze=" + squeeze("ee ee ff", 'r', 'e', 'f'));
        System.out.println("squeeze=" + squeeze("e\t\n\f e", 'e', '\t', '\n', ' ', '\f'));
        String in = args[0].replaceAll("\"", "“");
        String s = toTitleCase(in);
        System.out.println("'" + in + "' -> '" + s + "'");
        s = toUcFirst(in, false);
        System.out.println("'" + in + "' -> '" + s + "'");
        s = toUcFirst(in, true);
        System.out.println("'" + in + "' -> '" + s + "'");
    }
    catch(Throwable t) {
      System.err.println("Caught a " + t.getMessage());
    }
  }

}

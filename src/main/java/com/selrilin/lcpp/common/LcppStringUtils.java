package com.selrilin.lcpp.common;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LcppStringUtils {
	public static final Logger LOGGER = Logger.getLogger(LcppStringUtils.class);
	public static final String DEFAULT_XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Strip out HTML tags, tabs, extraneous spaces, non-printable characters.
	 * @param html
	 * @return
	 */
	public static String stripHtml(String html) {
		if(html == null)
			return "";

		String plain = html;

        // Line breaks and tabs become spaces before tags are removed. The tag pattern's '.' stops
        // at line terminators, so a tag split across lines would otherwise survive.
        plain = plain.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ").replaceAll("\t", " ");
        // Each tag becomes a space so adjacent words stay apart. The lazy match ends at the first
        // '>', so "a<b>c</b>d" ends up as "a c d".
        plain = plain.replaceAll("<[\\p{Alnum}\\p{Punct}\\p{Space}].*?>", " ");
        plain = plain.replaceAll("\\s{2,}", " ");
        plain = ltrim(plain);
        plain = rtrim(plain);

        return plain;
	}

	/** Gets N sentences out of a string and returns only those N sentences.
	 * @param input
	 * @param numSentences
	 * @return
	 */
	public static String abbreviateSentences(String input, int numSentences) {
		BreakIterator bit = BreakIterator.getSentenceInstance();
		bit.setText(input);
		int startPos = bit.first();
		int endPos = startPos;
		for (int i=0; i<numSentences && endPos != BreakIterator.DONE; i++) {
			endPos = bit.next();
		}
		// Fewer sentences than asked returns the whole input, and numSentences of zero or less
		// gives "". For example "A. B. C." with 2 gives "A. B. ".
		return endPos == BreakIterator.DONE ? input : input.substring(0, endPos);
	}

	/** Strips out the xml header if it exists.
	 * @param input
	 * @return
	 */
	public static String stripXmlHeader(String input) {
		String stripped = input;
		if (hasXmlHeader(stripped))	{
			// Every "<?xml ...?>" declaration is removed, not just the leading one. This only runs
			// when the input starts with a declaration.
			stripped = stripped.replaceAll("<\\?xml.*?\\?>", "");
		}
		return stripped;
	}

	/** Adds the default xml header if it does not exist.
	 * @param input
	 * @return Input string with an xml header added if it does not already exist.
	 */
	public static String prependXmlHeader(String input) {
		String prepended = input;
		if (! hasXmlHeader(prepended))	{
			prepended = DEFAULT_XML_HEADER + "\n" + prepended;
		}
		return prepended;
	}

	/** True if input string has an xml header.
	 * @param input
	 * @return
	 */
	public static boolean hasXmlHeader(String input) {
		if (input == null)
			return false;
		// Any declaration counts, whatever its quotes, version or encoding.
		return input.startsWith("<?xml ");
	}


	/**
	 * Returns a string that has any leading white space removed.
	 * @param str
	 * @return
	 */
	public static String ltrim(String str) {
		if(str == null)
			return null;

		return str.replaceAll("^\\s+", "");
	}

	/**
	 * Returns a string that has any trailing white space removed.
	 * @param str
	 * @return
	 */
	public static String rtrim(String str) {
		if(str == null)
			return null;

		return str.replaceAll("\\s+$", "");
	}

	/**
	 * Returns the section title from the full title by pulling out the section title after the colon.
	 * @param title
	 * @return
	 */
	public static String getSectionFromFullTitle(String title) {
		int delimiterPos = title.indexOf(':');
		if (delimiterPos == -1)
			return null;

		// This skips the colon and the whitespace after it, so "Drug: Uses" and "Drug:Uses" give
		// "Uses", and a colon as the last character gives "".
		return ltrim( title.substring( delimiterPos + 1 ) );
	}

	/**
	 * Returns a string with all spaces and punctuation (comma, period, exclamation point, apostrophe, question mark, and colon) removed.
	 * Optionally forces all letters to lower case. If input string is null, then null is returned.
	 * @param str
	 * @param lowercase
	 * @return
	 */
	public static String removeSpacesAndPunctuation(String str, boolean lowerCase) {
		if (str == null) {
			return null;
		}

		if (lowerCase) {
			str = str.toLowerCase();
		}

		// Double quotes, semicolons, parentheses and slashes are removed as well. Only the plain
		// space is removed; tabs and newlines stay.
		return str.replaceAll("[, \\!\\?\\.'\":;()\\/]", "");
	}

	/**
	 * Returns a string with all punctuation (comma, period, exclamation point, apostrophe, question mark, and colon) removed,
	 * and spaces replaced by a single hyphen.
	 * Optionally forces all letters to lower case. If input string is null, then null is returned.
	 * @param str
	 * @param lowercase
	 * @return
	 */
	public static String removePunctuationAndHyphenate(String str, boolean lowerCase) {
		if (str == null) {
			return null;
		}

		if (lowerCase) {
			str = str.toLowerCase();
		}

		// Spaces are hyphenated before punctuation is removed, so "a , b" becomes "a--b".
		return str.replaceAll("\\s+", "-").replaceAll("[,\\!\\?\\.'\":;]", "");

	}

	/**
	 *  Removes all line breaks from a string.
	 * @param str
	 * @return
	 */
	public static String removeLineBreaks(String str) {
		if (str == null) {
			return null;
		}

		String joinedString = str.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ");
		joinedString = joinedString.replaceAll("\\s{2,}", " "); //also replace any double-spaces appearing in the linebreak removal
		return joinedString;
	}

	/**
	 * Returns the number of words in a string.
	 * @param str
	 * @return
	 */
	public static int getWordCount(String str) {
		if (str == null) {
			return 0;
		}

		// Trimmed first, as String.split keeps a leading empty token; a blank string counts 0.
		String[] words = str.trim().split("\\s+");
		return str.trim().isEmpty() ? 0 : words.length;
	}

	/**
	 * Returns the first serveral words in a string.
	 * @param str
	 * @return
	 */
	public static String getFirstWords(String str, int number) {
		if (str == null) {
			return "";
		}

		String[] words = str.split("\\s+");
		StringBuffer wordString = new StringBuffer();
		for (int i = 0; i< number && i < words.length; i++) {
			// Every word, the last included, is followed by a space. A number of zero or less
			// gives "".
			wordString.append(words[i]+" ");
		}
		return wordString.toString();
	}

	/**
	 * This method returns the String that exists before the passed delimeter in the passed String.
	 * @param orig
	 * @return
	 */
	public static String getStringBefore(String orig, String delim){

		if(orig == null || delim == null)
				return null;

		// delim is a regular expression, so '.' or '|' must be escaped, and whitespace around it
		// is dropped. A string made only of delimiters splits into an empty array.
		String[] parts = orig.split("\\s*"+delim+"\\s*");
		return parts[0];
	}

	/**
	 * This method returns the String that exists after the passed delimeter in the passed String.
	 * @param orig
	 * @return
	 */
	public static String getStringAfter(String orig, String delim){

		if(orig == null || delim == null)
				return null;

		String[] parts = orig.split("\\s*"+delim+"\\s*");
		// Only the text between the first and second delimiter is returned. With no delimiter, the
		// whole string comes back.
		if(parts.length > 1)
			return parts[1];

		return parts[0];
	}

	/**
	 * This method removes all the content between the begining and closing tag, including the tags.
	 * So if you have something like: <section>This is the content</section>
	 * and you call removeContentBetween(yourInput, "<section>", "</section>")
	 * then the result will be an empty string.
	 *
	 * @param orig
	 * @return
	 */
	public static String removeContentBetween(String orig, String startTag, String endTag){

		if(orig == null)
				return null;

		// Both tags are regular expressions. DOTALL lets a match span lines, and ".*?" stops at
		// the first endTag, so nested pairs are not balanced.
		Pattern pattern = Pattern.compile(startTag+".*?"+endTag, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(orig);
		return matcher.replaceAll("");
	}

	/**
	 * This method returns the first match of the begining tag, the content after it and the closing tag.
	 * So if you have something like: <section>This is the content</section>
	 * and you call getContentBetween(yourInput, "<section>", "</section>")
	 * then the result will be the whole section including the tags.
	 * If nothing matches, an empty string is returned.
	 *
	 * @param orig
	 * @return
	 */
	public static String getContentBetween(String orig, String startTag, String endTag){

		if(orig == null)
				return null;

		Pattern pattern = Pattern.compile(startTag+".*?"+endTag, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(orig);
		if(matcher.find()){
			return orig.substring(matcher.start(), matcher.end());
		}
		return "";
	}

	/**
	 * Remove the specified tag from the passed String
	 * @param orig
	 * @param tag
	 */
	public static String removeTag(String orig, String tag){

		if(orig == null)
			return null;

		// The opening pattern matches any tag whose name starts with tag, so tag "b" also removes
		// "<br>".
		return orig.replaceAll("<"+tag+".*?>", "").replaceAll("</"+tag+">", "");
	}

	/** Returns a string that is trimmed to be no more than the size of the passed in value
	 * @param orig
	 * @param length
	 * @return
	 */
	public static String trimToSize(String orig, int length){

		if(orig == null)
			return null;

		if(orig.length() < length)
			return orig;

		return orig.substring(0, length);
	}

	/**
	 * Returns a string that is no more than the size of the passed in value, but doesn't
	 * cut the html in the middle of a word.
	 *
	 * @param orig
	 * @param length
	 * @param cutToWord
	 * @return
	 */
	public static String trimToSize(String orig, int length, boolean cutToWord){

		if(orig == null)
			return null;

		//No need to process it, it's no more than the size.
		if(orig.length() <= length)
			return orig;

		if(cutToWord){
			//Get the new originl using the length.
			String body = orig.substring(0, length);

			// If the prefix has no space or '<', all three positions are -1 and the plain prefix
			// gets the ellipsis.
			int space_pos = body.lastIndexOf(" ");
			int start_tag_pos = body.lastIndexOf("<");
			int end_tag_pos = body.lastIndexOf("</");

			//if the end tag is after the spaces and start tags, snip it there.
			if(end_tag_pos > space_pos && end_tag_pos >= start_tag_pos){
				body = body.substring(0, end_tag_pos);
			}
			//if the start tag is after the spaces and end tags, snip it there.
			else if(start_tag_pos > space_pos && start_tag_pos > end_tag_pos){
				body = body.substring(0, start_tag_pos);
			}
			//otherwise snip it at the last space.
			else if(space_pos > start_tag_pos && space_pos > end_tag_pos){
				body = body.substring(0, space_pos);
			}

			//add the ellipses.
			body += "<p><b> ... </b></p>";

			return body;
		}else{
			return orig.substring(0, length);
		}
	}

	private static Pattern NON_PRINTABLE_PATTERN = Pattern.compile("[^\\p{Print}]"); //doesn't contain only printable characters (loose definition).
	private static Pattern DOUBLE_PUNCT_PATTERN = Pattern.compile("\\p{Punct}+([\\p{Punct}&&[^\",]])"); //2 or more punctuation in a row where 2nd punctuation is not a comma or double quotation mark.

	/**
	 * Recursive method to extract all text and metadata from all descendent elements in an arbitrary XML Node.
	 * Text contained within <p> (paragraph) tags are first extracted, followed by text that is directly contained within the current node.
	 * Text is separated with spaces and terminating punctuation (excluding paragraph tags).
	 * @param n node to be parsed
	 * @return StringBuffer with all text and metadata from this and descendent nodes. If there is no text or metadata in the node, then the length of the StringBuffer is 0.
	 */
	public static StringBuffer extractText(Node n) {
		StringBuffer sb = new StringBuffer(512); //seems to be the avg size of section text - reduces need to offspring StringBuffer instances.
		// A <p> returns all of its text content at once, so its descendants are not visited again.
		if (n.getNodeName().equals("p")) {
			return sb.append( n.getTextContent() + " " );
		} else if (n.getNodeName().equals("ul")) {
			//Code to ignore list items that contain a nested list.
			NodeList nl = n.getChildNodes();
			for(int i = 0; i < nl.getLength(); i++) {
				Node childNode = nl.item(i);
				// An li with a direct ul child is skipped whole, including its own text. Other li
				// text has non-printable characters removed and ends in "; ".
				if(childNode.getNodeName().equals("li")) {
					NodeList liChildren = childNode.getChildNodes();
					boolean skipThisOne = false;
					for(int j = 0; j < liChildren.getLength(); j++) {
						Node liChild = liChildren.item(j);
						if(liChild.getNodeName().equals("ul")) {
							skipThisOne = true;
						}
					}
					if(!skipThisOne) {
						//append the li element text
						sb.append( NON_PRINTABLE_PATTERN.matcher( childNode.getTextContent() ).replaceAll( "" ).trim() ).append( "; " );
					}
				}
			}
			//take off last 2 semicolon/space
			if(sb.length() > 2) {
				// The final "; " is swapped for ". ", so "a; b; " becomes "a; b. ".
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.append(". ");
			}
			return sb;
		}

		// Node value if there is any.
		String value = n.getNodeValue();
		if ( value == null ) {
			value = "";
		} else {
			value = value.trim();
			// add terminal punctuation.
			String name = n.getParentNode().getNodeName();
			String nextName = "";

			Node nextNode = n.getNextSibling();
			if(nextNode !=  null){
				nextName = nextNode.getNodeName();
			}

			// A text value gets ". " unless it is blank, already ends in ':' or '.', or its parent or
			// next sibling is a textLink. In those cases it gets only a space.
			if(value.isEmpty() || nextName.equalsIgnoreCase("textLink") ||  name.equalsIgnoreCase("textLink") || value.charAt(value.length()-1) == ':' || value.charAt(value.length()-1) == '.'){
				value += " ";
			}else{
				value += ". ";
			}
		}
		// Element nodes have a null value and add nothing here; only their children contribute.
		sb.append(value);


		// Walk the tree of children
		NodeList nl = n.getChildNodes();
		if ( nl.getLength() == 0 ) {
			return sb;
		}

		for(int i=0 ; i<nl.getLength(); i++ ) {
			sb.append( extractText( nl.item(i) ) );
		}
		return sb;
	}

	/**
	 * Remove 2 or more punctuation in a row where the 2nd punctuation is not a comma or double quotation mark.
	 * @param input
	 * @return
	 */
	public static StringBuffer removeDoublePunctuation(StringBuffer input) {
		Matcher matcher = DOUBLE_PUNCT_PATTERN.matcher(input);
		// Each run keeps only its last mark. "Wait?!." becomes "Wait.", while "end.," is unchanged
		// because its last mark is a comma.
		return new StringBuffer( matcher.replaceAll( "$1" ) );
	}

	public static String removeHTMLTags(String title) {
		// Text from a '<' to the next '>' is dropped. A '<' with no later '>' drops the rest of
		// the string, and a '>' outside a tag is kept.
		if (!title.contains("<")) {
			return title;
		}
		StringBuffer buffer = new StringBuffer("");
		boolean insideTag = false;
		char ch;
		int sizeOfTitle = title.length();
		for (int i = 0; i < sizeOfTitle; i++) {
			ch = title.charAt(i);
			if (ch == '<') {
				insideTag = true;
			} else if (insideTag && ch == '>') {
				insideTag = false;
			} else if (!insideTag) {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	/** Replaces xml tags with html equivalents for formatting.
	 * @param body
	 * @return
	 */
	public static String convertHtmlTags(String body)
	{
		//<para ...> becomes <p>
		String forParaTag = "<para[A-Za-z0-9=\"' \\.,]*?>";
		Pattern patt = Pattern.compile(forParaTag, Pattern.CASE_INSENSITIVE);
		Matcher matt = patt.matcher(body);
		body = matt.replaceAll("<p>");
		body = body.replaceAll("</para>","</p>");

		//adds spaces before and after formatting tags - needed for indexing.
		String formatingTags = "<(/{0,1}(i|b))>";
		Pattern pattern = Pattern.compile(formatingTags, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(body);
		// This runs before <bold> and <italic> are mapped, so the <b> and <i> made below get only
		// the one-sided spaces added there.
		body = matcher.replaceAll(" <$1> ");

		//replace
		//<bold> with <b>
		//</bold> with </b>
		//<italic> with <i>
		//</italic> with </i>
		body = body.replaceAll("<bold>", " <b>");
		body = body.replaceAll("</bold>", "</b> ");
		body = body.replaceAll("<italic>", " <i>");
		body = body.replaceAll("</italic>", "</i> ");


		//<list ...> becomes <ul>
		body = body.replaceAll("<list[A-Za-z0-9=\"' \\.,]*?>","\n<ul>\n");

		//</list> becomes </ul>
		body = body.replaceAll("</list>","</ul>\n");

		//<list-item ...> becomes <li>
		body = body.replaceAll("<list-item[A-Za-z0-9=\"' \\.,]*?>","<li>\n");

		//</list-item> becomes </li>
		body = body.replaceAll("</list-item>","</li>\n");


		//wraps the section title text (group 2) in <b></b> and appends <br> after the closing tag.
		String secTitleTag = "(<section-title[A-Za-z=0-9_:;$%&*@\"'. \\-]*?>)([ß A-Za-z0-9_$%<>&*@\\.,\\ \\-:\\(\\);=/ \"']*?)(</section-title>)";
		// The title group may contain '<' and '>', so tags inside a section title end up inside
		// the added <b>.
		patt = Pattern.compile(secTitleTag, Pattern.CASE_INSENSITIVE);
		matt = patt.matcher(body);
		body = matt.replaceAll("$1<b>$2</b>$3<br>");

		//<label>•</label>
		//replace label with empty string ""
		body = body.replaceAll("<label>\\u2022</label>","");

		//add space before each anchor, needed for indexing.
		body = body.replaceAll("<a"," <a");
		body = body.replaceAll("</a>","</a> ");

		return body;
	}

	public static String toTitleCase(String title)
	{
		 if(title!=null && title.length()>0)// sometime the string you are sending could be empty so capture that exception also here.
		 {
			 try
			 {
				 StringBuffer buff=new StringBuffer("");
				 // This splits on runs of whitespace, so two spaces in a row become one. The result
				 // ends with a space.
				 String[] splits=title.split("\\s+");
				for(int i=0;i<splits.length;i++)
				{
					//Skip opening quotation mark in lowercasing and uppercasing.
					if(splits[i].substring(0,1).equals("\u201C"))
					{
						// The opening curly quote is kept and the letter after it is capitalised.
						// A token that is only the quote throws and leaves the title unchanged.
						splits[i]=splits[i].substring(0,2).toUpperCase()+splits[i].substring(2).toLowerCase();
					}
					else
					{
						splits[i]=splits[i].substring(0,1).toUpperCase()+splits[i].substring(1).toLowerCase();
					}
					buff.append(splits[i]+" ");
				}
			title=buff.toString();
			}
			catch(Exception e)
				{
							System.out.println("Error in toTitle case "+e.getMessage());
				}
		}
		return title;
	}

	/**
	 * Adds space between end tag and the next character like A in the following example:
	 * Star</a>At
	 * as:</a> After adding spaces
	 * @param body
	 * @return
	 */
	public static String insertSpaceBetweenEndTag(String body)
	{
		String conversion = "(</[A-Za-z0-9\\-=/ \"']*?>)([^\\s\\.<>)])";
		Pattern pattern = Pattern.compile(conversion, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(body);
		body = matcher.replaceAll("$1 $2");
		return body;
	}

	/**
	 * Adds space between a character and the start tag that follows it, like r in the following example:
	 * Star<a>
	 * as: Star <a> after adding spaces
	 * @param body
	 * @return
	 */
	public static String insertSpaceBetweenStartTag(String body)
	{
		String conversion = "([^\\s(])(<[^/][A-Za-z0-9=?&;:/\\-\"'\\. ]*?>)";
		Pattern pattern = Pattern.compile(conversion, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(body);
		body = matcher.replaceAll("$1 $2");
		return body;
	}

	/**
	 * Adds commas between supercripts tags for indexing.
	 * @param body
	 * @return
	 */
	public static String insertCommaBetweenSupercripts(String body){

		// The last group needs a following cross-ref opening tag, so the last superscript in a run
		// gets no comma. "<sup>1</sup></cross-ref><cross-ref refid=\"bib2\"><sup>2</sup>" gives
		// "<sup>1,</sup>" for the first and leaves "<sup>2</sup>" as it is.
		String condition = "(<sup>)([0-9a-z]++)(</sup></cross-ref><cross-ref refid=\"bib[0-9a-z]*?\">)+?";

		Pattern patt = Pattern.compile(condition, Pattern.CASE_INSENSITIVE);
		Matcher mat = patt.matcher(body);
		body = mat.replaceAll("$1$2,$3");
		return body;
	}



	/** Joins items into a delimited string with special rules for adding an Oxford comma after the second last item
	 * and an "and" before the last item. List formatting:
	 * 1 item: A
	 * 2 items: A and B
	 * 3 items: A, B, and C
	 * @param prefix prepended when there is at least one item
	 * @param itor items to join
	 * @return StringBuffer object, allowing further chaining. If there are no items, then returned object is zero length.
	 */
	public static <T extends CharSequence> StringBuffer grammaticallyJoin(String prefix, Iterator<T> itor) {
		StringBuffer retVal = new StringBuffer();
		List<T> items = new ArrayList<T>();
		// The iterator is fully drained before joining, and a null item is appended as "null".
		while(itor.hasNext()) {
			items.add(itor.next());
		}

		int sz = items.size();
		if (sz  > 0) {
			if (prefix != null && prefix.length() > 0) {
				retVal.append(prefix);
			}
			for (int i=0; i < sz; i++) {

				if (i > 0) {
					// Two items are checked first so they get " and " with no comma.
					if(sz == 2) {
					  retVal.append(" and ");
					} else if (i+1 == sz) {
					  retVal.append(", and ");
					} else {
					  retVal.append(", ");
					}
				}

				retVal.append(items.get(i));
			}
		}

		return retVal;
	}


	/**
	 * Convert &LT;p&GT;RXLIST :Drug List&LT;/p&GT; into RXLIST :Drug List
	 * @param title
	 * @return
	 */
	public static String replaceHTMLTagsWithSingleSpace(String title) {
		if (!title.contains("<")) {
			return title;
		}
		StringBuffer buffer = new StringBuffer("");
		boolean insideTag = false;
		boolean textSinceTag = false;
		char ch;
		// A superscript becomes a leading '^' and a trailing space before the other tags are
		// dropped: "x<xhtml:sup>2</xhtml:sup>" gives "x^2 ".
		if (title.contains("<xhtml:sup>")) {
			title = title.replace("<xhtml:sup>", "^");
			title = title.replace("</xhtml:sup>", " ");
		}
		int sizeOfTitle = title.length();
		for (int i = 0; i < sizeOfTitle; i++) {
			ch = title.charAt(i);
			if (ch == '<') {
				insideTag = true;
				// A space is written at a '<' only if text was written since the last '>'. A run
				// of tags gives at most one space and a leading tag gives none, so
				// "<p>a</p><p>b</p>" gives "a b ".
				if (textSinceTag)
					buffer.append(" ");
			} else if (insideTag && ch == '>') {
				textSinceTag = false;
				insideTag = false;
			} else if (!insideTag) {
				textSinceTag = true;
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

}

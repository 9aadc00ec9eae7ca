package com.selrilin.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * CfName utilities.
 *
 */
public class CfUrlUtils {

    private static final Logger LOGGER = Logger.getLogger(CfUrlUtils.class);

    public static String getSectionUrl(String url, String anchor, boolean includeAnchor) {
        // Appends the anchor only when includeAnchor is set, always with a single '#'. ("/a", "b",
        // true) and ("/a", "#b", true) both give "/a#b". A null anchor throws.
        return anchor.startsWith("#") ?
                url + (includeAnchor ? anchor : ""):
                url + (includeAnchor ? "#" + anchor : "");
    }

    /**
     * Matches one trailing "/digits" segment, so "/flu/3" becomes "/flu".
     */
    private static Pattern pageRepl = Pattern.compile("\\/\\d+$");

	/**
     * Given the full CF URL remove the host, parameters, pagination, hash anchor, etc, returning just the path.
	 * @param url - CF URL
	 * @return core CF URL/path.
	 */
	public static String getCoreCfUrlPath(String url) {
		String retVal = url;
		// Prefixing "http:" lets a protocol-relative or bare path parse: "//host/flu/2" and
		// "/flu/2" both yield path "/flu/2". A full http or https URL is parsed as it is.
		if( ! StringUtils.startsWithAny(url, "http:", "https:") ) {
			url = "http:" + url;
		}

		try {
			URL u = new URL(url);
			// If parsing fails, the prefixed string itself, not a path, goes on to the page strip.
			url = u.getPath();
		} catch( MalformedURLException mue ) {
            LOGGER.warn("Failed to parse " + url, mue);
		}

		// if we're passed a page # in the URL we should ignore it.
		retVal = pageRepl.matcher(url).replaceFirst("");

		return retVal;
	}



	/**
	 * Remove unwanted chars from the title
	 * @param url - CF Title, section title, etc.
	 * @param isUrl boolean representing if the string is a URL or not.
	 * @return Fixed cf name
	 */
	public static String removeUnwantedChars(String url, boolean isUrl) {
        // Keeps lowercase ASCII letters, digits, spaces and hyphens. '/' becomes '/' for URLs and
        // '-' otherwise, and all else is dropped.
        char[] titleChars = url.toLowerCase().toCharArray();
		StringBuilder urlBuilder = new StringBuilder();
		for (char titleChar : titleChars) {
			if (titleChar >= 'a' && titleChar <= 'z' || titleChar >= '0' && titleChar <= '9' || titleChar == ' ' || titleChar == '-') {
				urlBuilder.append(titleChar);
			}
			if (titleChar == '/') {
				urlBuilder.append(isUrl ? '/' : '-');
			}
		}
        url = urlBuilder.toString();
        url = url.trim();
        // With isUrl false, "Flu / Cold's" becomes "flu - colds", then "flu---colds", then
        // "flu-colds".
        url = url.replaceAll("\\s+", "-").replaceAll("[-]{2,}", "-");  // remove instances where there are multiple spaces, or multiple dashes

        return url;
	}


    /**
     * Any run of non-word characters or underscores becomes a single dash.
     */
    public static Pattern dash_pattern = Pattern.compile("([\\W_]+)");

    public static String toCfName(String name, boolean convertToAscii) {
        name = UnicodeUtils.convertHtmlWordEntitiesToNumeric(name);
        name = UnicodeUtils.convertNumericToUnicode(name);
        if(convertToAscii) {
            name = UnicodeUtils.convertToAscii(name, null);
        }
        name = name.toLowerCase();
        final Matcher m = dash_pattern.matcher(name);
        // Runs at most once. If any separator exists, the whole string is converted and returned,
        // e.g. "heart attack!" gives "heart-attack". With none, the name comes back unchanged.
        while(m.find()) {
            String cfname = m.replaceAll("-");
            if(cfname.startsWith("-")) {
                cfname = cfname.substring(1);
            }
            if(cfname.endsWith("-")) {
                cfname = cfname.substring(0, cfname.length()-1);
            }
            return cfname;
        }
		return name;
    }



    public static void main(String [] args) {
        try {
            String numeric = UnicodeUtils.convertHtmlWordEntitiesToNumeric(args[0]);
            String unicode = UnicodeUtils.convertNumericToUnicode(numeric);
            String ascii = UnicodeUtils.convertToAscii(unicode, null);
            String blankLine = "";
            String cfName = toCfName(args[0], false);
            System.out.println(args[0]);
            System.out.println(numeric);
            System.out.println(unicode);
            System.out.println(ascii + "\n-------" );
            System.out.println(blankLine);
            System.out.println(cfName);
        } catch (Throwable t) {
            System.err.println("Caught a " + t.getMessage());
            t.printStackTrace(System.err);
        }
    }

}

package com.selrilin.lcpp.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class LcppUrlUtils {
	private static final Logger LOGGER = Logger.getLogger(LcppUrlUtils.class);
	/**
	 * This map is shared by every caller for the life of the loaded class. Suffix counts keep
	 * growing across all content types.
	 */
	private static Map<String, Integer> urlMap = Collections.synchronizedMap(new HashMap<String, Integer>());

	/**
	 * Returns an unique-ish URL based on the first word of the article source and title.
	 * @param contentType content type used as the first path segment of the URL
	 * @param articleSource
	 * @param articleTitle
	 * @return
	 */
	public static String getUniqueUrl(String contentType, String articleSource, String articleTitle) {
		String firstWord = articleSource;
		// Only the source text before its first space is used.
		if (articleSource.indexOf(' ')>-1)
			firstWord = articleSource.substring(0, articleSource.indexOf(' '));
		firstWord = LcppStringUtils.removeSpacesAndPunctuation(firstWord, false);
		return getUniqueUrl(contentType, firstWord + " " + articleTitle);
	}

	/* Creates a "friendly" url from the title: removes spaces and special chars, prefixes the content type and makes it unique.
	 * Title param must NOT be html encoded */
	public static String getUniqueUrl(String contentType, String title) {
		String url = removeUnwantedChars(title.toLowerCase(),false);
		url =	getNonDuplicateUrl("/" + contentType + "/" + url);

		return url;
	}

	public static String getSectionUrl(String url, String anchor, boolean includeAnchor) {		
		if(anchor.startsWith("#")) {
			return url + (includeAnchor?anchor:"");	//toc anchor starts with #		
		} else {
			return url + (includeAnchor?"#" + anchor:"");
		} 
	}
	
	/**
	 * Converts a string to a relative url by removing any extra character that is not a letter, number,
	 * space, or hyphen.
	 * @param url
	 * @param isUrl: if true and if there is a forward slash in the input string, then retain forward slashes.
	 *                  if false then replace the forward slashes with hyphens.
	 * @return
	 */
	public static String removeUnwantedChars(String url, boolean isUrl) {
		char[] titleChars = url.toLowerCase().toCharArray();
		StringBuilder urlBuilder = new StringBuilder();
		for(char titleChar : titleChars) {
			// Only ASCII a-z, 0-9, space and hyphen are kept. With isUrl false, "Heart Attack:
			// Signs/Symptoms" becomes "heart-attack-signs-symptoms".
			if ((titleChar >= 'a' && titleChar <= 'z') || (titleChar >= '0' && titleChar <= '9') || titleChar == ' ' || titleChar == '-') {
				urlBuilder.append(titleChar);
			}

			if(titleChar == '/'){
				urlBuilder.append(isUrl?'/':'-');
			}
		}
		url = urlBuilder.toString();
		url = url.trim();
		url = url.replaceAll("\\s+", "-").replaceAll("[-]{2,}", "-");

		return url;
	}

	public static synchronized String getNonDuplicateUrl(String url){
	    // A trailing "-digits" is stripped first, so "/a/b" and "/a/b-2" share one counter and
	    // "/news/covid-19" is stored as "/news/covid". The first call returns the base URL, and
	    // later calls return "-1", "-2" and so on.
	    if (url.matches(".*-\\d+$")) {
            url = url.replaceAll("-\\d+$", "");
        }

	    Integer numOccurs = urlMap.get(url);

	    if(numOccurs == null){
			urlMap.put(url, 0);
			return url;
		}else{
			numOccurs += 1;
			urlMap.put(url, numOccurs);
			return url+"-"+numOccurs;
		}
	}

	public static Pattern dash_pattern= Pattern.compile("([\\W_]+)");

	public static String toCfName(String name) {
		name= name.toLowerCase();
		Matcher m = dash_pattern.matcher(name);
        // Each run of non-word characters or underscores becomes one hyphen, and one edge hyphen
        // is trimmed at each end. "Type 2_Diabetes!" gives "type-2-diabetes".
        if (m.find()) {
        	String cfname= m.replaceAll("-");
        	if(cfname.startsWith("-")) {
        		cfname= cfname.substring(1);
        	}
        	if(cfname.endsWith("-")) {
        		cfname= cfname.substring(0, cfname.length()-1);
        	}
        	return cfname;
        }else {
        	return name;
        }
	}
}

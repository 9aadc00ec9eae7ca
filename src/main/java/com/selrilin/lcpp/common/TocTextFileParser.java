package com.selrilin.lcpp.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class TocTextFileParser {
	private static final Logger LOGGER = Logger.getLogger(TocTextFileParser.class);
	private String contentId;
	private String baseDir;

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public TocTextFileParser() {
		super();
	}

	public TocTextFileParser(String baseDir, String contentId) {
		this();
		this.setBaseDir(baseDir);
		this.setContentId(contentId);
	}

	public Map<String, String> parse() throws Exception
	{
		Map<String, String> sectionNameToAnchorMap = new HashMap<String, String>();
		File tocFile = getTocFile(contentId);
		if (tocFile == null)
		{
			LOGGER.warn("TOC File for contentId:" + contentId + " not found in " + baseDir);
			return sectionNameToAnchorMap;
		}


		StringBuilder contentsBuf = new StringBuilder();
		// No charset is given, so the platform default decodes the file.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(tocFile)))) {
			String input;
			// readLine drops line breaks, so the file becomes one string, which is then re-split
			// after each </a>.
			while((input = reader.readLine()) != null) {
				contentsBuf.append(input);
			}
		}
		String contents = contentsBuf.toString();

		contents = contents.replaceAll("</a>", "</a>\\\n");

		String[] lines = contents.split("\\\n");

		// A segment must be exactly one anchor with a double-quoted href followed by onclick;
		// anything else is skipped.
		Pattern pattern = Pattern.compile("^\\s*<a href=\"(.*?)\" onclick=\"(.*?)\">(.*?)</a>$");

		for (String line : lines)
		{
			if(!StringUtils.isEmpty(line))
			{
					Matcher matcher = pattern.matcher(line);
					if(matcher.matches())
					{
					    String url = matcher.group(1);
					    String onclick = matcher.group(2);
					    String sectionName  = matcher.group(3);

					    Pattern urchinPattern = Pattern.compile("^.*?TOC/(.*?)'.*$");
					    Matcher urchinMatcher = urchinPattern.matcher(onclick);
						// fullTitle stays null when onclick has no "TOC/...'" part, and is then
						// stored as a null key.
						String fullTitle =  null;
					    if (urchinMatcher.matches()) {
					       	try {
					    		fullTitle = urchinMatcher.group(1);
								//strip all parens, and any leading or trailing hyphens.
								fullTitle = fullTitle.replaceAll("\\(|\\)","").replaceAll("^\\-+","").replaceAll("\\-+$","");
					        } catch (Throwable t) {
					        	LOGGER.warn("Please update java Pattern for parsing urchinTracker for '" + onclick + "'");
					        }
					    }

					    //External references to PDR for PDRConnect look like:
					    //6927/Page_2_#pdrhghspgoxy
					    //TOC references to the same page look like:
					    //#pdrhghspgoxy
					    //Throw those first values out, since we only want to be doing in-page link lookups.
					    String anchor = url.substring(url.lastIndexOf('/') +1 );
					    // Only a URL with exactly one '#' after its last '/' is kept.
					    // "6927/Page_2_#pdrhghspgoxy" gives "#pdrhghspgoxy", while "x/123#abc"
					    // keeps the numeric page as "/123#abc".
					    String[] anchorParts = anchor.split("#");
					    if (anchorParts.length == 2)
					    {
					       if(StringUtils.isNumeric(anchorParts[0]))
					       {
					    	   anchor = "/" + anchor;
					       }
					       else
					       {
					       	anchor = "#" + anchorParts[1];
					    	}
					    	//replace spaces with hyphens
					    	sectionName = sectionName.replaceAll(" ", "-");
					        // A later entry with the same name replaces an earlier one. Only the
					        // section name is hyphenated, not fullTitle.
					        sectionNameToAnchorMap.put(sectionName, anchor);
					        sectionNameToAnchorMap.put(fullTitle, anchor);
					    }
					}
				 }
			}

		return sectionNameToAnchorMap;
	}

	/**
	 * Returns the toc text file in the file system.
	 * @param contentId
	 * @return null if the toc text file does not exist.
	 */
	private File getTocFile(String contentId)
	{
		//Tries both upper and lowercase file names, to determine which one is used.
		File tocFile = new File(baseDir + File.separator + contentId.toUpperCase() + ".toc.txt");
		// The upper-case name is tried first, so on a case-insensitive file system it always wins.
		if (tocFile.exists())
		{
			return tocFile;
		}

		tocFile = new File(baseDir + File.separator + contentId.toLowerCase() + ".toc.txt");
		if(tocFile.exists())
		{
			return tocFile;
		}

		else
		{
			LOGGER.warn("TocTextFileParser.getTocFile DOES NOT EXIST " + tocFile );
			return null;
		}
	}



}

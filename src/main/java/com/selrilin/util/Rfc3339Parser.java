package com.selrilin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Rfc3339Parser {
	protected static final Log logger = LogFactory.getLog(Rfc3339Parser.class);
	
	private static final String[] patterns = {
	    "yyyy-MM-dd'T'HH:mm:ssXX"
	  };
	  
	/**
	 * Matches an offset at the very end, e.g. "-05:00" or "+05:30". "Z" passes through unchanged.
	 */
	private static final Pattern illegalTimeZone = Pattern.compile("([-+]\\d\\d):(\\d\\d)$");

	private Rfc3339Parser(){}
	/**
	 * Parses the specified input string as a date using the fixed pattern.
	 * A colon (:) inside a time zone offset is removed first.
	 * @param input
	 * @return null if parse fails
	 */
	public static Date parse(String input) {
		Date result = null;
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat(patterns[0]);
		try {
			// Returns null on a ParseException. Nothing is thrown to the caller for a badly
			// formatted date.
			result = df.parse(removeColonInTimeZone( input ));
		} catch (ParseException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Cannot parse date string ["+input+"] with regex pattern ["+patterns[0]+"].");
			}
		}
		return result;
	}

	// drops the colon from a trailing offset such as -05:00 or +05:30
	static String removeColonInTimeZone(String input) {
		Matcher m = illegalTimeZone.matcher(input);
		if (m.find() && m.groupCount() == 2) {
			String prefix = m.group(1);
			String suffix = m.group(2);
			if (prefix != null && prefix.length() > 0
					&& suffix != null && suffix.length() > 0) {

				// For example, "2010-01-02T03:04:05-05:00" becomes "2010-01-02T03:04:05-0500",
				// which the XX pattern accepts, as it does a trailing "Z".
				return input.replaceFirst(illegalTimeZone.pattern(), prefix + suffix);
			}
		}
		return input;
	}
}

package com.selrilin.util;

import com.selrilin.util.db.DBConnectionManager;
import com.selrilin.util.db.JDBCUtil;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * This class provides the logic to load a map of RegEx url param
 * substitutions for each partner and to perform the substitutions on a url.
 * This class uses a static hashmap to hold the param substitution RegEx's so
 * that they only have to be loaded once per JVM. A timer has been added to
 * reload this map every two minutes, so the DB doesn't have to be hit on this
 * JVM until the two min is up.
 */
public class UrlParamStripper {

	/**
	 * Need a log instance.
	 */
	public static final Logger LOGGER = Logger.getLogger(UrlParamStripper.class);

	/**
	 * This map holds the url param substitution strings.
	 */
	private static Map<String, Map<String, String>> partnerMap = null;

	/**
	 * This is the time interval in which the static map is reloaded from the
	 * DB table.
	 */
	private static final long CACHE_RELOAD_TIME = 120000L;

	/**
	 * This is the timer that will keep timing to know when to reload the
	 * partnerMap.
	 */
	private static final Timer CACHE_RELOAD_TIMER = new Timer(UrlParamStripper.class.getSimpleName() + "-reloader",
			true);

	/*
	 * The above map is reloaded here periodically.
	 */
	static {
		// Runs on a daemon timer thread, so it does not keep the JVM alive. The first load happens
		// at once, then again every CACHE_RELOAD_TIME ms (two minutes). Until the first load
		// finishes, partnerMap is null and the strip methods return null.
		CACHE_RELOAD_TIMER.schedule(new TimerTask() {
			public void run() {
				// Each reload builds a fresh unmodifiable map and replaces the old one. A
				// published map is never changed.
				partnerMap = getPartnerMap();
			}
		}, 0, CACHE_RELOAD_TIME);
	}

	/**
	 * This will go to the DB and load the url_param_substitution table which
	 * contains the RegEx's per partner to strip params on the url.
	 * 
	 * @return the map populated or an empty map if no results found.
	 */
	private static Map<String, Map<String, String>> getPartnerMap() {
		// Groups rows by partner name into maps from regex to replacement. A later row with the
		// same name and regex overwrites the earlier replacement.
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		try {
			conn = DBConnectionManager.getConnection();
			ps = conn.prepareStatement("select * from url_param_substitution");
			rs = ps.executeQuery();
			while (rs.next()) {
				String partnerName = rs.getString("name");
				Map<String, String> regexMap = map.get(partnerName);
				if (regexMap == null) {
					regexMap = new HashMap<String, String>();
				}

				String replacement = rs.getString("replacement");
				// A null replacement becomes "", so matches of that regex are deleted.
				if (replacement == null) {
					replacement = "";
				}

				regexMap.put(rs.getString("regex"), replacement);
				map.put(partnerName, regexMap);
			}
		} catch (SQLException sqle) {
			LOGGER.error("error loading url_param_substitution map: ", sqle);
			// Any SQL failure discards the rows read so far. With an empty map, every partner's
			// URL comes back unchanged until a reload succeeds.
			map = Collections.emptyMap();
		} finally {
			JDBCUtil.close(rs);
			JDBCUtil.close(ps);
			JDBCUtil.close(conn);
		}
		// Make the inner maps (regexMap...Map<String, String>) values each an
		// unmodifiable map.
		for (Map.Entry<String, Map<String, String>> entry : map.entrySet()) {
			// The inner maps are wrapped in place through Entry.setValue before the outer map is
			// wrapped.
			entry.setValue(Collections.unmodifiableMap(entry.getValue()));
		}
		// Changing the map to an unmodifiable map.
		map = Collections.unmodifiableMap(map);
		return map;
	}

	/**
	 * This method will substitute the RegEx's with the replacement strings for
	 * the given partner. Nothing happens if the partner does not have any rows
	 * in the RegEx Table (url_param_substitution) table.
	 * 
	 * @param originalUrl
	 *            the original url
	 * @param partner
	 *            the partner to perform substitutions with
	 * @return the url cleaned up
	 */
	public String stripParamsByPartner(String originalUrl, String partner) {
		// Null only before the first reload has run. A partner with no rows gets the URL back
		// unchanged. Regexes run in HashMap order, which is unspecified, so no substitution may
		// depend on another running first.
		if (null != partnerMap) {
			Map<String, String> regexMap = partnerMap.get(partner);
			if (regexMap == null) {
				return originalUrl;
			}
			String cleanedUrl = originalUrl;
			for (Map.Entry<String, String> entry : regexMap.entrySet()) {
				// A null from a failed parse stops the chain and is returned.
				if (cleanedUrl == null) {
					return null;
				}
				cleanedUrl = stripParams(cleanedUrl, entry.getKey(), entry.getValue());
			}
			return cleanedUrl;
		} else {
			return null;
		}
	}

	/**
	 * This method will substitute the RegEx's with the replacement strings for
	 * the given partner. Nothing happens if the partner does not have any rows
	 * in the RegEx Table (url_param_substitution) table. This is the same as
	 * stripParamsByPartner but designed to handle paths instead of URLs.
	 * 
	 * @param originalUrl
	 *            the original url
	 * @param partner
	 *            the partner to perform substitutions with
	 * @return the url cleaned up
	 */
	public String stripParamsByPartnerForPath(String originalUrl, String partner) {
		// Same flow as stripParamsByPartner, but each regex is applied with stripParamsFromPath.
		if (null != partnerMap) {
			Map<String, String> regexMap = partnerMap.get(partner);
			if (regexMap == null) {
				return originalUrl;
			}
			String cleanedUrl = originalUrl;
			for (Map.Entry<String, String> entry : regexMap.entrySet()) {
				if (cleanedUrl == null) {
					return null;
				}
				cleanedUrl = stripParamsFromPath(cleanedUrl, entry.getKey(), entry.getValue());
			}
			return cleanedUrl;
		} else {
			return null;
		}
	}

	/**
	 * Performs a replacement of given RegEx with the given replacement string
	 * on the given url.
	 * 
	 * @param originalUrl
	 *            the url string to cleanup
	 * @param regex
	 *            the RegEx string to use
	 * @param replacement
	 *            the string to replace the RegEx with
	 * @return the url string cleaned up, or null if it could not be parsed
	 */
	public String stripParams(String originalUrl, String regex, String replacement) {
		String cleanUrl = originalUrl;
		try {
			// java.net.URL needs a scheme. A malformed URL, null input or bad regex ends in the
			// catch and returns null.
			URL url = new URL(originalUrl);
			String query = url.getQuery();
			if (query == null || "".equalsIgnoreCase(query)) {
				return originalUrl;
			}
			// The query starts after the first "?"; its text may also occur earlier in the URL.
			String path = originalUrl.substring(0, originalUrl.indexOf('?') + 1);
			// Removes any literal "?" inside the query before the regex runs.
			query = query.replaceAll("\\?", "");
			query = query.replaceAll(regex, replacement);
			// clean up extra ampersands
			query = query.replaceAll("[&]+", "&");
			// strip leading ampersand if it exists
			if (query.startsWith("&")) {
				query = query.substring(1);
			}
			// string trailing ampersand if it exists
			if (query.endsWith("&")) {
				query = query.substring(0, query.length() - 1);
			}
			// If every parameter was removed, the result ends in a bare "?". A fragment is kept.
			cleanUrl = path + query + (url.getRef() == null ? "" : "#" + url.getRef());
		} catch (Exception e) {
			cleanUrl = null;
			LOGGER.error("error parsing url: " + originalUrl + " with RegEx: " + regex, e);
		}

		return cleanUrl;
	}

	/**
	 * This is the same as stripParams but designed for paths instead of URLs.
	 * 
	 * @param path
	 *            the url string to cleanup
	 * @param regex
	 *            the RegEx string to use
	 * @param replacement
	 *            the string to replace the RegEx with
	 * @return the url string cleaned up
	 */
	public String stripParamsFromPath(String path, String regex, String replacement) {
		String cleanUrl = path;
		try {
			String query = null;
			// There is no URL parsing here. The query starts at the first "?" and keeps it, unlike
			// in stripParams, so regexes see that "?". For example, "/p?a=1&b=2" gives newPath
			// "/p" and query "?a=1&b=2".
			if (path.indexOf("?") > -1) {
				query = path.substring(path.indexOf("?"));
			}

			if (query == null || "".equalsIgnoreCase(query)) {
				return path;
			}
			String newPath = path.substring(0, path.indexOf(query));
			query = query.replaceAll(regex, replacement);
			// clean up extra ampersands
			query = query.replaceAll("[&]+", "&");
			// strip leading ampersand if it exists, here just after the "?"
			query = query.replaceFirst("^\\?&", "?");
			if (query.startsWith("&")) {
				query = query.substring(1);
			}
			// string trailing ampersand if it exists
			if (query.endsWith("&")) {
				query = query.substring(0, query.length() - 1);
			}
			cleanUrl = newPath + query;
		} catch (Exception e) {
			// Any failure, such as a null path or a bad regex, returns null, which also ends the
			// partner chain.
			cleanUrl = null;
			LOGGER.error("error parsing url: " + path + " with RegEx: " + regex, e);
		}

		return cleanUrl;
	}

}

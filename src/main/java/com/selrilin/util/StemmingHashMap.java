package com.selrilin.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * @class StemmingHashMap
 * 
 * This class is an extension to the HashMap class
 * that stems keys before insertion or lookup.
 * 
 */
public class StemmingHashMap extends HashMap<String,String> {

	private static final long serialVersionUID = -4429078876705640995L;

	/** The analyzer to use for tokenizing and stemming terms. */
	private Analyzer analyzer;
	
	/**
	 * Constructor.
	 */
	public StemmingHashMap(Analyzer analyzer) {
		// Only containsKey, get, put, putAll and remove stem. keySet, entrySet and other inherited
		// methods see the stored, already stemmed keys.
		this.analyzer = analyzer;
	}
	
	/**
	 * Checks to see if the given map contains the given key.
	 */
	@Override
	public boolean containsKey(Object key) {
		// Only strings are stored, so any other key is never present.
		if (!(key instanceof String)) return false;
		return super.containsKey(stem((String) key));		
	}
	
	/**
	 * Returns the value within the map for the given string key.
	 */
	@Override
	public String get(Object key) {
		if (!(key instanceof String)) return null;
		return super.get(stem((String) key));
	}
	
	/**
	 * Maps the given string key to the given string value. The key will
	 * first be stemmed before mapping.
	 */
	@Override
	public String put(String key, String value) {		
		String stemmedKey = stem(key);
		return super.put(stemmedKey, value);
	}
	
	/**
	 * Adds all of the mappings in the map into this hash map. The keys of this
	 * map will be stemmed before insertion.
	 */
	@Override
	public void putAll(Map<? extends String,? extends String> map) {
		// Each key is stemmed once, as in put.
		for (String key : map.keySet()) {
			String value = map.get(key);
			super.put(stem(key), value);
		}
	}
	
	/**
	 * Removes a mapping from this hash map. The key will first be stemmed
	 * before attempting to find the mapping to be removed.
	 */
	@Override
	public String remove(Object key) {
		// Unlike get and containsKey, a non-String key fails on the cast.
		return super.remove(stem((String) key));
	}
	
	/**
	 * Tokenizes and stems a phrase into a stemmed form. Each token in the phrase
	 * will be stemmed and the final string will be a space-delimited list of stemmed
	 * tokens.
	 */
	private String stem(String str) {
		// With a stemming analyzer "Running Dogs" might become "run dog". Phrases with the same
		// stems share one entry, and a later put replaces the earlier value. A phrase with no
		// tokens maps to an empty key.
		try {
			TokenStream tokstream = analyzer.tokenStream("field", new StringReader(str));		
			// The stream is reset before its tokens are read, and ended and closed after, as the
			// analyzer expects, so it can hand out a stream again on the next call.
			try {
				CharTermAttribute cattr = tokstream.addAttribute(CharTermAttribute.class);
				List<String> tokens = new ArrayList<String>();
				tokstream.reset();
				while (tokstream.incrementToken()) {
					tokens.add(cattr.toString());
				}
				tokstream.end();
				
				return StringUtils.join(tokens.iterator(), ' ');
			} finally {
				tokstream.close();
			}
		} catch (IOException e) {
			// On a read error the unstemmed string becomes the key.
			return str;
		}
	}
	
}

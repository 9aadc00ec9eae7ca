package com.selrilin.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * GenericTrie allows for lookup of any phrase.  The getDataStartingWith method will return a phrase's data and all data which starts with the phrase.
 *
 * <code>
 * GenericTrie trie = new GenericTrie();
 * trie.insert("aa", new HashMap(any mappings));
 * trie.insert("aardvark", new HashMap());
 * List data = trie.getDataStartingWith("aa"); // returns both aa and aardvark data which can be used as needed
 * trie.exists("aardvark"); // returns true
 * </code>
 */
public class GenericTrie {

private static final Logger LOGGER = Logger.getLogger(GenericTrie.class);

/**
 * This is a left-child right-sibling trie. Siblings are kept in ascending letter order, which the
 * early "not found" returns rely on. Data lives only on nodes where an inserted word ends.
 */
protected GenericTrieNode root = null;

private boolean exists(String word, GenericTrieNode t) {
	if (word.length() == 0) return false;
	char first = word.charAt(0);
	if (t == null) return false;
	if (first < t.getLetter()) return false; //Not Found
	else if (first > t.getLetter()) return exists(word, t.getSibling());
	else if (word.length() == 1) return t.getEnd();
	else return exists(word.substring(1), t.getChild());
}

/**
 * Get the data for this node and all of its children
 */
public List<Map<String, Object>> getTrieData(GenericTrieNode t, String prefix) {
	// prefix is ignored. The result includes the later siblings of t, not only its descendants.
	return getTrieData(t);
}

/**
 * This collects t, its subtree, and all its later siblings with their subtrees.
 */
private List<Map<String, Object>> getTrieData(GenericTrieNode t) {
	List<Map<String, Object>> found = new LinkedList<Map<String, Object>>();
	if (t != null) {
		if (t.getEnd()) found.add(t.getData());
		if (t.getChild() != null) found.addAll(getTrieData(t.getChild()));
		if (t.getSibling() != null) found.addAll(getTrieData(t.getSibling()));
	}
	return found;
}

//Collect the data of all entries starting with s, searching from node t
private List<Map<String, Object>> getDataStartingWith(String s, GenericTrieNode t, String prefix) {
	List<Map<String, Object>> found = new LinkedList<Map<String, Object>>();
	// An empty query returns an empty list, not every entry.
	if (t != null && s.length() != 0) {
		char first = s.charAt(0);
		if (first < t.getLetter()) return found; //Not Found
		else if (first > t.getLetter()) found.addAll(getDataStartingWith(s, t.getSibling(), prefix));
		else if (s.length() == 1) {
			if (t.getEnd()) found.add(t.getData());
			found.addAll(getTrieData(t.getChild()));
		} else found.addAll(getDataStartingWith(s.substring(1), t.getChild(), prefix));
	}
	return found;
}

//Rotates the words of the phrase, collecting each rotation
private List<String> permutePhrase(String phrase) {

	// Example: "a b c" yields "b c a", "c a b" and "a b c". A single word yields itself, and an
	// empty phrase yields nothing.
	String [] words = StringUtils.split(phrase, StringUtil.getWhitespace());
	// The words are joined with single spaces, so each rotation below moves exactly one word.
	phrase = StringUtils.join(words, " ");

	List<String> phrases = new ArrayList<String>(words.length);

	for (int i=0;i<words.length;i++) {
		String first, remainder;

		int loc = phrase.indexOf(" ");
		if (loc == -1) {
			phrases.add(phrase);
		} else if (loc == 0) {
			phrase = phrase.substring(1);
		} else {
			first = phrase.substring(0,loc);
			remainder = phrase.substring(loc+1);
			phrase =  remainder+ " " + first;
			phrases.add(phrase);
		}
	}

	return phrases;
}

private GenericTrieNode insert(String word, GenericTrieNode t, Map<String, Object> data) {
	boolean ends = false;
	if (word.length() == 0) return t;
	if (word.length() == 1) ends = true;
	char first = word.charAt(0);
	if (t == null) {
		GenericTrieNode newNode = new GenericTrieNode(first, ends, data);
		GenericTrieNode child = insert(word.substring(1), null, data);
		newNode.setChild(child);
		return newNode;
	} else if (first < t.getLetter()){
		// A smaller letter becomes a new node in front of t, which keeps sibling order. The caller
		// stores the returned node.
		GenericTrieNode newNode = new GenericTrieNode(first, ends, t, null, data);
		GenericTrieNode child = insert(word.substring(1), null, data);
		newNode.setChild(child);
		return newNode;
	} else if (first > t.getLetter()) {
		GenericTrieNode sibling = insert(word, t.getSibling(), data);
		t.setSibling(sibling);
		return t;
	} else if (ends) { //If ends then simply set the data for this node
		// Reinserting the same word replaces its data.
		t.setEnd(ends, data);
		return t;
	} else { //don't end so insert the substring and set match
		GenericTrieNode child = insert(word.substring(1), t.getChild(), data);
		t.setChild(child);
		return t;
	}
}

/**
 * Get the data of all entries starting with a particular word
 */
private List<Map<String, Object>> getImuid(String word, GenericTrieNode t) {
	return getDataStartingWith(word, t, word);
}

/**
 * Insert a word into the trie.
 * The input phrase will be lower cased and the words will be permuted.
 * @param phrase
 * @param data
 */
public void insert(String phrase, Map<String, Object> data) {
	insert(phrase, data, true);
}

public void insert(String phrase, Map<String, Object> data, boolean permute) {
	if (permute) {
		List<String> phrases = permutePhrase(phrase.toLowerCase());
		for (String p: phrases) {
			root = insert(p, root, data);
		}
	}
	else {
		// Only the permuting path lowercases, so here the phrase is stored as given. Because
		// getDataStartingWith lowercases its query, upper-case entries stored this way are not
		// found by it.
		root = insert(phrase, root, data);
	}
}

/**
 * The phrase will be automatically lower cased
 * @param s
 * @return
 */
public List<Map<String,Object>> getDataStartingWith(String s) {

	s = s.toLowerCase();
	return getDataStartingWith(s, root, s);
}


/**
 * Return true if the text has an entry in the tree.
 * @param word
 * @return
 */
public boolean exists(String word) {
	// This is case-sensitive, unlike getDataStartingWith. An empty word returns false.
	return exists(word, root);
}

/**
 * Return the data of all entries starting with 'phrase'
 * @param phrase The words to lookup.
 * @return the matching data, empty if none.
 */
public List<Map<String,Object>> getImuid(String phrase) {
	// Unlike in getDataStartingWith, the phrase is not lowercased here.
	return getImuid(phrase, root);
}

}

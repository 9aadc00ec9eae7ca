/*
 * One node of a trie stored as first-child/next-sibling links: the node holds one letter, its
 * leftmost child (the next letter of a phrase) and its right sibling (another letter at the same
 * depth, which GenericTrie keeps in ascending order), plus the data map of a phrase ending here.
 * Every constructor takes its id from one static counter shared by all nodes.
 */
package com.selrilin.util;

import java.util.Map;

public class GenericTrieNode {

public static final String originalPhrase = "originalPhrase";

private char letter;
private boolean end = false; //Indicates whether an inserted phrase ends at this node
private GenericTrieNode lmchild = null;
private GenericTrieNode rsibling = null;
private String id;

private Map<String,Object> data;

//THIS MUST INITIALIZE PRIOR TO THE CONSTRUCTOR SO IT CAN BE USED IN THE ASSIGNMENTS
private static int counter = 1;

private int concept_id = -1; //Never assigned; stays -1

public GenericTrieNode(char letter) {
	this.letter = letter;
	id = "n"+counter;
	counter++;
	if (System.getProperty("DEBUG") != null) {
		System.out.println("Node Created: "+letter+" id: "+id);
	}
}
	
/**
 * Data is kept only when end is true. For example, inserting "ab" gives 'a' null data and 'b' the
 * map.
 */
public GenericTrieNode(char letter, boolean end, Map<String, Object> data) {
	this.letter = letter;
	this.end = end;
	if (this.end) this.data = data;
	id = "n"+counter;
	counter++;
}

public GenericTrieNode(char letter, boolean end, GenericTrieNode sibling, GenericTrieNode child, Map<String, Object> data) {
	this.letter = letter;
	this.end = end;
	if (this.end) this.data = data;
	lmchild = child;
	rsibling = sibling;
	id = "n"+counter;
	counter++;
}

public void setLetter(char letter) {
	this.letter = letter;
}	

public char getLetter() {
	return letter;
}
	
public GenericTrieNode setChild(GenericTrieNode child) {
	lmchild = child;
	return this;
}
	
public GenericTrieNode getChild() {
	return lmchild;
}

public GenericTrieNode setSibling(GenericTrieNode sibling) {
	rsibling = sibling;
	return this;
}

public GenericTrieNode getSibling() {
	return rsibling;
}

public String getId() {return id;}
	
/**
 * Unlike the constructors, this stores data even when end is false. GenericTrie calls it to
 * replace a repeated phrase's data.
 */
public void setEnd(boolean end, Map<String, Object> data) {
	this.end = end;
	this.data = data;
}
	
public boolean getEnd() {
	return end;
}

public Map<String, Object> getData() {
	return data;
}

public String getOriginalPhrase() {
    return originalPhrase;
}

public int getImuid() {
    return concept_id;
}

}

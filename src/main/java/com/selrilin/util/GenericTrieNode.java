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

/**
 * This constructor leaves end false and data null.
 */
public GenericTrieNode(char l) {
	letter = l;
	// Ids come from a static counter shared by all nodes in the process: "n1", "n2", and so on.
	id = "n"+counter;
	counter++;
	if (System.getProperty("DEBUG") != null) {
		System.out.println("Node Created: "+l+" id: "+id);
	}
}
	
public GenericTrieNode(char l, boolean b, Map<String, Object> data) {
	letter = l;
	end = b;
	// data is kept only for end nodes, whereas setEnd stores it regardless of the flag.
	if (end) this.data = data;
	id = "n"+counter;
	counter++;
}

public GenericTrieNode(char l, boolean b, GenericTrieNode s, GenericTrieNode c, Map<String, Object> data) {
	letter = l;
	end = b;
	if (end) this.data = data;
	lmchild = c;
	rsibling = s;
	id = "n"+counter;
	counter++;
}

public void setLetter(char l) {
	letter = l;
}	

public char getLetter() {
	return letter;
}
	
public GenericTrieNode setChild(GenericTrieNode c) {
	lmchild = c;
	return this;
}
	
public GenericTrieNode getChild() {
	return lmchild;
}

public GenericTrieNode setSibling(GenericTrieNode s) {
	rsibling = s;
	return this;
}

public GenericTrieNode getSibling() {
	return rsibling;
}

public String getId() {return id;}
	
public void setEnd(boolean b, Map<String, Object> data) {
	end = b;
	this.data = data;
}
	
public boolean getEnd() {
	return end;
}

public Map<String, Object> getData() {
	return data;
}

public String getOriginalPhrase() {
    // This returns the constant key name "originalPhrase", which is the same for every node.
    return originalPhrase;
}

public int getImuid() {
    return concept_id;
}

}

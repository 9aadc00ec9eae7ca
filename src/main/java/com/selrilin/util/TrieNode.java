package com.selrilin.util;

/**
 * This class represents a node in a trie.
 * 
 */
public class TrieNode {

   /** the letter this node represents. */
   private char letter;

   /** a boolean to indicate the end of a word. */
   private boolean end = false;

   /** An integer value that represents the end of a phrase. */
   private int concept_id = -1;

   /** the originalPhrase associated with this end node. */
   private String originalPhrase = null;

   /** a child node. */
   private TrieNode lmchild = null;

   /** a sibling node. */
   private TrieNode rsibling = null;

   /** the id for the node. */
   private String id;

   /**
    * used to create unique ids for the node.
    */
   private static int counter = 1;

   /**
    * Every constructor takes the next id from a counter shared by all nodes in the JVM, giving
    * "n1", "n2" and so on. A DEBUG system property with any value prints each creation.
    */
   public TrieNode(char letter) {
      this.letter = letter;
      id = "n" + counter;
      counter++;
      if (System.getProperty("DEBUG") != null) {
         System.out.println("Node Created: " + letter + " id: " + id);
      }
   }

   /**
    * Phrase and imuid are kept only when b is true. Otherwise imuid stays -1 and the phrase stays
    * null.
    */
   public TrieNode(char letter, boolean end, String phrase, int imuid) {
      this.letter = letter;
      this.end = end;
      if (this.end) {
         originalPhrase = phrase;
         concept_id = imuid;
      }
      id = "n" + counter;
      counter++;
      if (System.getProperty("DEBUG") != null) {
         System.out.println("Node Created: " + letter + " id: " + id);
      }
   }

   public TrieNode(char letter, boolean end, TrieNode sibling, TrieNode child, String phrase,
         int imuid) {
      this.letter = letter;
      this.end = end;
      if (this.end) {
         originalPhrase = phrase;
         concept_id = imuid;
      }
      lmchild = child;
      rsibling = sibling;
      id = "n" + counter;
      counter++;
      if (System.getProperty("DEBUG") != null) {
         System.out.println("Node Created: " + letter + " id: " + id);
      }
   }

   public void setLetter(char letter) {
      this.letter = letter;
   }

   public char getLetter() {
      return letter;
   }

   public TrieNode setChild(TrieNode child) {
      lmchild = child;
      return this;
   }

   public TrieNode getChild() {
      return lmchild;
   }

   public TrieNode setSibling(TrieNode sibling) {
      rsibling = sibling;
      return this;
   }

   public TrieNode getSibling() {
      return rsibling;
   }

   public String getId() {
      return id;
   }

   /**
    * Overwrites phrase and imuid even when b is false.
    */
   public void setEnd(boolean end, String phrase, int imuid) {
      this.end = end;
      originalPhrase = phrase;
      concept_id = imuid;
   }

   public boolean getEnd() {
      return end;
   }

   public String getOriginalPhrase() {
      return originalPhrase;
   }

   public int getImuid() {
      return concept_id;
   }
}

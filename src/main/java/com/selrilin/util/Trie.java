package com.selrilin.util;

import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Creates a Trie which is a character by character tree structure.
 * <p>
 * For example:
 * </p>
 * <p>
 * <code>
 * Trie tree = new Trie();<br>
 * tree.insert("Hello", 1);<br>
 * tree.insert("Want to do lunch?", 2);<br>
 * tree.insert("fever", 3);<br>
 * tree.insert("fever and chills", 4);<br>
 * tree.insert("Fever", 5);<br>
 * tree.insert("Chills With Fever", 6);<br>
 * System.out.println("Looking for: fever");<br>
 * Vector v = tree.getWordsStartingWith("fever");<br>
 * for (int i = 0; i < v.size(); i++)<br>
 * &nbsp;&nbsp;System.out.println("found: " + v.get(i));<br>
 * </code>
 * </p>
 * 
 */
public class Trie {

   /**
    * Need log instance.
    */
   private static final Logger LOGGER = Logger.getLogger(Trie.class);

   /**
    * Root node of the tree.
    */
   protected TrieNode root = null;

   /**
    * Whether or not to perform title case on the searchable strings and
    * search term.
    */
   protected boolean titleCase = true;

   /**
    * When false, normalize keeps the original case and only collapses whitespace. Search keys are
    * lowercased in either case.
    */
   public void setTitleCase(boolean b) {
      titleCase = b;
   }

   public boolean getTitleCase() {
      return titleCase;
   }

   /**
    * Adjusts the whitespace in the phrase to be one space character between
    * words. Converts the string to lowercase and capitalizes the first
    * letter of all words in the phrase depending on titleCase.
    * 
    * @param phrase
    *           the phrase to be adjusted
    * @return the adjusted phrase
    */
   protected String normalize(String phrase) {
      // Lowercasing first leaves only each word's first letter in upper case, e.g. "FEVER and
      // CHILLS" becomes "Fever And Chills".
      if (titleCase) {
         phrase = phrase.toLowerCase();
      }
      Vector<String> words = new Vector<String>();
      StringBuilder sb = new StringBuilder();
      // Splits on any character from StringUtil.getWhitespace(), so runs of those characters come
      // out as a single space.
      String[] tokens = StringUtils.split(phrase, StringUtil.getWhitespace());
      for (int i = 0; i < tokens.length; i++) {
         // Keeps empty tokens out so that word[0] below always exists.
         if (!(tokens[i].length() == 0)) {
            words.addElement(tokens[i]);
         }
      }
      for (int i = 0; i < words.size(); i++) {
         char[] word = words.get(i).toCharArray();
         if (titleCase) {
            word[0] = Character.toUpperCase(word[0]);
         }
         sb.append(word);
         // A space goes only between words, so the result has no leading or trailing space. An
         // empty or blank phrase gives "".
         if (i < words.size() - 1) {
            sb.append(" ");
         }
      }
      return sb.toString();
   }

   /**
    * Insert a String into the trie.
    * 
    * @param word
    *           the word to insert
    * @param t
    *           the starting node
    * @param originalPhrase
    *           the phrase to store as the end of the trie.
    * @param imuid
    *           an integer value to store as the id at the end of the trie.
    * @return the new TrieNode
    */
   private TrieNode insert(String word, TrieNode t, String originalPhrase,
         int imuid) {
      // Returns the head of the sibling list at this level, which can be a new node, so callers
      // must store the result back. Siblings stay sorted by ascending letter, and the node for the
      // last character of word is marked as an end.
      boolean ends = false;
      // An empty word leaves the tree unchanged.
      if (word.length() == 0) {
         return t;
      }
      if (word.length() == 1) {
         ends = true;
      }
      char first = word.charAt(0);
      if (t == null) {
         // Drops into this point when it creates the first string
         TrieNode newNode = new TrieNode(first, ends, originalPhrase, imuid);
         TrieNode child = insert(word.substring(1), null, originalPhrase,
               imuid);
         newNode.setChild(child);
         return newNode;
      } else if (first < t.getLetter()) {
         // This drops in when it starts a new tree branch
         TrieNode newNode = new TrieNode(first, ends, t, null, originalPhrase,
               imuid);
         // The new node sits before t, with t as its sibling, so the list stays sorted. It is
         // returned as the new head.
         TrieNode child = insert(word.substring(1), null, originalPhrase,
               imuid);
         newNode.setChild(child);
         return newNode;
      } else if (first > t.getLetter()) {
         // Traverse Siblings until reach last sibling
         TrieNode sibling = insert(word, t.getSibling(), originalPhrase, imuid);
         // The sibling is re-linked because the recursive call may have put a new node in front of
         // it.
         t.setSibling(sibling);
         return t;
      } else {
         // Traverses down the child for each word
         if (ends) {
            // Inserting an existing key again overwrites the stored phrase and imuid, so only the
            // last insert is kept.
            t.setEnd(ends, originalPhrase, imuid);
         } else {
            TrieNode child = insert(word.substring(1), t.getChild(),
                  originalPhrase, imuid);
            t.setChild(child);
         }
         return t;
      }
   }

   /**
    * This will search the trie for the given word and return the imuid.
    * 
    * @param word
    *           the word to search for
    * @param t
    *           The starting node
    * @return the imuid if it exists or -1 if it doesn't exist
    */
   private int getImuid(String word, TrieNode t) {
      // Matching is exact and case-sensitive, and keys are stored lowercased, so callers must pass
      // lowercase text. A prefix of a key that is not itself a key gives -1.
      if (word.length() == 0) {
         return -1;
      }
      char first = word.charAt(0);
      if (t == null) {
         return -1;
      } else if (first < t.getLetter()) {
         // Siblings are sorted, so a letter smaller than the current one cannot appear further
         // along the list.
         return -1;
      } else if (first > t.getLetter()) {
         return getImuid(word, t.getSibling());
      } else { // match
         if (word.length() == 1) {
            if (t.getEnd()) {
               return t.getImuid();
            } else {
               return -1;
            }
         } else {
            return getImuid(word.substring(1), t.getChild());
         }
      }
   }

   /**
    * Checks to see if the given word is defined in the trie
    * 
    * @param word
    *           the word to search for in the tree
    * @param t
    *           the node to start at
    * @return boolean true if the word was found, false if it was not found
    */
   private boolean exists(String word, TrieNode t) {
      // Same walk as getImuid. It is true only when the last character lands on an end node, so a
      // bare prefix of a stored key gives false.
      if (word.length() == 0) {
         return false;
      }
      char first = word.charAt(0);
      if (t == null) {
         return false;
      } else if (first < t.getLetter()) {
         return false;
      } else if (first > t.getLetter()) {
         return exists(word, t.getSibling());
      } else { // match
         if (word.length() == 1) {
            return t.getEnd();
         } else {
            return exists(word.substring(1), t.getChild());
         }
      }
   }

   /**
    * Checks to see if the given word is defined in the trie
    * 
    * @param word
    *           the word to search for in the tree
    * @param t
    *           the node to start at
    * @return boolean true if the word was found, false if it was not found
    */
   private boolean existsVerbose(String word, TrieNode t) {
      if (word.length() == 0) {
         return false;
      }
      char first = word.charAt(0);
      if (t == null) {
         return false;
      } else if (first < t.getLetter()) {
         return false;
      } else if (first > t.getLetter()) {
         return existsVerbose(word, t.getSibling());
      } else { // match
         // Prints the id of each matched node on one line. existsVerbose(String) ends that line.
         System.out.print(t.getId() + " ");
         if (word.length() == 1) {
            return t.getEnd();
         } else {
            return existsVerbose(word.substring(1), t.getChild());
         }
      }
   }

   /**
    * Gets all phrases defined by the given node and prefix.
    * 
    * @param t
    *           the node to start at
    * @param prefix
    *           the String of text that matches the phrase up to this node
    * @return a Vector of all Strings that fall under the given node; can be
    *         an empty vector if nothing was found, descriptions will be
    *         trimmed
    */
   private Vector<String> getTrie(TrieNode t, String prefix) {
      // Collects the stored phrases of t, of everything below it and of every later sibling.
      // Entries are original phrases, not path letters. A phrase can appear once for each of its
      // rotations that lies under t.
      Vector<String> v = new Vector<String>();
      if (t != null) {
         String word = prefix + t.getLetter();
         if (t.getEnd()) {
            v.add(t.getOriginalPhrase());
            if (LOGGER.isDebugEnabled()) {
               LOGGER.debug("==> returning [" + t.getOriginalPhrase() + "]");
            }
         }
         if (t.getChild() != null) {
            // add all children nodes to v
            v.addAll(getTrie(t.getChild(), word));
         }
         // A sibling replaces t's letter at the same depth, so it gets the unextended prefix.
         if (t.getSibling() != null) {
            // add all sibling nodes to v
            v.addAll(getTrie(t.getSibling(), prefix));
         }
      }
      return v;
   }

   /**
    * Gets all phrases in the Trie that start with the given string
    * 
    * @param s
    *           the string to search for
    * @param t
    *           the node to begin at (usually the root node)
    * @param prefix
    *           the working string of the phrase traversed
    * @return a vector of all description starting with the given string;
    *         empty vector if nothing found, descriptions will be trimmed
    */
   private Vector<String> getWordsStartingWith(String s, TrieNode t, String prefix) {
      // Consumes one character of s per matched level. When s runs out, t is the list of nodes
      // that follow the prefix, and all of them are collected.
      Vector<String> v = new Vector<String>();
      if (t == null) {
         return v;
      }
      if (s.length() == 0) {
         v.addAll(getTrie(t, prefix));
      } else {
         char first = s.charAt(0);
         if (first < t.getLetter()) {
            return v;
         } else if (first > t.getLetter()) {
            v.addAll(getWordsStartingWith(s, t.getSibling(), prefix));
         } else { // match
            // A phrase that equals the search ends on this node.
            if (s.length() == 1 && t.getEnd()) {
               v.add(t.getOriginalPhrase());
            }
            v.addAll(getWordsStartingWith(s.substring(1), t.getChild(), prefix));
         }
      }
      return v;
   }

   /**
    * Given a string on the form "first second third", returns an array of
    * strings with all of the cyclic permutations, e.g. for the above ["first
    * second third", "second third first", "third first second"]
    * 
    * @param phrase
    *           a phrase with arbitrary number of words
    * @return an array of permuted phrases
    */
   private String[] permutePhrase(String phrase) {
      // TODO: This doesn't take into account the use case "hiv aids", where
      // forward and reverse could be useful
      String[] words = StringUtils.split(phrase, StringUtil.getWhitespace());
      // The words are joined with single spaces, so each rotation below moves exactly one word.
      phrase = StringUtils.join(words, " ");
      Vector<String> phrases = new Vector<String>();

      // Runs once per token and moves the first word to the end each time. "a b c" gives "b c a",
      // "c a b", then "a b c", so the original order comes last. A single word is added once. An
      // empty or blank phrase gives an empty array.
      for (int i = 0; i < words.length; i++) {
         // Rotation splits on the single spaces between the words.
         int loc = phrase.indexOf(" ");
         if (loc == -1) {
            phrases.add(phrase);
         } else if (loc == 0) {
            // should not happen
            phrase = phrase.substring(1);
         } else {
            String first = phrase.substring(0, loc);
            String remainder = phrase.substring(loc + 1);
            phrase = remainder + " " + first;
            phrases.add(phrase);
         }
      }

      String[] results = new String[phrases.size()];
      if (results.length > 0) {
         phrases.toArray(results);
      }
      return results;
   }

   /**
    * Inserts the phrase into the trie. The phrase must not be an empty
    * string. Permutes the phrase and inserts all cyclic permutations into
    * the Trie.
    * 
    * @param phrase
    *           the string to be entered
    * @param imuid
    *           an integer identifier to associate with the phrase
    */
   public void insert(String phrase, int imuid) {
      // TODO: What if the phrase is empty?
      String[] s = permutePhrase(phrase.toLowerCase());
      // Each rotation is its own key sharing the normalized phrase and imuid, so a search on any
      // word finds the phrase. For example, "fever" finds "Chills With Fever". An empty or blank
      // phrase adds nothing.
      for (int i = 0; i < s.length; i++) {
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("inserting [" + s[i] + "] into Trie");
         }
         // root is reassigned because insert may put a new node ahead of the current root.
         root = insert(s[i], root, normalize(phrase), imuid);
      }
   }

   /**
    * Gets all description fields in the Trie that start with the given String.
    * Searches for the string as lowercase.
    * 
    * @param s
    *           the String to search for
    * @return a Vector of all description that have s as a prefix, may return
    *         an empty Vector, descriptions will be trimmed
    */
   public Vector<String> getWordsStartingWith(String s) {
      // Keys are stored lowercase, so the query is lowercased to match.
      s = s.toLowerCase();
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("Looking for [" + s + "]");
      }
      return getWordsStartingWith(s, root, s);
   }

   /**
    * Determines whether a given word is defined in the tree. This might be
    * used for parsing searched items to see if there is an MU associated
    * with the term.
    * 
    * @param word
    *           the word to search for
    * @return true if the word was found, false otherwise
    */
   public boolean exists(String word) {
      // This method does not lowercase, unlike getWordsStartingWith. Pass lowercase text to match
      // stored keys.
      return exists(word, root);
   }

   /**
    * Returns the integer id associated with a given word or -1 if no ID
    * exits.
    * 
    * @param phrase
    *           the word to search for
    * @return the integer ID or -1 if non exist
    */
   public int getImuid(String phrase) {
      // Also case-sensitive: "Hello" gives -1, while "hello" returns the stored id.
      return getImuid(phrase, root);
   }

   /**
    * Determines whether or not the word has been defined and prints out the
    * node id as it is traversed. This defaults to case sensitive.
    * 
    * @param word
    *           the word to be searched for
    * @return true if the word was found, false otherwise
    */
   public boolean existsVerbose(String word) {
      boolean retval = existsVerbose(word, root);
      System.out.println();
      return retval;
   }

   /**
    * A simple main method that loads data into the trie and does various
    * operations.
    * 
    * @param args
    *           none
    */
   public static void main(String[] args) {
      Trie tree = new Trie();
      tree.insert("Hello", 12345);
      tree.insert("Want to do lunch?", 54321);
      tree.insert("warts", 1111);
      tree.insert("are you on the warpath?", 45454544);
      tree.insert("WAR IS HELL", 20);
      // Both casings lowercase to the same key, so this insert replaces the phrase stored by the
      // previous one.
      tree.insert("war is hell", 20);
      tree.insert("Hell is war", 20);
      tree.insert("fever", 1);
      tree.insert("fever and chills", 2);
      tree.insert("fever blister", 3);
      tree.insert("Fever", 4);
      tree.insert("Chills With Fever", 5);
      System.out.println("Looking for: wa");
      Vector<String> v = tree.getWordsStartingWith("wa");
      for (String word : v) {
         System.out.println("found: " + word);
      }
      System.out.println("Looking for: fever");
      Vector<String> w = tree.getWordsStartingWith("fever");
      for (String word : w) {
         System.out.println("found: " + word);
      }
      System.out.println("imuid of hello: " + tree.getImuid("hello"));
      System.out.println("imuid of war is hell: " + tree.getImuid("war is hell"));
      System.out.println("imuid of bogus (should be -1): " + tree.getImuid("bogus"));
   }
}

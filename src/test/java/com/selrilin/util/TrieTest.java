/*
 * Checks that the Trie turns tabs and newlines inside a phrase into single spaces before
 * title-casing, so the stored form, word-prefix lookups and the id lookup all use the normalized
 * text.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TrieTest {

  @Test
  public void phrasesWithTabsAndNewlinesAreNormalized() {
    Trie trie = new Trie();
    trie.insert("fever\tand\nchills", 2);
    assertEquals(Arrays.asList("Fever And Chills"), trie.getWordsStartingWith("FEV"));
    assertEquals(Arrays.asList("Fever And Chills"), trie.getWordsStartingWith("chills"));
    assertEquals(2, trie.getImuid("fever and chills"));
  }
}

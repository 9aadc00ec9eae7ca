/*
 * Exercises the package's text lookup and packing structures through their public methods: the
 * title-casing word-prefix Trie and its main, GenericTrie with a data map per phrase,
 * StemmingHashMap keyed through a Porter-stemming Lucene analyzer, SentenceBigramIterator, and
 * VarBitSet. Each test builds its own structure and checks returned values against literals. Two
 * small helpers, sorted and data, make result lists independent of order and build one-entry maps
 * to compare with.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseTokenizer;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class TextStructuresTest {

  @Test
  public void trieFindsPhrasesByAnyWord() {
    // A default Trie title-cases what it stores, so lookups return 'Fever And Chills' for the
    // inserted 'fever and chills'.
    Trie trie = new Trie();
    trie.insert("fever and chills", 2);
    trie.insert("Chills With Fever", 5);
    trie.insert("fever", 1);
    trie.insert("fevers", 6);
    // 'fevex' shares only the prefix 'feve', so it is not returned for 'Fever' below.
    trie.insert("fevex", 7);
    List<String> found = new ArrayList<String>(trie.getWordsStartingWith("Fever"));
    // The Trie fixes no result order, so the list is sorted: 'Fever' comes before 'Fever And
    // Chills' because it ends sooner, and that comes before 'Fevers' because a space sorts before
    // 's'.
    Collections.sort(found);
    assertEquals(Arrays.asList("Chills With Fever", "Fever", "Fever And Chills", "Fevers"), found);
    // A prefix matches any word of a phrase, not just the first: 'chil' finds both phrases through
    // 'chills'.
    assertEquals(Arrays.asList("Chills With Fever", "Fever And Chills"), sorted(trie.getWordsStartingWith("chil")));
    assertTrue(trie.getWordsStartingWith("x").isEmpty());
    // exists is expected to match only the exact inserted lowercase spelling; a bare prefix and
    // the title-cased form both fail.
    assertTrue(trie.exists("fever"));
    assertFalse(trie.exists("feve"));
    assertFalse(trie.exists("Fever"));
    assertEquals(6, trie.getImuid("fevers"));
    // An unknown phrase yields -1 instead of an id.
    assertEquals(-1, trie.getImuid("bogus"));
    assertTrue(trie.existsVerbose("fevex"));

    Trie plain = new Trie();
    // With title-casing off, phrases come back exactly as inserted, as 'HIV aids' does below.
    plain.setTitleCase(false);
    plain.insert("a", 1);
    plain.insert("b", 2);
    plain.insert("HIV aids", 3);
    assertEquals(Arrays.asList("b"), plain.getWordsStartingWith("b"));
    assertTrue(plain.getWordsStartingWith("c").isEmpty());
    assertEquals(Arrays.asList("HIV aids"), plain.getWordsStartingWith("aid"));
  }

  /**
   * Copies before sorting so the list the Trie returned is left unchanged.
   */
  private static List<String> sorted(List<String> list) {
    List<String> copy = new ArrayList<String>(list);
    Collections.sort(copy);
    return copy;
  }

  @Test
  public void trieMainPrintsLookups() throws Exception {
    // Captures everything Trie.main prints; the checks match whole lines, newline included.
    String printed = Stdout.capture(() -> Trie.main(new String[0]));
    assertTrue(printed.contains("found: Chills With Fever\n"));
    assertTrue(printed.contains("imuid of hello: 12345\n"));
    assertTrue(printed.contains("imuid of bogus (should be -1): -1\n"));
  }

  @Test
  public void genericTrieStoresDataPerPhrase() {
    // Each phrase carries a data map, and lookups return those maps rather than the phrase text.
    GenericTrie trie = new GenericTrie();
    trie.insert("Heart Attack", data("id", 1));
    trie.insert("heartburn", data("id", 2), false);
    trie.insert("Hearing", data("id", 3), false);
    // Matching ignores case: 'HEART' finds 'Heart Attack' and 'heartburn', but not 'Hearing'.
    assertEquals(2, trie.getDataStartingWith("HEART").size());
    assertEquals(Arrays.asList(data("id", 1)), trie.getDataStartingWith("attack"));
    // An empty prefix matches nothing rather than everything.
    assertTrue(trie.getDataStartingWith("").isEmpty());
    // The test expects 'Hearing', inserted with false, not to be found by a prefix search on its
    // full word, while exists and getImuid still see it.
    assertTrue(trie.getDataStartingWith("hearing").isEmpty());
    assertTrue(trie.exists("heartburn"));
    assertTrue(trie.exists("Hearing"));
    assertFalse(trie.exists("heart"));
    assertEquals(Arrays.asList(data("id", 3)), trie.getImuid("Hear"));
    // Leading and doubled spaces are dropped, so the phrase is found by 'chest pain' and by its
    // words in reverse order.
    trie.insert(" chest  pain", data("id", 4));
    assertEquals(Arrays.asList(data("id", 4)), trie.getDataStartingWith("chest pain"));
    assertEquals(Arrays.asList(data("id", 4)), trie.getDataStartingWith("pain chest"));
  }

  private static Map<String, Object> data(String key, Object value) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put(key, value);
    return map;
  }

  @Test
  public void stemmingMapStemsItsKeys() {
    // The analyzer lowercases and Porter-stems each token, so keys reduce to stems such as 'run
    // dog'.
    Analyzer porter = new Analyzer() {
      public TokenStream tokenStream(String field, Reader reader) {
        return new PorterStemFilter(new LowerCaseTokenizer(Version.LUCENE_36, reader));
      }
    };
    StemmingHashMap map = new StemmingHashMap(porter);
    map.put("Running Dogs", "a");
    // Stored and looked-up keys both pass through the analyzer: 'Running Dogs' and 'run dog' both
    // become 'run dog'.
    assertEquals("a", map.get("run dog"));
    assertTrue(map.containsKey("runs DOG"));
    // A non-String key is not found, and get returns null rather than throwing.
    assertFalse(map.containsKey(42));
    assertNull(map.get(42));
    Map<String, String> more = new HashMap<String, String>();
    more.put("connections", "b");
    // putAll stems its keys too: 'connections' and 'connected' share the stem 'connect'.
    map.putAll(more);
    assertEquals("b", map.get("connected"));
    // The replace yields 'running dogs', which stems to the key of 'a'; removing it leaves only
    // the 'connect' entry.
    assertEquals("a", map.remove("runner dogs".replace("runner", "running")));
    assertEquals(1, map.size());
  }

  @Test
  public void sentenceBigrams() {
    // Each item is a sentence joined with the one after it, trailing space kept; the last sentence
    // comes alone.
    SentenceBigramIterator it = new SentenceBigramIterator("One. Two! Three?");
    List<String> out = new ArrayList<String>();
    while (it.hasNext()) {
      out.add(it.next());
    }
    assertEquals(Arrays.asList("One. Two! ", "Two! Three?", "Three?"), out);
    SentenceBigramIterator empty = new SentenceBigramIterator("");
    // next is called before hasNext on empty text and returns null instead of throwing.
    assertNull(empty.next());
    assertFalse(empty.hasNext());
  }

  @Test
  public void varBitSetPacksSmallValues() {
    // Holds 4 slots; the test shows values 0 to 4 accepted and 5 rejected.
    VarBitSet bits = new VarBitSet((short) 5, 4);
    bits.setValue(0, (short) 4);
    bits.setValue(1, (short) 3);
    bits.setValue(3, (short) 1);
    // Slot 2 was never set and reads 0.
    assertEquals(Arrays.asList(4, 3, 0, 1), Arrays.asList((int) bits.getValue(0), (int) bits.getValue(1), (int) bits.getValue(2), (int) bits.getValue(3)));
    assertEquals(4, bits.size());
    // Rewriting slot 0 must leave its neighbour, slot 1, untouched.
    bits.setValue(0, (short) 2);
    assertEquals(2, bits.getValue(0));
    assertEquals(3, bits.getValue(1));
    bits.clear();
    assertEquals(0, bits.getValue(1));
    try {
      bits.setValue(0, (short) 5);
      // Reached only if no exception was thrown, which fails the test.
      assertTrue(false);
    } catch (IllegalArgumentException expected) {
    }
    try {
      bits.getValue(4);
      assertTrue(false);
    } catch (ArrayIndexOutOfBoundsException expected) {
    }
  }
}

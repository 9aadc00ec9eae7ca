/*
 * Checks the functional helpers in ListUtils (filter, map, reductions and folds, partitions,
 * flatten, zip and unzip, flatMap, merge), the set helpers and grammaticallyJoin in
 * CollectionUtil, and the equality, copying and serialization of the tuple, pair, triplet and quad
 * types. CONCAT wraps each pair in parentheses so the assertions reveal grouping order.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;
import org.junit.Test;

public class CollectionsTest {

  /**
   * Combines exactly two elements into "(xy)", making the nesting of a reduce or fold visible in
   * its result.
   */
  private static final Transformer<List<String>, String> CONCAT = new Transformer<List<String>, String>() {
    public String transform(List<String> pair) {
      return "(" + pair.get(0) + pair.get(1) + ")";
    }
  };

  @Test
  public void listUtilsTransformAndReduce() {
    List<Integer> nums = Arrays.asList(1, 2, 3, 4, 5);
    // filter keeps matching elements in their original order.
    assertEquals(Arrays.asList(2, 4), ListUtils.filter(nums, n -> n % 2 == 0));
    assertEquals(Arrays.asList("1", "4", "9", "16", "25"), ListUtils.map(nums, n -> String.valueOf(n * n)));
    // Mapping a null list gives null, not an empty list.
    assertNull(ListUtils.map(null, n -> n));
    List<String> abc = Arrays.asList("a", "b", "c");
    // Left reduction groups from the start, "((ab)c)"; right reduction groups from the end,
    // "(a(bc))".
    assertEquals("((ab)c)", ListUtils.reduceLeft(abc, CONCAT));
    assertEquals("(a(bc))", ListUtils.reduceRight(abc, CONCAT));
    // Reducing an empty list gives null.
    assertNull(ListUtils.reduceLeft(new ArrayList<String>(), CONCAT));
    // The fold seed goes before the first element on the left and after the last on the right.
    assertEquals("(((_a)b)c)", ListUtils.foldLeft(abc, "_", CONCAT));
    assertEquals("(a(b(c_)))", ListUtils.foldRight(abc, "_", CONCAT));
  }

  @Test
  public void listUtilsRestructure() {
    List<Integer> nums = Arrays.asList(5, 1, 4, 2, 3);
    // A Predicate splits into a true list then a false list, order kept: 5, 1, 3 are odd and 4, 2
    // are even.
    assertEquals(Arrays.asList(Arrays.asList(5, 1, 3), Arrays.asList(4, 2)), ListUtils.partition(nums, (Predicate<Integer>) n -> n % 2 == 1));
    // A Transformer puts each element in the list at its key's index: n % 3 sends 3 to 0, 1 and 4
    // to 1, 5 and 2 to 2. The casts pick the overload.
    assertEquals(Arrays.asList(Arrays.asList(3), Arrays.asList(1, 4), Arrays.asList(5, 2)),
        ListUtils.partition(nums, (Transformer<Integer, Integer>) n -> n % 3));
    // Null elements, null sublists and empty sublists all drop out.
    assertEquals(Arrays.asList(1, 2, 3), ListUtils.flatten(Arrays.asList(Arrays.asList(1, null), null, new ArrayList<Integer>(), Arrays.asList(2, 3))));
    // zip stops at the shorter list, so "c" is dropped; unzip turns the pairs back into two lists.
    List<List<String>> zipped = ListUtils.zip(Arrays.asList("a", "b", "c"), Arrays.asList("x", "y"));
    assertEquals(Arrays.asList(Arrays.asList("a", "x"), Arrays.asList("b", "y")), zipped);
    assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("x", "y")), ListUtils.unzip(zipped));
    // A null result from the function counts as empty, so 2 contributes nothing and 3 contributes
    // three 3s.
    assertEquals(Arrays.asList(1, 3, 3, 3), ListUtils.flatMap(Arrays.asList(1, 2, 3), n -> n == 2 ? null : new ArrayList<Integer>(java.util.Collections.nCopies(n, n))));
    List<List<String>> lists = Arrays.asList(Arrays.asList("a1", "a2", "a3"), Arrays.asList("b1"));
    assertEquals(Arrays.asList("a1", "b1", "a2", "a3"), ListUtils.merge(lists, i -> (i + 1) % 2));
    try {
      // A selector that returns index 5 for two input lists must be rejected with
      // IllegalArgumentException.
      ListUtils.merge(lists, i -> i + 1 == 1 ? 1 : 5);
      assertTrue(false);
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void collectionUtilSets() {
    assertEquals(Arrays.asList("a", "b"), CollectionUtil.asList("a", "b"));
    // Duplicate 2 is dropped, leaving three elements.
    assertEquals(3, CollectionUtil.asSet(1, 2, 2, 3).size());
    assertTrue(CollectionUtil.isSubsetOf(CollectionUtil.asSet(1, 2), CollectionUtil.asSet(1, 2, 3)));
    assertFalse(CollectionUtil.isSubsetOf(CollectionUtil.asSet(1, 4), CollectionUtil.asSet(1, 2, 3)));
    // Elements only in the second set, like 9, don't affect the difference.
    assertEquals(CollectionUtil.asSet(3), CollectionUtil.minus(CollectionUtil.asSet(1, 2, 3), CollectionUtil.asSet(1, 2, 9)));
    assertEquals(CollectionUtil.asSet(2), CollectionUtil.intersection(CollectionUtil.asSet(1, 2), CollectionUtil.asSet(2, 3)));
    assertTrue(CollectionUtil.containsCommon(CollectionUtil.asSet(1, 2), CollectionUtil.asSet(2, 3)));
    assertFalse(CollectionUtil.containsCommon(CollectionUtil.asSet(1), CollectionUtil.asSet(2)));
    // Blank items are dropped, three items get commas with the conjunction before the last, two
    // items get no comma, and only blank items give an empty string with no prefix.
    assertEquals("By A, B, or C", CollectionUtil.grammaticallyJoin("By ", Arrays.asList("A", " ", "B", "C").iterator(), "or").toString());
    assertEquals("A and B", CollectionUtil.grammaticallyJoin("", Arrays.asList("A", null, "B").iterator(), "and").toString());
    assertEquals("", CollectionUtil.grammaticallyJoin("By ", Arrays.asList(" ").iterator(), "or").toString());
  }

  @Test
  public void tuplesAndQuads() {
    SerializableTuple<String> tuple = new SerializableTuple<String>(new String[] {"a", "b"});
    // Serializing and deserializing must give an equal tuple, and equal elements must give equal
    // hash codes.
    assertEquals(tuple, IOUtil.deserialize(IOUtil.serialize(tuple)));
    assertEquals(tuple.hashCode(), new SerializableTuple<String>(new String[] {"a", "b"}).hashCode());
    assertNotEquals(tuple, new SerializableTuple<String>(new String[] {"a", "c"}));
    // An index past the end gives null rather than an exception.
    assertNull(tuple.getElement(2));

    SerializableQuad<String, Integer, String, Long> quad = new SerializableQuad<String, Integer, String, Long>("a", 1, null, 4L);
    assertEquals(quad, IOUtil.deserialize(IOUtil.serialize(quad)));
    // The copy constructor gives an equal quad, and a null element is allowed in equality.
    assertEquals(quad, new SerializableQuad<String, Integer, String, Long>(quad));
    assertNotEquals(quad, new SerializableQuad<String, Integer, String, Long>("a", 1, null, 5L));

    String[] items = {"x", "y"};
    // The tuple writes through to the caller's array: setElement(1) changes items[1], while the
    // out-of-range write and read are ignored or give null.
    NonSerializableTuple<String> shared = new NonSerializableTuple<String>(items);
    shared.setElement(1, "z");
    shared.setElement(5, "ignored");
    assertEquals("z", items[1]);
    assertNull(shared.getElement(-1));
    NonSerializableQuad<String, String, String, Integer> nq = new NonSerializableQuad<String, String, String, Integer>(quad.getFirst(), "b", "c", 4);
    // The copy constructor carries all four values over to the new quad.
    NonSerializableQuad<String, String, String, Integer> copy = new NonSerializableQuad<String, String, String, Integer>(nq);
    assertEquals(Arrays.asList("a", "b", "c", 4), Arrays.asList(copy.getFirst(), copy.getSecond(), copy.getThird(), copy.getFourth()));

    SerializablePair<String, Integer> pair = new SerializablePair<String, Integer>("k", 1);
    assertEquals(pair, IOUtil.deserialize(IOUtil.serialize(pair)));
    assertNotEquals(pair, new SerializablePair<String, Integer>("k", 2));
    // A non-serializable pair can be built from a serializable one and keeps its values.
    NonSerializablePair<String, Integer> np = new NonSerializablePair<String, Integer>(pair);
    assertEquals(Integer.valueOf(1), np.getSecond());
    NonSerializableTriplet<String, String, String> nt = new NonSerializableTriplet<String, String, String>(
        new NonSerializableTriplet<String, String, String>("1", "2", "3"));
    assertEquals("3", nt.getThird());
  }
}

/*
 * Checks the JSON form of JsonablePair and JsonableTriplet: keys come from setLabels, toJson(true)
 * drops an empty value such as the empty list, and the copy constructor reproduces the same labels
 * and values.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JsonableTest {

  @Test
  public void pairAndTripletUseTheirLabels() throws Exception {
    JsonablePair<String, Integer> pair = new JsonablePair<String, Integer>("flu", 3);
    pair.setLabels("term", "count");
    // The expected text lists count before term, not in the order given to setLabels.
    assertEquals("{\"count\":3,\"term\":\"flu\"}", pair.toJson(false).toString());

    JsonableTriplet<String, List<String>, Integer> triplet =
        new JsonableTriplet<String, List<String>, Integer>("a", new ArrayList<String>(), 1);
    triplet.setLabels("x", "y", "z");
    assertEquals("{\"x\":\"a\",\"y\":[],\"z\":1}", triplet.toJson(false).toString());
    assertEquals("{\"x\":\"a\",\"z\":1}", triplet.toJson(true).toString());
    JsonableTriplet<String, List<String>, Integer> copy = new JsonableTriplet<String, List<String>, Integer>(triplet);
    assertEquals(triplet.toJson(false).toString(), copy.toJson(false).toString());
  }
}

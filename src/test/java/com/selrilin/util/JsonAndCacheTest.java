/*
 * Tests JsonUtils' JSON writing, reading and empty-value pruning, then the ObjectCache and
 * ObjectPool containers. Serialization must give identical text written to a String, Writer, byte
 * stream or file, and the file is read back into Item. The cache and pool tests drive a fixed
 * sequence of puts and gets and assert which entries survive and which instances come back.
 */
package com.selrilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonAndCacheTest {

  /**
   * Deserialization target whose public fields receive the JSON keys name and count.
   */
  public static class Item {
    public String name;
    public int count;
  }

  @Test
  public void serializeEscapesAndDeserializeIgnoresUnknown() throws Exception {
    Map<String, Object> value = new LinkedHashMap<String, Object>();
    value.put("name", "<a href=x>&\u00e9");
    value.put("count", 2);
    // The expected text writes <, =, >, & and é as Unicode escape sequences with uppercase hex
    // digits, so the output is plain ASCII.
    String json = "{\"name\":\"\\u003Ca href\\u003Dx\\u003E\\u0026\\u00E9\",\"count\":2}";
    assertEquals(json, JsonUtils.serialize(value));
    StringWriter writer = new StringWriter();
    JsonUtils.serialize(writer, value);
    assertEquals(json, writer.toString());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    JsonUtils.serialize(bytes, value);
    assertEquals(json, bytes.toString("UTF-8"));
    File file = File.createTempFile("json", ".json");
    JsonUtils.serialize(file, value);

    Item item = JsonUtils.deserialize(new FileInputStream(file), Item.class);
    assertEquals("<a href=x>&\u00e9", item.name);
    assertEquals(2, item.count);
    // The key "unknown" has no matching field and is skipped instead of failing the read.
    Item extra = JsonUtils.deserialize(new StringReader("{\"name\":\"n\",\"unknown\":[1],\"count\":7}"), Item.class);
    assertEquals(7, extra.count);
    assertEquals("<a href=x>&\u00e9", JsonUtils.deserialize(new ByteArrayInputStream(json.getBytes("UTF-8")), Item.class).name);
    // Malformed input must surface as a RuntimeException; reaching assertTrue(false) fails the
    // test.
    try {
      JsonUtils.deserialize(new StringReader("{broken"), Item.class);
      assertTrue(false);
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void jsonBuildersPruneEmptyValues() throws Exception {
    Map<String, Object> map = new HashMap<String, Object>();
    // The null element is left out even without pruning; with pruning the empty map goes too, and
    // since the pruned object has one key, the null-keyed entry is absent as well.
    map.put("list", Arrays.asList(1, null, "x", 2.5, true));
    map.put("empty", new HashMap<String, Object>());
    map.put(null, "dropped");
    JSONObject full = (JSONObject) JsonUtils.toJson(map, false);
    assertEquals("[1,\"x\",2.5,true]", full.getJSONArray("list").toString());
    assertEquals(0, full.getJSONObject("empty").length());
    JSONObject pruned = (JSONObject) JsonUtils.toJson(map, true);
    assertFalse(pruned.has("empty"));
    assertEquals(1, pruned.length());
    // Null input, and an empty list when pruning, both give null instead of an empty array.
    assertNull(JsonUtils.toJsonArray((List<?>) null, false));
    assertNull(JsonUtils.toJsonArray(Arrays.asList(), true));
    assertEquals("x", JsonUtils.toJson(new StringBuilder("x"), true).toString());

    JSONObject obj = new JSONObject();
    // addIfNotEmpty rejects an empty string, object or array while addIfNotNull accepts the empty
    // ones, each returning whether it added; obj ends with s, o, a and n, hence 4, as add with
    // pruning skips the null value.
    assertFalse(JsonUtils.addIfNotEmpty(obj, "s", ""));
    assertTrue(JsonUtils.addIfNotEmpty(obj, "s", "v"));
    assertFalse(JsonUtils.addIfNotEmpty(obj, "o", new JSONObject()));
    assertTrue(JsonUtils.addIfNotNull(obj, "o", new JSONObject()));
    assertFalse(JsonUtils.addIfNotEmpty(obj, "a", new JSONArray()));
    assertTrue(JsonUtils.addIfNotNull(obj, "a", new JSONArray()));
    JSONArray arr = new JSONArray();
    assertFalse(JsonUtils.addIfNotNull(arr, null));
    assertTrue(JsonUtils.addIfNotEmpty(arr, "e"));
    assertFalse(JsonUtils.addIfNotEmpty(arr, new JSONObject()));
    JsonUtils.add(obj, "n", 5, true);
    JsonUtils.add(obj, "skip", null, true);
    assertEquals(4, obj.length());

    // toMap prunes recursively: a holds only an empty string and vanishes, f is null, d keeps just
    // {e=2}, and an object left with nothing maps to null.
    JSONObject nested = new JSONObject("{\"a\":{\"b\":\"\"},\"c\":1,\"d\":[\"\",[],{\"e\":2}],\"f\":null}");
    Map<String, Object> asMap = JsonUtils.toMap(nested);
    assertEquals(2, asMap.size());
    assertEquals(1, asMap.get("c"));
    assertEquals("[{e=2}]", asMap.get("d").toString());
    assertNull(JsonUtils.toMap(new JSONObject("{\"a\":\"\"}")));
  }

  @Test
  public void objectCacheHasTwoLruLayers() {
    // Two layers of two entries hold four values, so after caching 1–5 the oldest, 1, is gone;
    // reading 2 makes it recent, so caching 6 evicts 3 instead.
    ObjectCache<Integer, String> cache = new ObjectCache<Integer, String>(2, 2);
    for (int i = 1; i <= 5; i++) {
      cache.cacheObject(i, "v" + i);
    }
    assertNull(cache.getObject(1));
    assertEquals("v2", cache.getObject(2));
    cache.cacheObject(6, "v6");
    assertNull(cache.getObject(3));
    assertEquals(Arrays.asList("v2", "v4", "v5", "v6"),
        Arrays.asList(cache.getObject(2), cache.getObject(4), cache.getObject(5), cache.getObject(6)));

    // The one-argument constructor still keeps a just-cached entry; with both sizes 0 nothing is
    // kept.
    ObjectCache<String, String> softOnly = new ObjectCache<String, String>(1);
    softOnly.cacheObject("a", "A");
    assertEquals("A", softOnly.getObject("a"));
    ObjectCache<String, String> none = new ObjectCache<String, String>(0, 0);
    none.cacheObject("a", "A");
    assertNull(none.getObject("a"));
  }

  @Test
  public void objectPoolHandsOutUpToItsLimit() {
    // Instances come from newInstance, at most two out at once; a third request throws with both
    // counts in its message, and a returned instance is the next one handed out.
    ObjectPool<StringBuilder> pool = new ObjectPool<StringBuilder>(2) {
      protected StringBuilder newInstance() {
        return new StringBuilder();
      }
    };
    StringBuilder a = pool.getObject();
    StringBuilder b = pool.getObject();
    try {
      pool.getObject();
      assertTrue("a third object", false);
    } catch (ObjectPool.ExceededSizeException expected) {
      assertEquals("used.size(2) exceeds max(2)", expected.getMessage());
    }
    pool.returnObject(a);
    assertSame(a, pool.getObject());
    pool.returnObject(b);
    assertSame(b, pool.getObject());
  }
}

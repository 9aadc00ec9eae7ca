package com.selrilin.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.SerializableString;
import org.codehaus.jackson.io.CharacterEscapes;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * One shared mapper is used by every serialize and deserialize call, so a setting changed here
	 * applies to all of them.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
		// JSON fields with no matching property on the target type are ignored during
		// deserialization.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// Override the custom character escapes with our own
		mapper.getJsonFactory().setCharacterEscapes(JsonUtils.createDefaultCharacterEscapes());
	}

	public static CharacterEscapes createDefaultCharacterEscapes() {
		return new CharacterEscapes() {

			@Override
			public int[] getEscapeCodesForAscii() {
				int[] special = CharacterEscapes.standardAsciiEscapesForJSON();
				special['<'] = CharacterEscapes.ESCAPE_STANDARD;
				special['>'] = CharacterEscapes.ESCAPE_STANDARD;
				special['&'] = CharacterEscapes.ESCAPE_STANDARD;
				special['='] = CharacterEscapes.ESCAPE_STANDARD;
				return special;
			}

			@Override
			public SerializableString getEscapeSequence(int ch) {
				// Only reached for ESCAPE_CUSTOM codes, which the table above never sets.
				throw new UnsupportedOperationException("Custom character escape is not supported. Only supporting CharacterEscapes.ESCAPE_STANDARD");
			};
		};
	}

	public static String serialize(final Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The writer is left open for the caller. An IOException is rethrown unchecked, as in every
	 * serialize and deserialize method here.
	 */
	public static void serialize(final Writer writer, final Object obj) {
		try {
			JsonGenerator jgen = mapper.getJsonFactory().createJsonGenerator(writer);
			mapper.writeValue(jgen, obj);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	public static void serialize(final OutputStream os, final Object obj) {
		try {
			JsonGenerator jgen = mapper.getJsonFactory().createJsonGenerator(os, JsonEncoding.UTF8);
			mapper.writeValue(jgen, obj);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void serialize(final File file, final Object obj) {
		try {
			mapper.writeValue(file, obj);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T deserialize(final Reader reader, Class<T> type) {
		try {
			return mapper.readValue(reader, type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T deserialize(final InputStream is, Class<T> type) {
		try {
			return mapper.readValue(is, type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ================================================================================================
	// The following are utility methods for converting things into JSON
	// ================================================================================================
	/**
	 * Converts o into a JSON-compatible value: strings, numbers and booleans pass through,
	 * JSONables, iterators, collections and maps are converted, anything else becomes its string.
	 * 
	 * @param o
	 * @param excludeEmpty
	 * @return
	 * @throws JSONException
	 */
	public static Object toJson(Object o, boolean excludeEmpty) throws JSONException {
		Object retVal = null;
		if (o != null) {
			// The checks run in this order, so a JSONable that is also a Collection or Map is
			// converted through its own toJson.
			if (o instanceof CharSequence || o instanceof Number || o instanceof Boolean) {
				retVal = o;
			} else if (o instanceof JSONable) {
				retVal = ((JSONable) o).toJson(excludeEmpty);
			} else if (o instanceof Iterator<?>) {
				// The iterator is consumed by the conversion.
				retVal = toJsonArray((Iterator<?>) o, excludeEmpty);
			} else if (o instanceof Collection<?>) {
				@SuppressWarnings("rawtypes")
				Collection c = (Collection) o;
				retVal = toJsonArray(c.iterator(), excludeEmpty);
			} else if (o instanceof Map<?, ?>) {
				JSONObject obj = new JSONObject();
				@SuppressWarnings({ "rawtypes", "deprecation" })
				Map m = (Map) o;
				Set<Map.Entry> s = m.entrySet();
				for (Map.Entry me : s) {
					// A null key becomes "", so entries with a null key or a null converted value
					// are dropped. For example, {null:1, "a":null, "b":2} gives {"b":2}. Empty
					// string values are kept.
					String key = ObjectUtils.toString(me.getKey());
					Object val = toJson(me.getValue(), excludeEmpty);
					if (StringUtils.isNotEmpty(key) && val != null) {
						obj.put(key, val);
					}
				}
				// With excludeEmpty, a map that ends up with no entries yields null instead of {}.
				if (excludeEmpty && obj.length() == 0) {
					obj = null;
				}
				retVal = obj;
			} else {
				retVal = o.toString();
			}
		}
		return retVal;
	}

	public static interface JSONable {
		public JSONObject toJson(boolean exclEmptyAttr) throws JSONException;
	}

	public static JSONArray toJsonArray(Collection<?> c, boolean excludeEmpty) throws JSONException {
		JSONArray retVal = null;
		// A null collection gives null even when excludeEmpty is false. A null iterator in the
		// overload below gives an empty array.
		if (c != null) {
			Iterator<?> itor = c.iterator();
			retVal = JsonUtils.toJsonArray(itor, excludeEmpty);
		}
		return retVal;
	}

	@SuppressWarnings("deprecation")
	public static JSONArray toJsonArray(Iterator<?> itor, boolean excludeEmpty) throws JSONException {
		JSONArray retVal = new JSONArray();
		if (itor != null) {
			while (itor.hasNext()) {
				Object obj = itor.next();
				// Null elements, and JSONables whose toJson returns null, add nothing, so the
				// array can be shorter than the source.
				if (obj == null) {
					// null elements are skipped
				} else if (obj instanceof JSONable) {
					JSONObject o = ((JSONable) obj).toJson(excludeEmpty);
					if (o != null) {
						retVal.put(o);
					}
				} else if (obj instanceof JSONObject) {
					retVal.put((JSONObject) obj);
				} else if (obj instanceof JSONArray) {
					retVal.put((JSONArray) obj);
				} else if (obj instanceof String) {
					retVal.put((String) obj);
				} else if (obj instanceof Long) {
					retVal.put(((Long) obj).longValue());
				} else if (obj instanceof Integer) {
					retVal.put(((Integer) obj).intValue());
				} else if (obj instanceof Number) {
					retVal.put(((Number) obj).doubleValue());
				} else if (obj instanceof Boolean) {
					retVal.put(((Boolean) obj).booleanValue());
				} else if (obj instanceof Collection<?>) {
					retVal.put(JsonUtils.toJson((Collection<?>) obj, excludeEmpty));
				} else if (obj instanceof Map<?, ?>) {
					retVal.put(JsonUtils.toJson((Map<?, ?>) obj, excludeEmpty));
				} else {
					retVal.put(obj.toString());
				}
			}
		}

		// With excludeEmpty, an array left with no elements is returned as null.
		if (excludeEmpty && retVal.length() == 0) {
			retVal = null;
		}

		return retVal;
	}

	/**
	 *
	 * @param obj
	 *            The parent JSON Object
	 * @param fld
	 *            The control field name
	 * @param val
	 *            The string value to add; added only if not empty
	 */
	public static boolean addIfNotEmpty(JSONObject obj, String fld, String val) throws JSONException {
		// Returns true only when the value was added. An empty or null string adds nothing.
		boolean retVal = false;
		if (obj != null && StringUtils.isNotEmpty(val)) {
			obj.put(fld, val);
			retVal = true;
		}
		return retVal;
	}

	public static boolean addIfNotEmpty(JSONObject obj, String fld, JSONObject val) throws JSONException {
		boolean retVal = false;
		if (obj != null && val != null && val.length() > 0) {
			obj.put(fld, val);
			retVal = true;
		}
		return retVal;
	}

	public static boolean addIfNotEmpty(JSONObject obj, String fld, JSONArray val) throws JSONException {
		boolean retVal = false;
		if (obj != null && val != null && val.length() > 0) {
			obj.put(fld, val);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Adds val to obj even if val is empty.
	 * 
	 * @param obj
	 * @param fld
	 * @param val
	 * @return noop if either obj or val is null
	 * @throws JSONException
	 */
	public static boolean addIfNotNull(JSONObject obj, String fld, JSONObject val) throws JSONException {
		boolean retVal = false;
		if (obj != null && val != null) {
			obj.put(fld, val);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Adds val to obj even if val is empty.
	 * 
	 * @param obj
	 * @param fld
	 * @param val
	 * @return noop if either obj or val is null
	 * @throws JSONException
	 */
	public static boolean addIfNotNull(JSONObject obj, String fld, JSONArray val) throws JSONException {
		boolean retVal = false;
		if (obj != null && val != null) {
			obj.put(fld, val);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * add an element to a json array if the argument is not null
	 * 
	 * @param arr
	 * @param o
	 * @return noop if either arg is null
	 * @throws JSONException
	 */
	public static boolean addIfNotNull(JSONArray arr, Object o) throws JSONException {
		boolean retVal = false;
		if (arr != null && o != null) {
			arr.put(o);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * 
	 * @param arr
	 * @param s
	 * @return no-op if either arguemnt is null, the array argument is null or
	 *         the string argument length==0
	 * @throws JSONException
	 */
	public static boolean addIfNotEmpty(JSONArray arr, String s) throws JSONException {
		boolean retVal = false;
		if (arr != null && s != null && s.length() > 0) {
			arr.put(s);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * 
	 * @param arr
	 * @param o
	 * @return no-op if either arguemnt is null, the array argument is null or the jsonobject length==0
	 * @throws JSONException
	 */
	public static boolean addIfNotEmpty(JSONArray arr, JSONObject o) throws JSONException {
		boolean retVal = false;
		if (arr != null && o != null && o.length() > 0) {
			arr.put(o);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * 
	 * @param obj
	 * @param fld
	 * @param o
	 * @param excludeEmptyAttributes
	 * @throws JSONException
	 */
	public static void add(JSONObject obj, String fld, Object o, boolean excludeEmptyAttributes) throws JSONException {
		// A JSONObject or JSONArray value is added only when non-empty, whatever
		// excludeEmptyAttributes is. Any other value is converted by toJson, and a null result
		// adds no field.
		if (obj != null && o != null) {
			if (o instanceof JSONObject) {
				addIfNotEmpty(obj, fld, (JSONObject) o);
			} else if (o instanceof JSONArray) {
				addIfNotEmpty(obj, fld, (JSONArray) o);
			} else {
				Object converted = toJson(o, excludeEmptyAttributes);
				if (converted != null) {
					obj.put(fld, converted);
				}
			}
		}
	}

	/**
	 * Converts a JSON array into a list, dropping empty values.
	 * 
	 * @param arr
	 * @return null if arr is null or nothing remains
	 * @throws JSONException
	 */
	public static List<Object> toMap(JSONArray arr) throws JSONException {
		// JSON arrays become Lists, and JSON objects nested inside become Maps. Empty strings and
		// nested values that prune to nothing are dropped. JSONObject.NULL elements fall through
		// to the last branch and are kept.
		List<Object> retVal = null;
		if (arr != null) {
			retVal = new ArrayList<Object>(arr.length());
			for (int i = 0; i < arr.length(); i++) {
				Object o = arr.get(i);
				if (o instanceof JSONArray) {
					List<Object> oL = toMap((JSONArray) o);
					if (oL != null && oL.size() > 0) {
						retVal.add(oL);
					}
				} else if (o instanceof JSONObject) {
					Map<String, Object> oM = toMap((JSONObject) o);
					if (oM != null && oM.size() > 0) {
						retVal.add(oM);
					}
				} else if (o instanceof CharSequence) {
					CharSequence cs = ((CharSequence) o);
					if (cs.length() > 0) {
						retVal.add(cs);
					}
				} else {
					retVal.add(o);
				}
			}
			// A null return means nothing remained, so callers never get an empty list.
			if (retVal.size() == 0) {
				retVal = null;
			}
		}
		return retVal;
	}

	/**
	 * Converts a JSON object into a map, dropping empty and null values.
	 * 
	 * @param obj
	 * @return null if nothing remains
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		// Pruning is recursive. For example, {"a":{"b":""},"c":1} gives {c=1}, because "a" prunes
		// to nothing. JSONObject.NULL values are dropped.
		Map<String, Object> retVal = new HashMap<String, Object>();
		if (obj != null) {
			Iterator<String> itor = obj.keys();
			while (itor.hasNext()) {
				String key = itor.next();
				Object o = obj.get(key);
				if (o instanceof JSONObject) {
					Map<String, Object> oM = toMap((JSONObject) o);
					if (oM != null && oM.size() > 0) {
						retVal.put(key, oM);
					}
				} else if (o instanceof JSONArray) {
					List<Object> oL = toMap((JSONArray) o);
					if (oL != null && oL.size() > 0) {
						retVal.put(key, oL);
					}
				} else if (o instanceof CharSequence) {
					CharSequence cs = ((CharSequence) o);
					if (cs.length() > 0) {
						retVal.put(key, o);
					}
				} else if (o != null && o != JSONObject.NULL) {
					retVal.put(key, o);
				}
			}
		}
		// A null obj also ends here and gives null.
		if (retVal.size() == 0) {
			retVal = null;
		}
		return retVal;
	}

}

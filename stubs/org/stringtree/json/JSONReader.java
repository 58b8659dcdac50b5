/*
 * Stand-in for the JSON reader of the Stringtree library (org.stringtree.json), which no registry
 * serves. read() parses one JSON text with the platform's org.json and hands back plain Java
 * values: a HashMap for an object, an ArrayList for an array, and String, Integer, Long, Double,
 * Boolean or null for the rest. Text that is not JSON gives null.
 */
package org.stringtree.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONReader {

	public Object read(String text) {
		try {
			return convert(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			return null;
		}
	}

	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, convert(o.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>(a.length());
			for (int i = 0; i < a.length(); i++) {
				list.add(convert(a.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}

package com.ixvetec.model.factories;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers shared by the factories. The server sends a list either as an array or, when it
 * holds one item, as that single object; and booleans as true/false, 1/0 or "1"/"0".
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * The objects of a JSON array (a non-object element gives null), a single object as a one-item
	 * list, or an empty list for anything else (including null).
	 */
	public static List<JSONObject> optJSONArray(Object jsonArrayOrObject) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (jsonArrayOrObject instanceof JSONArray) {
			JSONArray array = (JSONArray) jsonArrayOrObject;
			for (int i = 0; i < array.length(); i++) {
				// A non-object element (a number, a string or null) adds null here, and
				// optModelObjectList skips it.
				list.add(array.optJSONObject(i));
			}
		} else if (jsonArrayOrObject instanceof JSONObject) {
			list.add((JSONObject) jsonArrayOrObject);
		}
		return list;
	}

	/**
	 * Builds a model for each object of an array (or for a single object) with the given factory.
	 * Non-object elements and null models are left out. Always returns a new mutable list.
	 */
	public static <T> List<T> optModelObjectList(Object jsonArrayOrObject, ModelFactory<T> factory) {
		List<T> list = new ArrayList<T>();
		for (JSONObject jsonObject : optJSONArray(jsonArrayOrObject)) {
			if (jsonObject != null) {
				T model = factory.create(jsonObject);
				if (model != null) {
					list.add(model);
				}
			}
		}
		return list;
	}

	/**
	 * A unix time in seconds as a Date; 0 or less (no date) gives null.
	 */
	public static Date optDate(long unixTimeSeconds) {
		// Seconds become milliseconds: 1,700,000,000 becomes 1,700,000,000,000.
		return unixTimeSeconds > 0 ? new Date(unixTimeSeconds * 1000L) : null;
	}

	/**
	 * The boolean under name, accepting true/false, 1/0 and their text forms; false when missing
	 * or unreadable.
	 */
	public static boolean optBoolean(JSONObject jsonObject, String name) {
		// A number is read as its text. 1 gives "1" and so true, but 1.0 gives "1.0" and so false.
		// A missing key gives null and so false.
		return getBooleanValue(jsonObject.optString(name, null), false);
	}

	/**
	 * "true"/"1" give true, "false"/"0" give false (case and surrounding blanks ignored); any
	 * other text, or null, gives defaultValue.
	 */
	public static boolean getBooleanValue(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// " TRUE " reads as true, while "yes" falls back to defaultValue.
		String v = value.trim();
		if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
			return true;
		}
		if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
			return false;
		}
		return defaultValue;
	}
}

package games.my.mrgs.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

/**
 * JSON text to the SDK's containers: objects become MRGSMap, arrays MRGSList, JSON null becomes
 * null; strings, numbers and booleans stay as org.json parsed them.
 */
public final class MRGSJson {
	private MRGSJson() {
	}

	/** Parses a JSON object; null for null, empty or malformed text, or text that is not an object. */
	public static MRGSMap mapWithString(String json) {
		if (MRGSStringUtils.isEmpty(json)) {
			return null;
		}
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			MRGSLog.error("MRGSJson: cannot parse a map: " + e.getMessage());
			return null;
		}
	}

	/** Parses a JSON array; null for null, empty or malformed text, or text that is not an array. */
	public static MRGSList listWithString(String json) {
		if (MRGSStringUtils.isEmpty(json)) {
			return null;
		}
		try {
			return toList(new JSONArray(json));
		} catch (JSONException e) {
			MRGSLog.error("MRGSJson: cannot parse a list: " + e.getMessage());
			return null;
		}
	}

	/** The object's entries as a map (nested objects as maps, arrays as lists). */
	public static MRGSMap toHashMap(JSONObject json) throws JSONException {
		return toMap(json);
	}

	/** The string under key, or null when the key is missing or holds JSON null. */
	public static String optString(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return null;
		}
		return json.optString(key, null);
	}

	/**
	 * JSON text of the map: nested maps become objects, lists and arrays become arrays, null
	 * values JSON null. Returns null when a value cannot be written (e.g. NaN).
	 */
	public static String stringWithMap(Map<?, ?> map) {
		if (map == null) {
			return null;
		}
		try {
			return toJsonObject(map).toString();
		} catch (JSONException e) {
			MRGSLog.error("MRGSJson: cannot write a map: " + e.getMessage());
			return null;
		}
	}

	/**
	 * JSON array text of the list, or null when a value cannot be written.
	 */
	public static String stringWithList(List<?> list) {
		if (list == null) {
			return null;
		}
		try {
			return ((JSONArray) toJsonValue(list)).toString();
		} catch (JSONException | NullPointerException e) {
			MRGSLog.error("MRGSJson: cannot write a list: " + e.getMessage());
			return null;
		}
	}

	private static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
		final JSONObject json = new JSONObject();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
		}
		return json;
	}

	private static Object toJsonValue(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Map) {
			return toJsonObject((Map<?, ?>) value);
		}
		if (value instanceof Collection) {
			final JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		if (value.getClass().isArray()) {
			return toJsonValue(JSONObject.wrap(value));
		}
		return value;
	}

	private static MRGSMap toMap(JSONObject json) throws JSONException {
		final MRGSMap map = new MRGSMap();
		final Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			final String key = keys.next();
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	private static MRGSList toList(JSONArray array) throws JSONException {
		final MRGSList list = new MRGSList(array.length());
		for (int i = 0; i < array.length(); i++) {
			list.add(toValue(array.get(i)));
		}
		return list;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}

/*
 * Reads JSONObject values without throwing: value() turns a null object, a null key, a missing key
 * or a JSON null into null, and each typed reader then gives the caller's default for that null or
 * for a value of the wrong type. Numbers sent as strings are parsed. The opt-prefixed methods only
 * forward to their get-prefixed twins, so both names behave the same.
 */
package net.lorravik.tools.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe JSON readers: each gives its default when the object is null, the key is missing or
 * the value has another type; a string reader gives any value as its JSON text.
 */
public class JsonUtils {

    /** The object in the text, or null for null or bad text. */
    public static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        // Any failure to parse, including runtime errors, gives null rather than an exception; for
        // example "[1]" is an array, not an object, and gives null.
        try {
            return new JSONObject(text);
        } catch (Throwable t) {
            return null;
        }
    }

    public static JSONObject parseObject(String text) {
        return parse(text);
    }

    private static Object value(JSONObject object, String key) {
        // isNull is true both for a missing key and for a JSON null, so every reader treats the
        // two alike.
        if (object == null || key == null || object.isNull(key)) {
            return null;
        }
        return object.opt(key);
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        Object value = value(object, key);
        // Any non-null value becomes its toString, so the number 5 gives "5" and a nested object
        // gives its JSON text.
        return value == null ? defaultValue : value.toString();
    }

    public static int getInt(JSONObject object, String key, int defaultValue) {
        Object value = value(object, key);
        if (value instanceof Number) {
            // intValue truncates: 3.9 gives 3, and a long beyond the int range wraps around.
            return ((Number) value).intValue();
        }
        try {
            // Numeric text is parsed as a double and then cast, so "3.9" gives 3 and "1e3" gives
            // 1000; non-numeric text, booleans and other types give the default.
            return value instanceof String ? (int) Double.parseDouble((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double optDouble(JSONObject object, String key, double defaultValue) {
        Object value = value(object, key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Text such as "2.5" is parsed to 2.5; text that is not a number gives the default
            // instead of an exception.
            return value instanceof String ? Double.parseDouble((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(JSONObject object, String key, JSONObject defaultValue) {
        Object value = value(object, key);
        // A value of another type, such as a string holding JSON text, is not parsed and gives the
        // default.
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject object, String key, JSONArray defaultValue) {
        Object value = value(object, key);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }

    public static String optString(JSONObject object, String key, String defaultValue) {
        return getString(object, key, defaultValue);
    }

    public static int optInt(JSONObject object, String key, int defaultValue) {
        return getInt(object, key, defaultValue);
    }

    public static JSONObject optJSONObject(JSONObject object, String key, JSONObject defaultValue) {
        return getJSONObject(object, key, defaultValue);
    }

    public static JSONArray optJSONArray(JSONObject object, String key, JSONArray defaultValue) {
        return getJSONArray(object, key, defaultValue);
    }

    public static JSONObject optJSONObjectAt(JSONArray array, int index, JSONObject defaultValue) {
        if (array == null) {
            return defaultValue;
        }
        // opt returns null for an index outside the array, so a negative or too large index gives
        // the default.
        Object value = array.opt(index);
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }
}

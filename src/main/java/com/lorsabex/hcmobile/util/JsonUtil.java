package com.lorsabex.hcmobile.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads one value out of JSON text by its key path ("result", "name" reads result.name).
 * Each getter answers null when the text is null or no JSON object, or the path is missing or null.
 */
public class JsonUtil {

    private static Object get(String json, String... path) {
        if (json == null || path == null || path.length == 0) {
            return null;
        }
        try {
            // nextValue accepts any JSON value. A top-level array or scalar fails the first key
            // and yields null.
            Object node = new JSONTokener(json).nextValue();
            for (String key : path) {
                // A JSON null counts as missing, so the getters answer null, never the text
                // "null".
                if (!(node instanceof JSONObject) || !((JSONObject) node).has(key) || ((JSONObject) node).isNull(key)) {
                    return null;
                }
                node = ((JSONObject) node).get(key);
            }
            return node;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value as text: strings as they are, numbers and booleans as written, objects and arrays as JSON text.
     */
    public static String getJsonString(String json, String... path) {
        Object value = get(json, path);
        return value == null ? null : value.toString();
    }

    public static Integer getJsonInt(String json, String... path) {
        Object value = get(json, path);
        if (value instanceof Number) {
            // Fractions are cut toward zero, so 2.9 gives 2.
            return ((Number) value).intValue();
        }
        try {
            // Numeric text such as " 42 " is accepted. "4.5" is not and yields null.
            return value == null ? null : Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Double getJsonDouble(String json, String... path) {
        Object value = get(json, path);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Objects and arrays are refused before parsing. Text such as "1e3" gives 1000.0.
            return value == null || value instanceof JSONObject || value instanceof JSONArray ? null : Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Boolean getJsonBoolean(String json, String... path) {
        Object value = get(json, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text "TRUE" or "false" counts in any case. Other text, such as "1", gives null.
        if (value != null && ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString()))) {
            return Boolean.valueOf(value.toString());
        }
        return null;
    }
}

/*
 * Converts in both directions between plain Java values and org.json values. wrap turns maps,
 * collections and arrays into JSONObjects and JSONArrays recursively. unwrap turns decoded JSON
 * back into LinkedHashMaps, ArrayLists and nulls. A round trip does not restore the types: arrays
 * and sets come back as lists, characters as strings, and map keys as their String.valueOf text.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ValueUtils {
    private ValueUtils() {
    }

    /**
     * Turns a value into its JSON form: null becomes JSONObject.NULL, maps become JSONObjects,
     * collections and arrays become JSONArrays, and numbers, booleans and strings stay as they are.
     * Anything else is sent as its text.
     */
    public static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONArray || value instanceof JSONObject || value == JSONObject.NULL
                || value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        // JSON has no character type, so a Character becomes a one-letter string.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys pass through String.valueOf, so a null key becomes "null", and keys 1
                    // and "1" share one entry, the later in iteration order winning.
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                } catch (Exception e) {
                    // put throws a checked JSONException, for example on a NaN or infinite number;
                    // it is rethrown unchecked, so wrap declares nothing.
                    throw new IllegalArgumentException("Invalid JSON", e);
                }
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(wrap(item));
            }
            return array;
        }
        // Reflection through java.lang.reflect.Array covers primitive arrays such as int[] too,
        // each element boxed and then wrapped.
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(wrap(Array.get(value, i)));
            }
            return array;
        }
        return value.toString();
    }

    /**
     * The reverse of wrap for decoded JSON: JSONObjects become maps, JSONArrays lists, and
     * JSONObject.NULL null.
     */
    public static Object unwrap(Object value) {
        // Both Java null and JSONObject.NULL become null, so a returned map can hold null values
        // for keys present in the JSON.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // LinkedHashMap keeps the order in which the JSONObject's keys iterate.
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, unwrap(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans come back unchanged.
        return value;
    }
}

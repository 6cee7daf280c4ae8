/*
 * Turns JSON text into plain Java collections: parse reads one value with JSONTokener and hands it
 * to convert. convert walks objects and arrays recursively, rebuilding each as a HashMap or
 * ArrayList, and maps JSONObject.NULL to null. Parse errors, including empty input, surface as an
 * IllegalArgumentException wrapping the JSONException.
 */
package m.jcclouds.com.mg_utillibrary.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JsHelper {
    /**
     * Parses JSON into HashMap / ArrayList / String / Integer, Long or Double / Boolean / null.
     * Whole numbers that fit stay Integer. Invalid JSON throws IllegalArgumentException.
     */
    public static Object parse(String json) {
        try {
            return convert(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(obj.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        // Scalars pass through unchanged, and the NULL sentinel becomes a real null, so a returned
        // map can hold a key whose value is null.
        return value == JSONObject.NULL ? null : value;
    }
}

/*
 * Deep structural comparison of org.json objects and arrays: equalObjects and equalArrays call
 * each other whenever a nested value is itself an object or array, and compare every other value
 * with equals. Any JSONException is printed and reported as inequality.
 */
package me.nortavel.ormsync.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEquality {

    /**
     * Objects are equal when every key of _a exists in _b with an equal value and _b has no extra
     * key; key order does not matter. For example, {"x":1} against {"x":1,"y":2} passes the first
     * loop and fails the second.
     */
    public static boolean equalObjects(JSONObject _a, JSONObject _b) {
        try {
            for (Iterator<String> i = _a.keys(); i.hasNext(); ) {
                String key = i.next();
                Object itemFromA = _a.get(key);
                if (_b.has(key)) {
                    // A nested object on the A side needs a nested object on the B side before
                    // recursing.
                    if (itemFromA.getClass().isAssignableFrom(JSONObject.class)) {
                        if (!_b.get(key).getClass().isAssignableFrom(JSONObject.class) || !equalObjects(_a.getJSONObject(key), _b.getJSONObject(key))) {
                            return false;
                        }
                    } else if (itemFromA.getClass().isAssignableFrom(JSONArray.class)) {
                        if (!_b.get(key).getClass().isAssignableFrom(JSONArray.class) || !equalArrays(_a.getJSONArray(key), _b.getJSONArray(key))) {
                            return false;
                        }
                    } else if (!itemFromA.equals(_b.get(key))) {
                        // Scalars compare with equals, so boxed types must match: Integer 1 and
                        // Long 1 count as different.
                        return false;
                    }
                } else {
                    return false;
                }
            }
            // Catches keys present only in _b, which the first loop never visits.
            for (Iterator<String> i = _b.keys(); i.hasNext(); ) {
                String key = i.next();
                if (!_a.has(key)) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Arrays need the same length and equal elements at each index, so order matters: [1,2] and
     * [2,1] differ.
     */
    public static boolean equalArrays(JSONArray _a, JSONArray _b) {
        try {
            if (_a.length() == _b.length()) {
                for (int i = 0; i < _a.length(); i++) {
                    Object itemFromA = _a.get(i);
                    if (itemFromA.getClass().isAssignableFrom(JSONObject.class)) {
                        if (!_b.get(i).getClass().isAssignableFrom(JSONObject.class) || !equalObjects(_a.getJSONObject(i), _b.getJSONObject(i))) {
                            return false;
                        }
                    } else if (itemFromA.getClass().isAssignableFrom(JSONArray.class)) {
                        if (!_b.get(i).getClass().isAssignableFrom(JSONArray.class) || !equalArrays(_a.getJSONArray(i), _b.getJSONArray(i))) {
                            return false;
                        }
                    } else if (!itemFromA.equals(_b.get(i))) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

}

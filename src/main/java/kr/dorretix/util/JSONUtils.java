/*
 * Converts a JSON array of booleans to a boolean array, and a boolean array back to JSON text such
 * as [true,false].
 */
package kr.dorretix.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONUtils {

    public static boolean[] jarrayTobarray(JSONArray jArray) throws JSONException {
        boolean[] bArray = new boolean[jArray.length()];
        for (int i = 0; i < jArray.length(); ++i) {
            // Throws JSONException if an element is neither a boolean nor the text true or false.
            bArray[i] = jArray.getBoolean(i);
        }
        return bArray;
    }

    public static String barrayToString(boolean[] bArray) throws JSONException {
        JSONArray jArray = new JSONArray();
        for (boolean aBArray : bArray) {
            jArray.put(aBArray);
        }
        return jArray.toString();
    }
}

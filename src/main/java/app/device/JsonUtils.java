package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    // Puts a value, leaving the object as it was when the value can't be put.
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}

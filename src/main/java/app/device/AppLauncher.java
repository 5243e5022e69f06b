/*
 * Keeps short texts in a private SharedPreferences file and builds the JSON texts that ad events
 * hand to the game. Reads and writes both go through the context held by AppContextHolder.
 */
package app.device;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** Stored texts by key, and the texts that ad events hand to the game. */
public class AppLauncher {
    private static final String FILE = "sdk_texts";

    public static String read(String key) {
        // A key with nothing stored under it reads as an empty string, not null.
        return context().getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void write(String key, String text) {
        context().getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, text).apply();
    }

    public static String format(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null parts become empty strings, so (null, "net") gives {"adUnitId":"","network":"net"}.
     */
    public static String formatWithNetwork(String adUnitId, String network) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "adUnitId", format(adUnitId));
        JsonUtils.put(json, "network", format(network));
        return json.toString();
    }

    /**
     * Returns null for text that is not a JSON object. Each value becomes its text through
     * optString, so a nested object becomes its JSON text.
     */
    public static Map<String, String> parseMap(String json) {
        try {
            JSONObject root = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, root.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static Context context() {
        return AppContextHolder.getInstance().getContext();
    }
}

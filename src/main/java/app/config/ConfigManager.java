/*
 * Keeps one process-wide configuration snapshot in an inner state object that every getter reads.
 * refresh() reloads a key-value cache from a stored JSON preference and fills the state from fixed
 * lookups. It then puts the advertising id from AdInfo in the device id. Only when
 * DeviceIdProvider is both enabled and ready does it take config id, extras, user id and session
 * id from that cache. Getters return whatever the last refresh set, or null before any refresh.
 * saveConfig and saveExtra only write preference strings; nothing is re-read until the next
 * refresh.
 */
package app.config;

import app.ads.AdInfo;
import identity.DeviceIdProvider;
import app.device.DebugFlags;
import app.device.Logger;
import app.device.Prefs;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ConfigManager {
    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built object.
     */
    private static volatile ConfigManager instance;

    private final ConfigState state = new ConfigState();
    /**
     * Starts as an empty map, so the cache lookups in refresh return null rather than failing when
     * nothing was ever stored.
     */
    private Map<String, String> cache = new HashMap<>();
    /**
     * Lookup keys into the cache map, resolved once per instance and used only in refresh.
     */
    private final String configIdKey = Keys.Strings.get("", "");
    private final String sessionIdKey = Keys.Strings.get("", "");
    private final String userIdKey = Keys.Strings.get("", "");

    private ConfigManager() {}

    public static ConfigManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private void loadCache() {
        // Any failure is swallowed and leaves the previous cache in place.
        try {
            String raw = Prefs.getString(
                    Keys.Strings.get("",
                            ""), "");
            if (TextUtils.isEmpty(raw)) return;
            Map<String, String> parsed = parseExtras(raw);
            // A null or empty parse result keeps the old cache, so an unreadable stored value
            // cannot wipe entries loaded earlier.
            if (parsed != null && !parsed.isEmpty()) cache = parsed;
        } catch (Exception ignored) {}
    }

    public void saveConfig(String json) {
        // Null or empty input is ignored, so the stored value is never overwritten with nothing.
        if (TextUtils.isEmpty(json)) return;
        Prefs.putString(Keys.Strings.get("", ""), json);
    }

    public String getSessionId() {
        return state.getSessionId();
    }

    public String getDeviceId() {
        return state.getDeviceId();
    }

    public String getUserId() {
        return state.getUserId();
    }

    public void saveExtra(String extraJson) {
        Prefs.putString(Keys.Strings.get("", ""), extraJson);
    }

    /**
     * Order matters: the cache must be loaded before the provider branch reads it, and the plain
     * defaults set first are what remain when that branch is skipped.
     */
    public void refresh() {
        loadCache();
        state.setUserId(Keys.Strings.get("", ""));
        state.setDeviceId(Keys.Strings.get("", ""));
        state.setSessionId(Keys.Strings.get("",
                ""));
        // parseExtras returns null for empty or invalid text, so extras may be null after this
        // step.
        state.setExtras(parseExtras(Keys.Strings.get("", "")));
        state.setConfigId(Keys.Strings.get("", ""));

        // Replaces the device id set just above in every case, so that earlier assignment never
        // survives refresh.
        state.setDeviceId(AdInfo.adId);

        if (DeviceIdProvider.isEnabled() && DeviceIdProvider.isReady()) {
            Logger.log(Keys.Strings.get("", ""),
                    Keys.Strings.get("", ""));
            String cfgId = cache.get(configIdKey);
            // An empty cached config id keeps the earlier value, but user id and session id are
            // replaced even when the cache lacks them, becoming null.
            if (!TextUtils.isEmpty(cfgId)) state.setConfigId(cfgId);
            // Stores the cache map object itself, not a copy.
            state.setExtras(cache);
            state.setUserId(cache.get(userIdKey));
            state.setSessionId(cache.get(sessionIdKey));
        }
        if (DebugFlags.isDebug()) {
            Logger.log(Keys.Strings.get("", ""),
                    Keys.Strings.get("", "") + state.toString());
        }
    }

    public String[] getTags() {
        return state.getTags();
    }

    /**
     * Turns a flat JSON object into a String map; for example {"a":"x","":"y"} gives {a=x}, since
     * empty keys are dropped. A value that getString rejects is skipped by the inner catch, while
     * text that is not a JSON object at all returns null.
     */
    private Map<String, String> parseExtras(String raw) {
        if (TextUtils.isEmpty(raw)) return null;
        try {
            JSONObject root = new JSONObject(raw);
            Map<String, String> extraMap = new HashMap<>();
            Iterator<String> keyIt = root.keys();
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                if (TextUtils.isEmpty(key)) continue;
                try {
                    String value = root.has(key) ? root.getString(key) : "";
                    // Entries holding the sentinel value are skipped
                    if (TextUtils.equals(value, Keys.Strings.get("", "")))
                        continue;
                    extraMap.put(key, value);
                } catch (Exception ignored) {}
            }
            return extraMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getConfigId() {
        return state.getConfigId();
    }

    public Map<String, String> getExtras() {
        return state.getExtras();
    }

    /**
     * Non-static inner class holding refresh results; fields stay null until a setter runs.
     */
    private class ConfigState {
        private String configId;
        private String deviceId;
        private String userId;
        private Map<String, String> extras;
        private String sessionId;
        private String[] tags;

        public void setSessionId(String str) { this.sessionId = str; }
        public void setUserId(String str) { this.userId = str; }
        public String[] getTags() { return tags; }
        public void setTags(String[] arr) { this.tags = arr; }
        public String getUserId() { return userId; }
        public String getConfigId() { return configId; }
        /**
         * Used only by the debug log in refresh; it prints config id, extras and tags but none of
         * the ids.
         */
        public String toString() {
            return Keys.Strings.get("", "") + configId + "'" +
                    Keys.Strings.get("",
                            "") + extras +
                    Keys.Strings.get("",
                            "") + Arrays.toString(tags) + "}";
        }
        public Map<String, String> getExtras() { return extras; }
        public String getSessionId() { return sessionId; }
        public void setConfigId(String str) { this.configId = str; }
        public void setDeviceId(String str) { this.deviceId = str; }
        public void setExtras(Map<String, String> map) { this.extras = map; }
        public String getDeviceId() { return deviceId; }
    }


}

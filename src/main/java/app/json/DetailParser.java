/*
 * Turns a stored config's JSON text into a ConfigPayload. Header, media and detail keep their JSON
 * objects. Values and raw become maps of the untouched JSON values, and each named section becomes
 * a map of text values. Any parse failure gives null for the whole payload.
 */
package app.json;

import app.model.ConfigPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parses a stored config: {"header": {...}, "values": {...}, "sections": {"event": {...}},
 * "raw": {...}, "media": {...}, "detail": {...}}.
 */
public class DetailParser {

    public ConfigPayload parseDetail(String json) {
        try {
            // Text that is not a JSON object throws here and ends in the null return below.
            JSONObject root = new JSONObject(json);
            ConfigPayload payload = new ConfigPayload();
            payload.header = root.optJSONObject("header");
            // A missing "values" or "raw" object gives an empty map, never null.
            payload.values = toMap(root.optJSONObject("values"));
            payload.raw = toMap(root.optJSONObject("raw"));
            payload.sections = new HashMap<>();
            JSONObject sections = root.optJSONObject("sections");
            // A missing "sections" object leaves an empty map. A section whose value is not an
            // object is still kept, as an empty map.
            if (sections != null) {
                Iterator<String> names = sections.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    Map<String, String> section = new HashMap<>();
                    JSONObject fields = sections.optJSONObject(name);
                    if (fields != null) {
                        for (Map.Entry<String, Object> field : toMap(fields).entrySet()) {
                            // Section fields become text: {"count": 3} gives "3", and a JSON null
                            // gives "null".
                            section.put(field.getKey(), String.valueOf(field.getValue()));
                        }
                    }
                    payload.sections.put(name, section);
                }
            }
            // A missing "media" or "detail" object leaves that part null.
            payload.media = part(root.optJSONObject("media"));
            payload.detail = part(root.optJSONObject("detail"));
            return payload;
        } catch (Exception e) {
            return null;
        }
    }

    private static ConfigPayload.Part part(JSONObject json) {
        if (json == null) {
            return null;
        }
        ConfigPayload.Part part = new ConfigPayload.Part();
        part.json = json;
        return part;
    }

    /**
     * Values are kept as org.json returns them, so a nested object stays a JSONObject and a nested
     * array a JSONArray.
     */
    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
        }
        return map;
    }
}

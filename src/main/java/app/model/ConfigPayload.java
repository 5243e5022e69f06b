package app.model;

import java.util.Map;

import org.json.JSONObject;

/** A remote config: its header, values, event sections, raw device config, media and detail parts. */
public class ConfigPayload {
    public JSONObject header;
    public Map<String, Object> values;
    public Map<String, Map<String, String>> sections;
    public Map<String, Object> raw;
    public Part media;
    public Part detail;

    public static class Part {
        public JSONObject json;
    }
}

package app.config;

import org.json.JSONObject;

/** The user that the saved config names, for the ad network. */
public class AdInfo {
    private static final AdInfo instance = new AdInfo();

    public static AdInfo getInstance() {
        return instance;
    }

    public String getUserId() {
        return ConfigManager.getInstance().getUserId();
    }

    public String getUserData() {
        if (ConfigManager.getInstance().getExtras() == null) {
            return null;
        }
        return new JSONObject(ConfigManager.getInstance().getExtras()).toString();
    }
}

package app.config;

import analytics.Analytics;
import app.install.ActivityStack;

import android.app.Activity;

import org.json.JSONObject;

/** What the SDK does on the first foreground and with the media and detail parts of a config. */
public class Sdk {

    // Shows the app-open ad when one is ready.
    public static void tryOpen(String placement) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null && RemoteConfigManager.getInstance().isFallbackReady()) {
            RemoteConfigManager.getInstance().showFallback(activity, placement);
        }
    }

    public static void reportEvent(String mediaJson) {
        report("config_media", mediaJson);
    }

    public static void clearTag(String detailJson) {
        report("config_detail", detailJson);
    }

    private static void report(String name, String json) {
        try {
            Analytics.getInstance().logEvent(name, new JSONObject(json));
        } catch (Exception ignored) {
        }
    }
}

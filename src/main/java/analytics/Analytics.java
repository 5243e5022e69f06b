/*
 * Sends the SDK's events and user properties to Firebase Analytics. Each public method turns its
 * arguments into a Bundle of named parameters and passes it, with the event name, to one private
 * sender. The sender gets the Android context from AppContextHolder, so
 * AppContextHolder.setContext has to have run before any event is logged. Text values go in as
 * strings, while revenue, times, counters and switches keep their own Bundle types.
 */
package analytics;

import app.device.AppContextHolder;
import mediation.AdEvent;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

/** The SDK's analytics: every event, with its values as parameters, goes to Firebase Analytics. */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    /**
     * Fetches the Firebase instance on every call, using the context held by AppContextHolder,
     * rather than keeping an instance here.
     */
    private void send(String name, Bundle params) {
        FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext()).logEvent(name, params);
    }

    /**
     * Reads the arguments as name, value pairs, and a trailing name with no value is dropped:
     * ("a", "1", "b") gives only a=1. A null value is still put, under its name.
     */
    private static Bundle texts(String... namesAndValues) {
        Bundle params = new Bundle();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.putString(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Passes a null Bundle, so the event goes out with no parameters.
     */
    public void report(String name) {
        send(name, null);
    }

    // The three switches go with the event as one parameter, e.g. "011".
    public void logEvent(String name, boolean first, boolean second, boolean third) {
        send(name, texts("flags", (first ? "1" : "0") + (second ? "1" : "0") + (third ? "1" : "0")));
    }

    /**
     * Every value is sent as text through optString, so a number 3 arrives as "3". A null object
     * sends an empty Bundle.
     */
    public void logEvent(String name, JSONObject values) {
        Bundle params = new Bundle();
        if (values != null) {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.putString(key, values.optString(key));
            }
        }
        send(name, params);
    }

    public void logEvent(String name, String category, String action, String label) {
        send(name, texts("category", category, "action", action, "label", label));
    }

    public void logAdEvent(String name, String category, AdEvent event) {
        Bundle params = texts("category", category, "ad_unit_id", event.getAdUnitId(),
                "network", event.getNetworkName(), "placement", event.getPlacement(),
                "status", event.getStatus());
        // Revenue is the one parameter put as a double, so it stays numeric and is not turned into
        // text.
        params.putDouble("revenue", event.getRevenue());
        send(name, params);
    }

    public void reportTick(String sessionId, long sessionStart, long tickTime, long elapsed) {
        Bundle params = texts("session_id", sessionId);
        params.putLong("session_start", sessionStart);
        params.putLong("tick_time", tickTime);
        params.putLong("elapsed", elapsed);
        send("usage_tick", params);
    }

    public void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext()).setUserProperty(name, value);
    }

    public void trackEvent(String name, String value) {
        send(name, texts("value", value));
    }

    public void reportTrackingFailure(String name, boolean willRetry, String adid, String message,
                                      String timestamp, String eventToken, String callbackId,
                                      JSONObject response) {
        // The response object goes in as its JSON text, and a null response gives a null
        // parameter.
        Bundle params = texts("adid", adid, "message", message, "timestamp", timestamp,
                "event_token", eventToken, "callback_id", callbackId,
                "response", response == null ? null : response.toString());
        // Put after the text pairs because texts only builds string parameters.
        params.putBoolean("will_retry", willRetry);
        send(name, params);
    }
}

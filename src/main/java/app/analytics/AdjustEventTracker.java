/*
 * Sends analytics events to the Adjust SDK, resolving event names to Adjust tokens through a
 * name-to-token map that is persisted in preferences and cached in memory. The public track
 * methods funnel into one internal routine, which builds the event, attaches revenue and order id
 * only when they are usable, and logs the details in debug builds. setEventTokens replaces the map
 * and writes it to preferences as JSON, and getEventTokens lazily reloads it from there while the
 * cache is empty.
 */
package app.analytics;

import app.device.AppLauncher;
import app.device.DebugFlags;
import app.device.Logger;
import app.device.Prefs;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdjustEventTracker {
    private static final String logTag = Keys.Strings.get("", "");
    /**
     * Replaced wholesale by setEventTokens or by a fresh parse, and never mutated in place here;
     * an empty map counts as not loaded yet.
     */
    private static Map<String, String> cache = new HashMap<>();

    private static void trackEventInternal(String event, String eventToken, double revenue,
            String currency, String orderId) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);

        // Negative revenue means none, so trackEvent's -1 sends no revenue; 0 with a currency is
        // still attached.
        if (revenue >= 0 && !TextUtils.isEmpty(currency)) {
            adjustEvent.setRevenue(revenue, currency);
        }

        if (!TextUtils.isEmpty(orderId)) {
            adjustEvent.setOrderId(orderId);
        }

        Adjust.trackEvent(adjustEvent);

        if (DebugFlags.isDebug()) {
            StringBuilder builder = new StringBuilder();
            builder.append(Keys.Strings.get("", "")).append(event)
                    .append(Keys.Strings.get("", "")).append(eventToken)
                    .append(Keys.Strings.get("", "")).append(revenue)
                    .append(Keys.Strings.get("", "")).append(currency)
                    .append(Keys.Strings.get("", "")).append(orderId);
            Logger.log(logTag, builder.toString());
        }
    }

    /**
     * Sends the token directly, without a name lookup, and reports true regardless of outcome.
     */
    public static boolean trackRevenueEvent(String eventToken, double revenue, String currency,
            String orderId) {
        trackEventInternal(null, eventToken, revenue, currency, orderId);
        return true;
    }

    public static void trackEvent(String eventName) {
        trackMappedEvent(eventName, -1, null, null);
    }

    public static void trackEventWithRevenue(String eventName, double revenue, String currency) {
        trackMappedEvent(eventName, revenue, currency, null);
    }

    public static boolean trackMappedEvent(String eventName, double revenue, String currency,
            String orderId) {
        // Unknown names are logged and dropped with a false result rather than sent with a null
        // token.
        if (getEventTokens().containsKey(eventName)) {
            trackEventInternal(eventName, getEventTokens().get(eventName), revenue, currency,
                    orderId);
            return true;
        }

        Logger.log(logTag, Keys.Strings.get("", "") + eventName
                + Keys.Strings.get("", ""));
        return false;
    }

    private static Map<String, String> getEventTokens() {
        // An empty cache re-reads preferences on every call, so a stored map that is empty or
        // unparseable is retried each time.
        if (cache.isEmpty()) {
            String serialized = Prefs.getString(Keys.Strings.get("", ""), "");
            if (!TextUtils.isEmpty(serialized)) {
                cache = AppLauncher.parseMap(serialized);
                // Falls back to an empty map so callers can call containsKey without a null check.
                if (cache == null) {
                    cache = new HashMap<>();
                }
            }
        }
        return cache;
    }

    public static void setEventTokens(Map<String, String> eventTokens) {
        // A null argument is stored as an empty map, which serialises to "{}" in preferences.
        if (eventTokens == null) {
            eventTokens = new HashMap<>();
        }
        cache = eventTokens;
        Prefs.putString(Keys.Strings.get("", ""), new JSONObject(eventTokens)
                .toString());
    }
}

package analytics;

import org.json.JSONObject;

/** Reports a verified purchase's revenue in USD with its order. */
public class ClickReporter {

    public void report(boolean inApp, double usd, String orderId) {
        JSONObject values = new JSONObject();
        try {
            values.put("value_usd", usd).put("order_id", orderId);
        } catch (Exception ignored) {
        }
        Analytics.getInstance().logEvent(inApp ? "iap_revenue" : "subscription_revenue", values);
    }
}

package analytics;

import org.json.JSONObject;

/** Reports a verified purchase: product, order and price in its own currency. */
public class InstallReporter {

    public void report(String sku, String orderId, long priceMicros, String currency) {
        JSONObject values = new JSONObject();
        try {
            values.put("sku", sku).put("order_id", orderId)
                    .put("price", priceMicros / 1000000.0).put("currency", currency);
        } catch (Exception ignored) {
        }
        Analytics.getInstance().logEvent("purchase", values);
    }
}

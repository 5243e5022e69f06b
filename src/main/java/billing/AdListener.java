package billing;

import app.device.Logger;

import java.util.Map;

import org.json.JSONObject;

/** The purchase event log, and prices converted to USD. */
public class AdListener {
    public static final String RECEIVED = "purchase_received";
    public static final String PURCHASE_START = "purchase_start";
    public static final String PURCHASE_CONFIRMED = "purchase_confirmed";
    public static final String REMOVED = "purchase_removed";
    public static final String VERIFIED = "purchase_verified";

    private static final String TAG = "Purchase";

    // USD for one unit of each currency (fixed rates)
    private static final Map<String, Double> USD_RATES = Map.of(
            "USD", 1.0, "EUR", 1.08, "GBP", 1.27, "JPY", 0.0067, "CNY", 0.14,
            "KRW", 0.00073, "INR", 0.012, "BRL", 0.18, "CAD", 0.73, "AUD", 0.66);

    // orderId, price and revenue below 0 mean none; null texts are left out.
    public static void logEvent(String event, String source, String sku, String type, long orderId,
                                String token, double price, String currency, double revenue,
                                String error, String message) {
        JSONObject values = new JSONObject();
        try {
            values.put("source", source).put("sku", sku).put("type", type).put("orderId", orderId)
                    .put("token", token).put("price", price).put("currency", currency)
                    .put("revenue", revenue).put("error", error).put("message", message);
        } catch (Exception ignored) {
        }
        Logger.info(TAG, event + " " + values);
    }

    // A price in USD; 0 for a currency without a rate.
    public static double convert(String currency, double price) {
        Double rate = currency == null ? null : USD_RATES.get(currency);
        return rate == null ? 0 : price * rate;
    }
}

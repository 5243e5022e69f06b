/*
 * Builds the JSON body of a verification request from one Detail, putting its four fields into an
 * inner object under the key "detail".
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/** A subscription's verification request to the SDK's server: what was bought, at what price. */
public class AdInfo {

    public static class Detail {
        public double price;
        public String currency;
        public String orderId;
        public String sku;
    }

    public Detail detail;

    /**
     * detail must be non-null; a JSONException, such as one from a NaN price that JSONObject
     * refuses, gives null instead of a body.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("price", detail.price);
            json.put("currency", detail.currency);
            json.put("orderId", detail.orderId);
            json.put("sku", detail.sku);
            return new JSONObject().put("detail", json).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}

package model;

import org.json.JSONObject;

/** One offer of a subscription, as given to the game. */
public class SkuItem {
    public String sku;
    public String title;
    public String description;
    public long priceMicros;
    public String currency;
    public String type;
    public String label;
    public long expiry;

    // The game's JSON holds a subscription's offers as this text.
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("sku", sku).put("title", title).put("description", description)
                    .put("priceMicros", priceMicros).put("currency", currency)
                    .put("type", type).put("label", label).put("expiry", expiry);
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}

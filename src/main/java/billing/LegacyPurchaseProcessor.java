/*
 * Queries products and builds purchase flows through Play Billing's sku-details API. The inherited
 * queryDetails calls query once for each product kind, and each response turns Play's SkuDetails
 * into Products keyed by sku. Those Products go to the shared listed step, which keeps them for
 * the getters and launchFlow. A purchase flow gets its SkuDetails from a kept Product.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Products and the purchase flow through Play Billing's older sku-details API (no offers). */
public class LegacyPurchaseProcessor extends PurchaseProcessor {

    public LegacyPurchaseProcessor(BillingClient client, PurchaseListener purchaseListener, QueryListener queryListener) {
        super(client, purchaseListener, queryListener);
    }

    @Override
    protected void query(final String type, Set<String> skus) {
        // type is the kind passed down by queryDetails, either in-app or subscription.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skus)).setType(type).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
                Map<String, Product> found = new HashMap<>();
                // A null details list gives an empty map, which is still passed to listed so the
                // query listener gets Play's result.
                for (int i = 0; details != null && i < details.size(); i++) {
                    SkuDetails d = details.get(i);
                    Product product = new Product();
                    product.details = d;
                    // The kind comes from the query, since one query asks for a single type.
                    product.subscription = BillingClient.ProductType.SUBS.equals(type);
                    product.title = d.getTitle();
                    product.description = d.getDescription();
                    product.priceMicros = d.getPriceAmountMicros();
                    product.currency = d.getPriceCurrencyCode();
                    // Keyed by sku, so a sku that Play lists again replaces the earlier Product
                    // when listed merges it.
                    found.put(d.getSku(), product);
                }
                listed(type, billingResult, found);
            }
        });
    }

    @Override
    protected BillingFlowParams.Builder flowFor(Product product, String offerToken) {
        // offerToken is not used, because this API has no offers. The cast works only for a
        // Product that this class's query made.
        return BillingFlowParams.newBuilder().setSkuDetails((SkuDetails) product.details);
    }
}

/*
 * Queries products and builds purchase flows through Play Billing's product-details API. query
 * asks for every sku as the given kind, turns each ProductDetails into a Product and hands the map
 * to listed. The price comes from the one-time offer or from the first subscription offer. Each
 * subscription offer's token is collected into the Product's offers array. flowFor then builds the
 * flow from the kept ProductDetails, with an offer token for subscriptions.
 */
package billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** Products and the purchase flow through Play Billing's product-details API. */
public class PlayPurchaseProcessor extends PurchaseProcessor {

    public PlayPurchaseProcessor(BillingClient client, PurchaseListener purchaseListener, QueryListener queryListener) {
        super(client, purchaseListener, queryListener);
    }

    @Override
    protected void query(final String type, Set<String> skus) {
        // Each sku is asked for as the same kind, so queryDetails calls this once for in-app and
        // once for subscription.
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String sku : skus) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> details) {
                        Map<String, Product> found = new HashMap<>();
                        // Each product Play returns is keyed by its product id. A sku Play does
                        // not know is left out and is not in the map.
                        for (ProductDetails d : details) {
                            found.put(d.getProductId(), product(d));
                        }
                        listed(type, billingResult, found);
                    }
                });
    }

    private static Product product(ProductDetails details) {
        Product product = new Product();
        product.details = details;
        product.title = details.getTitle();
        product.description = details.getDescription();
        // An in-app product's price and currency come from its one-time offer. Without one, they
        // stay 0 and null.
        if (details.getOneTimePurchaseOfferDetails() != null) {
            product.priceMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            product.currency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // Only a subscription product has subscription offer details, so a non-null list marks it
        // as a subscription.
        product.subscription = offers != null;
        for (int i = 0; offers != null && i < offers.size(); i++) {
            // The first offer's first pricing phase sets the price. With an intro phase of 0.99
            // before 4.99 a month, priceMicros is 990000.
            if (i == 0) {
                ProductDetails.PricingPhase phase = offers.get(i).getPricingPhases().getPricingPhaseList().get(0);
                product.priceMicros = phase.getPriceAmountMicros();
                product.currency = phase.getPriceCurrencyCode();
            }
            // BillingManager reads an offer's fields under hidden (empty, colliding) names: the offer
            // goes under "" as its token, what the game hands back to launchPurchaseFlow.
            try {
                product.offers.put(new JSONObject().put("", offers.get(i).getOfferToken()));
            } catch (Exception ignored) {
            }
        }
        return product;
    }

    // A subscription is bought through one of its offers: the one given, or its first.
    @Override
    protected BillingFlowParams.Builder flowFor(Product product, String offerToken) {
        // Works only for a Product made by this class's query, which stores ProductDetails.
        ProductDetails details = (ProductDetails) product.details;
        BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // A token the game passes in takes priority over the default below.
        if (!TextUtils.isEmpty(offerToken)) {
            params.setOfferToken(offerToken);
        } else if (product.subscription && !details.getSubscriptionOfferDetails().isEmpty()) {
            params.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        // Play is given a one-item list holding the product's params.
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params.build()));
    }
}

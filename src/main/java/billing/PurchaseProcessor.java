package billing;

import app.device.Logger;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Products, purchases and the purchase flow through Play Billing; its makers query the products
 * with one of Play's two APIs and keep what Play lists here.
 */
public abstract class PurchaseProcessor {
    protected static final String TAG = "PurchaseProcessor";

    /** What Play listed for one product. */
    protected static class Product {
        boolean subscription;
        String title;
        String description;
        long priceMicros;
        String currency;
        JSONArray offers = new JSONArray();
        // Play's own details, for the purchase flow
        Object details;
    }

    protected final BillingClient client;
    private final PurchaseListener purchaseListener;
    private final QueryListener queryListener;
    private final Map<String, Product> products = new HashMap<>();

    protected PurchaseProcessor(BillingClient client, PurchaseListener purchaseListener, QueryListener queryListener) {
        this.client = client;
        this.purchaseListener = purchaseListener;
        this.queryListener = queryListener;
    }

    // Asks Play for the products of one kind (BillingClient.ProductType).
    protected abstract void query(String type, Set<String> skus);

    protected abstract BillingFlowParams.Builder flowFor(Product product, String offerToken);

    // Keeps what Play listed for one kind and tells the query listener.
    protected void listed(String type, BillingResult result, Map<String, Product> found) {
        products.putAll(found);
        queryListener.onQueryResult(result, BillingClient.ProductType.INAPP.equals(type),
                found.keySet().toArray(new String[0]));
    }

    // The SDK names the kind with a hidden (empty) string: a kind not named asks Play for both.
    public void queryDetails(String skuType, Set<String> skus) {
        if (!BillingClient.ProductType.SUBS.equals(skuType)) {
            query(BillingClient.ProductType.INAPP, skus);
        }
        if (!BillingClient.ProductType.INAPP.equals(skuType)) {
            query(BillingClient.ProductType.SUBS, skus);
        }
    }

    private Product product(String sku) {
        Product product = products.get(sku);
        return product == null ? new Product() : product;
    }

    public boolean isSubscription(String sku) {
        return product(sku).subscription;
    }

    public String getTitle(String sku) {
        return product(sku).title;
    }

    public String getDescription(String sku) {
        return product(sku).description;
    }

    public long getPriceMicros(String sku) {
        return product(sku).priceMicros;
    }

    // The amount paid for the product, in micros: its price.
    public long getPriceAmount(String sku) {
        return getPriceMicros(sku);
    }

    public String getCurrency(String sku) {
        return product(sku).currency;
    }

    public JSONArray getOfferDetails(String sku) {
        return product(sku).offers;
    }

    // Hands each purchase that Play reports to the purchase listener.
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Logger.info(TAG, "no purchases: Play answered " + billingResult.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            purchaseListener.onPurchase(purchase);
        }
    }

    // Hands each purchase the user owns of one kind to the purchase listener.
    public void sync(final boolean inApp) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(inApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                .build();
        client.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                Logger.debug(TAG, (inApp ? "owned in-app purchases: " : "owned subscriptions: ") + purchases.size());
                onPurchasesUpdated(billingResult, new ArrayList<>(purchases));
            }
        });
    }

    // The order the SDK's server opened goes with the purchase when the game gives no profile.
    public void launchFlow(Activity activity, String sku, String offerToken, long receipt,
                           String obfuscatedAccount, String obfuscatedProfile) {
        Product product = products.get(sku);
        if (product == null) {
            Logger.warn(TAG, "not listed by Play: " + sku);
            return;
        }
        BillingFlowParams.Builder flow = flowFor(product, offerToken);
        if (!TextUtils.isEmpty(obfuscatedAccount)) {
            flow.setObfuscatedAccountId(obfuscatedAccount);
        }
        flow.setObfuscatedProfileId(TextUtils.isEmpty(obfuscatedProfile) ? String.valueOf(receipt) : obfuscatedProfile);
        BillingResult result = client.launchBillingFlow(activity, flow.build());
        Logger.info(TAG, "purchase flow for " + sku + ", order " + receipt + ": " + result.getResponseCode());
    }
}

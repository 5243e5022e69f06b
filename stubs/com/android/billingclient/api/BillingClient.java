// Stand-in for Google Play Billing (not the vendor's code): the client. It answers unpaid, on the main
// looper: it connects when the Play Store (com.android.vending) is installed and is otherwise
// disconnected; it lists each product asked for, its id as its title, at 990000 micros USD; a purchase
// flow ends cancelled; the user owns no purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingClient";

    // Never set by the project: a test may set it (reflection) to have a purchase flow end paid.
    private static boolean paid;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without any check, whereas the real builder throws when no listener was set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only an installed package is checked, whereas the real client binds to the
                    // Play billing service, which can fail or disconnect later.
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    ready = true;
                } catch (Exception e) {
                    ready = false;
                }
                Log.i(TAG, ready ? "setup finished" : "service disconnected: no Play Store");
                if (ready) {
                    stateListener.onBillingSetupFinished(ok());
                } else {
                    stateListener.onBillingServiceDisconnected();
                }
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    // A connected Play Store supports every feature the SDK asks for.
    public BillingResult isFeatureSupported(String feature) {
        return ready ? ok() : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> list = new ArrayList<>();
        // No lookup is made, so unknown ids still come back, while the real client returns only
        // products set up for the app.
        for (QueryProductDetailsParams.Product product : params.products) {
            list.add(new ProductDetails(product.id, ProductType.SUBS.equals(product.type)));
        }
        Log.i(TAG, "queryProductDetailsAsync " + list.size());
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onProductDetailsResponse(ok(), list);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        Log.i(TAG, "querySkuDetailsAsync " + list.size());
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onSkuDetailsResponse(ok(), list);
            }
        });
    }

    /**
     * Shows no purchase screen and ignores the activity, whereas the real flow opens the Play
     * purchase dialog before the listener hears back.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String product = params.skuDetails != null ? params.skuDetails.getSku()
                : params.products.get(0).details.getProductId();
        Log.i(TAG, "launchBillingFlow " + product + (paid ? ": paid" : ": cancelled"));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    // The SDK reads a purchase's fields under its hidden (empty) names.
                    String json = "{}";
                    try {
                        json = new JSONObject().put("", product).toString();
                    } catch (Exception ignored) {
                    }
                    listener.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(json)));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null);
                }
            }
        });
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        Log.i(TAG, "queryPurchasesAsync " + params.type);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onQueryPurchasesResponse(ok(), new ArrayList<Purchase>());
            }
        });
    }
}

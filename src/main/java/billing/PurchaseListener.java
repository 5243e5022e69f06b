package billing;

import com.android.billingclient.api.Purchase;

/** Told each purchase that Play reports, bought now or owned. */
public interface PurchaseListener {
    void onPurchase(Purchase purchase);
}

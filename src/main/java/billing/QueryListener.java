package billing;

import com.android.billingclient.api.BillingResult;

/** Told the products Play listed for one kind (in-app or subscription). */
public interface QueryListener {
    void onQueryResult(BillingResult billingResult, boolean inAPP, String[] skus);
}

// Stand-in for Amazon APS/DTB (not the vendor's code): a bid request that always answers "no bid".
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes == null ? new DTBAdSize[0] : sizes;
    }

    /**
     * Always fails with a no-bid error and makes no network request, unlike the real SDK, which
     * can return a bid.
     */
    public void loadAd(DTBAdCallback callback) {
        StringBuilder slots = new StringBuilder();
        for (DTBAdSize size : sizes) {
            if (slots.length() > 0) slots.append(',');
            slots.append(size == null ? "null" : size.slotId);
        }
        String message = TextUtils.isEmpty(AdRegistration.getAppKey())
                ? "no bid: AdRegistration not registered, slot=" + slots
                : "no bid for slot=" + slots;
        AdError error = new AdError(-1, message);
        Log.i(AdRegistration.TAG, "bid request sizes=" + Arrays.toString(sizes) + " -> " + message);
        new Handler(Looper.getMainLooper()).post(() -> { if (callback != null) callback.onFailure(error); });
    }
}

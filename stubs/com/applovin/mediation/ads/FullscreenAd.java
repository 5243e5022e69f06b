// Stand-in for AppLovin MAX (not the vendor's code): load/show logic shared by the full-screen ad types.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final String adUnitId;
    private final String kind;
    private final Context context;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean ready;

    FullscreenAd(String kind, String adUnitId, Context context) {
        this.kind = kind;
        this.adUnitId = adUnitId;
        this.context = context;
        Log.i(StandIn.TAG, kind + " created unit=" + adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        StandIn.load(kind, context, adUnitId, listener, loaded -> {
            ad = loaded;
            ready = loaded != null;
        });
    }

    public boolean isReady() {
        return ready;
    }

    void logExtra(String key, Object value) {
        Log.i(StandIn.TAG, kind + " local extra parameter unit=" + adUnitId + " " + key + "=" + value);
    }

    void show() {
        MaxAdListener l = listener;
        MaxAdRevenueListener r = revenueListener;
        MaxAd shown = ad;
        if (!ready) {
            MaxError error = StandIn.error(-3, "ad not ready");
            Log.i(StandIn.TAG, kind + " show failed unit=" + adUnitId + " not ready");
            StandIn.post(() -> { if (l != null) l.onAdDisplayFailed(shown, error); });
            return;
        }
        ready = false;
        Log.i(StandIn.TAG, kind + " show unit=" + adUnitId + " revenue=" + StandIn.REVENUE);
        StandIn.post(() -> { if (l != null) l.onAdDisplayed(shown); });
        StandIn.post(() -> { if (r != null) r.onAdRevenuePaid(shown); });
        afterRevenue(l, shown);
        // Hidden is posted right after display, with no ad ever on screen; in AppLovin MAX it
        // comes only when the user closes the ad.
        StandIn.post(() -> { if (l != null) l.onAdHidden(shown); });
    }

    // Hook between the revenue and hidden callbacks (used by rewarded ads).
    void afterRevenue(MaxAdListener l, MaxAd shown) {
    }
}

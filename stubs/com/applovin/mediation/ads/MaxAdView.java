// Stand-in for AppLovin MAX (not the vendor's code): banner view; loads like full-screen ads, displays when attached.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean showing;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        Log.i(StandIn.TAG, "banner created unit=" + adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * The value is only logged, not kept for later loads as AppLovin MAX does.
     */
    public void setLocalExtraParameter(String key, Object value) {
        Log.i(StandIn.TAG, "banner local extra parameter unit=" + adUnitId + " " + key + "=" + value);
    }

    public void loadAd() {
        // display() posts onAdDisplayed, so it arrives after onAdLoaded.
        StandIn.load("banner", getContext(), adUnitId, listener, loaded -> {
            ad = loaded;
            if (isAttachedToWindow()) display();
        });
    }

    /**
     * Only logs, and no new ad is ever loaded here, whereas AppLovin MAX reloads the banner on a
     * timer.
     */
    public void startAutoRefresh() {
        Log.i(StandIn.TAG, "banner auto refresh on unit=" + adUnitId);
    }

    public void stopAutoRefresh() {
        Log.i(StandIn.TAG, "banner auto refresh off unit=" + adUnitId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!showing) return;
        showing = false;
        MaxAdViewAdListener l = listener;
        MaxAd shown = ad;
        Log.i(StandIn.TAG, "banner hidden unit=" + adUnitId);
        StandIn.post(() -> { if (l != null) l.onAdHidden(shown); });
    }

    private void display() {
        if (ad == null || showing) return;
        showing = true;
        MaxAdViewAdListener l = listener;
        MaxAd shown = ad;
        Log.i(StandIn.TAG, "banner displayed unit=" + adUnitId);
        StandIn.post(() -> { if (l != null) l.onAdDisplayed(shown); });
    }
}

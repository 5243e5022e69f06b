// Stand-in for AppLovin MAX (not the vendor's code): shared load check, main-looper posting and result objects.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

final class StandIn {
    static final String TAG = "AppLovinStandIn";
    static final double REVENUE = 0.0015;

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // Answers a load on the main looper: fails if the SDK is not initialized or the id is empty.
    // The result (the ad, or null on failure) goes to onResult just before the listener is called.
    static void load(String kind, Context context, String adUnitId, MaxAdListener l, Consumer<MaxAd> onResult) {
        MaxError error = !AppLovinSdk.getInstance(context).isInitialized()
                ? error(-1, "AppLovin SDK not initialized")
                : TextUtils.isEmpty(adUnitId) ? error(-2, "empty ad unit id") : null;
        Log.i(TAG, kind + (error == null ? " load ok unit=" + adUnitId : " load failed unit=" + adUnitId + " " + error));
        post(() -> {
            MaxAd ad = error == null ? ad(adUnitId) : null;
            onResult.accept(ad);
            if (l == null) return;
            if (ad != null) l.onAdLoaded(ad);
            else l.onAdLoadFailed(adUnitId, error);
        });
    }

    static MaxAd ad(String adUnitId) {
        return new MaxAd() {
            public String getAdUnitId() { return adUnitId; }
            public String getNetworkPlacement() { return adUnitId; }
            public String getNetworkName() { return "AppLovin"; }
            public double getRevenue() { return REVENUE; }
            public String getPlacement() { return null; }
            public String toString() { return "MaxAd unit=" + adUnitId; }
        };
    }

    static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() { return code; }
            public String getMessage() { return message; }
            public String toString() { return "MaxError " + code + ": " + message; }
        };
    }

    static MaxReward reward(String label, int amount) {
        return new MaxReward() {
            public String toString() { return "MaxReward " + label + " x" + amount; }
        };
    }
}

/*
 * Wraps the manager's interstitial slot with the same cap logic as the other capped wrappers. The
 * relay listener forwards callbacks, caches the loaded event, clears it on failure or hide, and
 * records a show on hide. A rewarded flag is kept alongside, and only its getter and setter touch
 * it.
 */
package app.ads.wrapper;

import android.app.Activity;
import analytics.Analytics;
import app.device.Prefs;
import Keys.Strings;
import mediation.AdEvent;
import mediation.AdListener;
import mediation.AppLovinAdapterManager;

public class ToggleableAdWrapper extends FrequencyCappedAd {
    /**
     * Only stored and returned here; nothing in this class changes its behaviour based on it.
     */
    private boolean rewarded = false;

    private final AdListener relayListener = new AdListener() {
        @Override
        public void onAdRequested(AdEvent e) {
            if (listener != null) listener.onAdRequested(e);
        }

        @Override
        public void onAdLoaded(AdEvent e) {
            if (listener != null) listener.onAdLoaded(e);
            loadedAd = e;
        }

        @Override
        public void onAdLoadFailed(int code, String message) {
            loadedAd = null;
            if (listener != null) listener.onAdLoadFailed(code, message);
        }

        @Override
        public void onAdClicked(AdEvent e) {
            if (listener != null) listener.onAdClicked(e);
        }

        // Expand callbacks are not passed on, while clicks are.
        @Override
        public void onAdExpanded(AdEvent e) {
        }

        @Override
        public void onAdDisplayed(AdEvent e) {
            if (listener != null) listener.onAdDisplayed(e);
        }

        @Override
        public void onUserRewarded(AdEvent e) {
            if (listener != null) listener.onUserRewarded(e);
        }

        @Override
        public void onAdHidden(AdEvent e) {
            if (listener != null) listener.onAdHidden(e);
            loadedAd = null;
            // Counting happens on hide rather than on display, so an ad that is shown but never
            // hidden does not use up the cap.
            recordShow();
        }
    };
    private AdEvent loadedAd;

    public ToggleableAdWrapper(AdListener l) {
        super(l);
        AppLovinAdapterManager.getInstance().setInterstitialListener(relayListener);
    }

    @Override
    public String getAdId() {
        return Strings.get("", "");
    }

    @Override
    public boolean isReady() {
        // With max -1 the cap never blocks, so readiness depends only on the manager; with the
        // default max of 0 it is always false.
        return !isCapReached() && AppLovinAdapterManager.getInstance().isInterstitialReady();
    }

    @Override
    String getStorageKey() {
        return Strings.get("", "");
    }

    public void resetCount() {
        // Writes 0 back under the same key the constructor reads, so the reset survives a restart.
        showCount = 0;
        Prefs.putInt(getStorageKey(), showCount);
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    @Override
    public void show(Activity act, String tag) {
        // Logs only when a loaded event is cached; the manager is asked to show the ad either way.
        if (loadedAd != null)
            Analytics.getInstance().logAdEvent(Strings.get("", ""), Strings.get("", ""), loadedAd);

        AppLovinAdapterManager.getInstance().showInterstitialAd(act, tag);
    }
}

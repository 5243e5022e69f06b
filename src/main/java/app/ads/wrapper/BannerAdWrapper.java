/*
 * Wraps the shared mediation manager's banner slot. A relay listener caches the latest loaded
 * event and forwards callbacks to the caller's listener, and showBanner logs that cached event to
 * analytics before asking the manager to display the banner. Nothing here calls recordShow, so the
 * inherited show count keeps whatever value it had when restored.
 */
package app.ads.wrapper;

import android.app.Activity;
import analytics.Analytics;
import Keys.Strings;
import mediation.AdEvent;
import mediation.AdListener;
import mediation.AppLovinAdapterManager;

public class BannerAdWrapper extends FrequencyCappedAd {

    /**
     * Forwards adapter callbacks to the caller's listener, skipping it when null, and tracks
     * loadedAd: set on load, cleared on hide or load failure.
     */
    private final AdListener relayListener = new AdListener() {
        @Override
        public void onAdRequested(AdEvent e) {
            if (listener != null) listener.onAdRequested(e);
        }

        @Override
        public void onAdLoaded(AdEvent e) {
            loadedAd = e;
            if (listener != null) listener.onAdLoaded(e);
        }

        @Override
        public void onAdHidden(AdEvent e) {
            loadedAd = null;
            if (listener != null) listener.onAdHidden(e);
        }

        @Override
        public void onAdDisplayed(AdEvent e) {
            if (listener != null) listener.onAdDisplayed(e);
        }

        @Override
        public void onUserRewarded(AdEvent e) {
            if (listener != null) listener.onUserRewarded(e);
        }


        // Click and expand callbacks stop here and are not passed to the caller's listener.
        @Override
        public void onAdClicked(AdEvent e) {
        }

        @Override
        public void onAdExpanded(AdEvent e) {
        }


        @Override
        public void onAdLoadFailed(int code, String message) {
            loadedAd = null;
            if (listener != null) listener.onAdLoadFailed(code, message);
        }
    };
    private AdEvent loadedAd;

    public BannerAdWrapper(AdListener l) {
        super(l);
        // Field initializers run after super(l) returns, so relayListener already exists when it
        // is registered here.
        AppLovinAdapterManager.getInstance().setBannerListener(relayListener);
    }

    @Override
    public String getAdId() {
        // With no ad id, the log line in isCapReached prints null for this wrapper.
        return null;
    }

    @Override
    public boolean isReady() {
        // Readiness comes only from the manager; the frequency cap is not consulted.
        return AppLovinAdapterManager.getInstance().isBannerReady();
    }

    @Override
    String getStorageKey() {
        // This null key is what the base constructor hands to Prefs.getInt when restoring the
        // count.
        return null;
    }

    public void resetBanner(int size) {
        AppLovinAdapterManager.getInstance()
                .resetBanner(size);
    }

    public void showBanner(Activity act, int size, int position, int offset) {
        // Logs only while a load event is cached, that is after onAdLoaded and before any hide or
        // failure; the banner is shown either way.
        if (loadedAd != null)
            Analytics.getInstance().logAdEvent(Strings.get("", ""), Strings.get("", ""), loadedAd);
        AppLovinAdapterManager.getInstance().showBanner(act, size, position, offset);
    }

    @Override
    public void show(Activity act, String tag) {
    }
}

package app.ads.wrapper;

import android.app.Activity;
import analytics.Analytics;
import Keys.Strings;
import mediation.AdEvent;
import mediation.AdListener;
import mediation.AppLovinAdapterManager;

public class BannerAdWrapper extends FrequencyCappedAd {

    private final AdListener listener5 = new AdListener() {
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
        public void onAdClosed(AdEvent e) {
            loadedAd = null;
            if (listener != null) listener.onAdClosed(e);
        }

        @Override
        public void onAdStarted(AdEvent e) {
            if (listener != null) listener.onAdStarted(e);
        }

        @Override
        public void onAdCompleted(AdEvent e) {
            if (listener != null) listener.onAdCompleted(e);
        }


        @Override
        public void onAdClicked(AdEvent e) {
        }

        @Override
        public void onAdExpanded(AdEvent e) {
        }


        @Override
        public void onAdLoadFailed(int p1, String p2) {
            loadedAd = null;
            if (listener != null) listener.onAdLoadFailed(p1, p2);
        }
    };
    private AdEvent loadedAd;

    public BannerAdWrapper(AdListener l) {
        super(l);
        AppLovinAdapterManager.getInstance().setInterstitialListener(listener5);
    }

    @Override
    public String getAdId() {
        return null;
    }

    @Override
    public boolean isReady() {
        return AppLovinAdapterManager.getInstance().isInterstitialReady();
    }

    @Override
    String getStorageKey() {
        return null;
    }

    public void setPosition(int position) {
        AppLovinAdapterManager.getInstance()
                .showInterstitialOfKind(position);
    }

    public void showBanner(Activity act, int position, int height_percent, int width_percent) {
        if (loadedAd != null)
            Analytics.getInstance().logEvent(Strings.get("", ""), Strings.get("", ""), loadedAd);
        AppLovinAdapterManager.getInstance().showInterstitialForPosition(act, position, height_percent, width_percent);
    }

    @Override
    public void show(Activity act, String tag) {
    }
}

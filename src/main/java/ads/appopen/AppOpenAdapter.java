/*
 * Wraps a MaxAppOpenAd for the shared ad controller: createAd builds the ad and attaches the SDK
 * and revenue listeners, loadAd requests a fill and reports a request event, and showAd puts it on
 * screen. The SDK callbacks in adListener update loadedAd, the displayed flag and retryCount, and
 * forward events to the optional listener. The displayed flag stops reloads while an ad is
 * showing, and onAdHidden clears it and starts the next load. Nothing loads until createAd has
 * run, because appOpenAd starts null, and guarded loads also wait for the SDK to report that it is
 * initialized.
 */
package ads.appopen;

import ads.base.BaseAdController;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

import mediation.AdEvent;
import mediation.AdListener;

/**
 * مدیریت App Open Ads (AppLovin MAX).
 * - سیاست تلاش مجدد توسط BaseAdController
 */
public class AppOpenAdapter extends BaseAdController {

    private MaxAppOpenAd appOpenAd;

    /**
     * True from onAdDisplayed until onAdHidden, and while it is set loadIfNeeded will not start a
     * new load.
     */
    private boolean displayed = false;

    public AppOpenAdapter(String adUnitId, AdListener eventsListener) {
        // Both bidding ids are passed as null, so this adapter gives the base controller only a
        // unit id and a listener.
        super(adUnitId, null, null, eventsListener);
    }

    /**
     * Loads only when the SDK is initialized, no ad is on screen, createAd has already built the
     * ad and it does not yet hold a ready ad; in every other case it does nothing.
     */
    private void loadIfNeeded() {
        // فقط وقتی SDK مقداردهی شده، لود انجام می‌شه
        if (!AppLovinSdk.getInstance(app.device.AppContextHolder.getInstance().getContext()).isInitialized()) {
            return;
        }
        if (!displayed && appOpenAd != null && !appOpenAd.isReady()) {
            loadAd();
        }
    }

    public void ensureLoaded() {
        loadIfNeeded();
    }

    @Override
    public void loadAd() {
        // loadAd itself skips the SDK-initialized check that loadIfNeeded does, so a direct call
        // loads as soon as the ad object exists.
        if (appOpenAd != null) {
            appOpenAd.loadAd();
            if (listener != null) {
                AdEvent evt = new AdEvent();
                evt.setEventType(Keys.Strings.lookup("", ""));
                evt.setEventName(Keys.Strings.lookup("", ""));
                evt.setAdUnitId(adUnitId);
                listener.onAdRequested(evt);
            }
        }
    }

    @Override
    public boolean isReady() {
        // A false answer triggers a guarded load, so polling isReady also refills the ad, but the
        // value returned is the one read before that load starts.
        boolean ready = (appOpenAd != null && appOpenAd.isReady());
        if (!ready) {
            loadIfNeeded();
        }
        return ready;
    }

    @Override
    protected void createAd() {
        // Built on the application context from AppContextHolder, so the ad is not tied to any
        // single activity.
        appOpenAd = new MaxAppOpenAd(adUnitId, app.device.AppContextHolder.getInstance().getContext());
        appOpenAd.setListener(adListener);
        appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (listener != null) listener.onAdRevenuePaid(buildEventDetailed(ad, false));
            }
        });
    }

    @Override
    protected void showAd(Activity idleActivity) {
        if (appOpenAd != null) {
            appOpenAd.showAd();
        }
    }

    private final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            loadedAd = ad;
            if (listener != null) listener.onAdLoaded(buildEventDetailed(ad, false));
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // The load failure is not passed to the listener; retrying is left to the base
            // controller.
            loadedAd = null;
            scheduleRetry();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            loadedAd = null;
            displayed = true;
            if (listener != null) listener.onAdDisplayed(buildEventDetailed(ad, false));
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // The failed ad is dropped and a fresh guarded load is requested, but no event reaches
            // the listener.
            loadIfNeeded();
            retryCount = 0;
            loadedAd = null;
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (listener != null) listener.onAdClicked(buildEventDetailed(ad, false));
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            loadedAd = null;
            // Must be cleared before loadIfNeeded below, or its guard would block the reload for
            // the next open.
            displayed = false;
            retryCount = 0;
            loadIfNeeded();
            if (listener != null) listener.onAdHidden(buildEventDetailed(ad, false));
        }
    };
}

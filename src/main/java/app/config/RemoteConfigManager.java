/*
 * Holds one process-wide set of four ad wrappers (fields interstitialLoader, rewardedLoader,
 * bannerLoader and appOpenLoader), each built in the constructor around its own listener. Three
 * config methods can each replace one wrapper from a JSON string, and each takes effect only once.
 * The show and readiness methods choose a wrapper. The listeners turn that wrapper's ad events
 * into analytics logs and app-state calls, formatting ad unit ids through AppLauncher. The
 * full-screen listeners share changedRecently, lastChangeTime and active through markChanged and
 * setActive, and showFallback reads these fields to hold back the app-open ad right after another
 * ad.
 */
package app.config;

import analytics.Analytics;
import analytics.UiThread;

import app.ads.wrapper.BannerAdWrapper;
import app.ads.wrapper.ForwardingAdWrapper;
import app.ads.wrapper.ReadyCheckAdWrapper;
import app.ads.wrapper.ToggleableAdWrapper;
import app.device.AppLauncher;
import app.device.Logger;

import core.App;

import identity.DeviceIdProvider;

import mediation.AdEvent;
import mediation.AdListener;
import mediation.AppLovinAdapterManager;

import strings.StringDecoder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor is private, so the only instance comes from getInstance.
 */
public class RemoteConfigManager {
    /**
     * volatile, so a thread that sees a non-null value in getInstance's unlocked first check also
     * sees the writes the constructor made.
     */
    private static volatile RemoteConfigManager instance;

    /**
     * Maps three keys, seeded with false in the constructor, to whether their load method has
     * finished; each load method reads and then sets one key.
     */
    private final Map<String, Boolean> loadedFlags = new HashMap<>();

    /**
     * All four wrappers are non-null once the constructor ends, but the load methods may swap in
     * new instances, and every user checks for null before calling one.
     */
    private ToggleableAdWrapper interstitialLoader = null;
    private ReadyCheckAdWrapper rewardedLoader = null;
    private BannerAdWrapper bannerLoader = null;
    private ForwardingAdWrapper appOpenLoader = null;

    /**
     * changedRecently and lastChangeTime are written together only by markChanged and are read
     * only by isRecentlyChanged.
     */
    private boolean changedRecently = false;
    /**
     * Set true by any full-screen click and false by a full-screen hide; showFallback also clears
     * it when it skips a request.
     */
    private boolean active = false;
    private long lastChangeTime = 0;

    /**
     * Banner Listener
     */
    private final AdListener bannerListener = new AdListener() {
        @Override
        public void onError(int code, String message) {

        }

        @Override
        public void onUserRewarded(AdEvent adEvent) {

        }

        @Override
        public void onAdHidden(AdEvent adEvent) {
            // A banner hide goes only to the app state, with no analytics log, unlike the click
            // and display events below.
            App.get().getState().onBannerHidden(AppLauncher.format(adEvent.getAdUnitId()));
        }

        @Override
        public void onAdClicked(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
            App.get().getState().onBannerClicked(AppLauncher.format(adEvent.getAdUnitId()));
        }

        @Override
        public void onAdDisplayed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
            App.get().getState().onBannerDisplayed(AppLauncher.format(adEvent.getAdUnitId()));
        }

        @Override
        public void onAdDisplayFailed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdLoadFailed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdLoaded(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }
    };

    /**
     * App-open Listener
     */
    private final AdListener appOpenListener = new AdListener() {
        @Override
        public void onError(int code, String message) {

        }

        @Override
        public void onUserRewarded(AdEvent adEvent) {

        }

        @Override
        public void onAdHidden(AdEvent adEvent) {
            // Hiding restarts the two-second window with changedRecently false and clears active,
            // so a click made during this ad does not make showFallback skip a later request.
            markChanged(false);
            setActive(false);
            // The app-open events go to the app state's interstitial callbacks, with the network
            // name added to the unit id by formatWithNetwork.
            App.get().getState().onInterstitialHidden(
                    AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
        }

        @Override
        public void onAdClicked(AdEvent adEvent) {
            setActive(true);
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
            App.get().getState().onInterstitialClicked(
                    AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
        }

        @Override
        public void onAdDisplayed(AdEvent adEvent) {
            // With changedRecently true, isRecentlyChanged keeps returning true for as long as the
            // ad stays up, past the two-second window.
            markChanged(true);
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
            App.get().getState().onInterstitialDisplayed(
                    AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
        }

        @Override
        public void onAdDisplayFailed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdLoadFailed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdLoaded(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }
    };

    /**
     * Interstitial Listener
     */
    private final AdListener interstitialListener = new AdListener() {
        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onUserRewarded(AdEvent adEvent) {
        }

        @Override
        public void onAdHidden(AdEvent adEvent) {
            setActive(false);
            markChanged(false);
            // isRewarded reads the flag last set by showRewardAd (false) or showInterstitial
            // (true) on whichever wrapper the field holds now. Trace: showInterstitial with the
            // rewarded wrapper not ready sets true, so this hide logs an event, then calls
            // onRewardGranted before onRewardedHidden.
            if(interstitialLoader.isRewarded()) {
                Analytics.getInstance().logEvent(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        adEvent.getAdUnitId());
                App.get().getState().onRewardGranted(AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
                App.get().getState().onRewardedHidden(AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
            } else {
                App.get().getState().onUnrewardedHidden(
                        AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
            }
            // In both branches the analytics log comes after the app-state calls.
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdClicked(AdEvent adEvent) {
            setActive(true);
            // The same flag chooses between the rewarded and unrewarded click callbacks; active is
            // set first in either case.
            if(interstitialLoader.isRewarded()) {
                App.get().getState().onRewardedClicked(
                        AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
            } else {
                App.get().getState().onUnrewardedClicked(
                        AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
            }
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdDisplayed(AdEvent adEvent) {
            markChanged(true);
            // Only the rewarded branch writes the extra logEvent entry keyed by the ad unit id.
            if(interstitialLoader.isRewarded()) {
                Analytics.getInstance().logEvent(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        adEvent.getAdUnitId());
                App.get().getState().onRewardedDisplayed(
                        AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
            } else {
                App.get().getState().onUnrewardedDisplayed(
                        AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));
            }

            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdDisplayFailed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdLoadFailed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdLoaded(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }
    };

    /**
     * Rewarded Listener
     */
    private final AdListener rewardedListener = new AdListener() {
        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onUserRewarded(AdEvent adEvent) {
            // On this path the reward comes from the wrapper's own reward callback, whereas the
            // interstitial path grants it on hide.
            App.get().getState().onRewardGranted(AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));

            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
            Analytics.getInstance().logEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent.getAdUnitId());
        }

        @Override
        public void onAdHidden(AdEvent adEvent) {
            // Clears the same shared flags as the other full-screen hides, so showFallback waits
            // two seconds from this moment.
            setActive(false);
            markChanged(false);

            App.get().getState().onRewardedHidden(AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));

            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdClicked(AdEvent adEvent) {
            setActive(true);

            App.get().getState().onRewardedClicked(AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));

            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdDisplayed(AdEvent adEvent) {
            markChanged(true);

            App.get().getState().onRewardedDisplayed(AppLauncher.formatWithNetwork(adEvent.getAdUnitId(), adEvent.getNetworkName()));

            // A new UiThread is started on every rewarded display, before the two analytics calls.
            new UiThread().start();
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
            Analytics.getInstance().logEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent.getAdUnitId());
        }

        @Override
        public void onAdDisplayFailed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdLoadFailed(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }

        @Override
        public void onAdLoaded(AdEvent adEvent) {
            Analytics.getInstance().logAdEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    adEvent);
        }
    };

    /**
     * Field initializers, including the four listener objects, run before this body, so each
     * wrapper receives a non-null listener.
     */
    private RemoteConfigManager() {
        // Each wrapper starts with -1 as its max count until a load method builds a replacement
        // with a configured value.
        final int noCap = -1;
        interstitialLoader = new ToggleableAdWrapper(interstitialListener);
        interstitialLoader.setMaxCount(noCap);

        rewardedLoader = new ReadyCheckAdWrapper(rewardedListener);
        rewardedLoader.setMaxCount(noCap);

        bannerLoader = new BannerAdWrapper(bannerListener);
        bannerLoader.setMaxCount(noCap);

        appOpenLoader = new ForwardingAdWrapper(appOpenListener);
        appOpenLoader.setMaxCount(noCap);

        // Seeding all three keys makes containsKey true in each load method before its first
        // success, so only the stored value decides.
        loadedFlags.put(StringDecoder.decode("", ""), false);
        loadedFlags.put(StringDecoder.decode("", ""), false);
        loadedFlags.put(StringDecoder.decode("", ""), false);
    }

    /**
     * The load methods reset a wrapper's count only when this returns true.
     */
    private boolean isSessionInitialized() {
        return SessionState.isInitialized();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Checks the rewarded wrapper first and then the interstitial one; returns true if either
     * reports ready.
     */
    public boolean isAnyReady() {
        if (rewardedLoader != null && rewardedLoader.isReady()) {
            return true;
        } else {
            if (interstitialLoader != null && interstitialLoader.isReady()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the rewarded ad's config
     */
    public void loadSplashConfig(String adconfig) {
        // Null or empty input returns before the load-once flag is read or set, so a later call
        // can still apply a config.
        if (TextUtils.isEmpty(adconfig)) {
            return;
        }
        // Each config is applied only once
        if (loadedFlags.containsKey(StringDecoder.decode("", "")) &&
                Boolean.TRUE == loadedFlags.get(StringDecoder.decode("", ""))) {
            // The == test against Boolean.TRUE holds after put(key, true), because autoboxing goes
            // through Boolean.valueOf, which returns the cached TRUE instance.
            return;
        }

        Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + adconfig);
        try {
            // Malformed JSON makes this constructor throw. The empty catch then ends the call
            // before the flag is set, so a later call with valid JSON can still apply.
            JSONObject json = new JSONObject(adconfig);
            if (json.length() > 0) {
                if (json.has(StringDecoder.decode("", ""))) {
                    JSONArray jsonArray = json.optJSONArray(StringDecoder.decode("", ""));
                    if (jsonArray != null) {
                        if (json.length() > 0) {
                            // Each matching entry builds a fresh wrapper around the same listener,
                            // so if two entries match, the later one's count is kept. optInt gives
                            // 0 when the count key is missing or not numeric.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                String source = jsonObject.optString(StringDecoder.decode("", ""));
                                if (StringDecoder.decode("", "").equals(source)) {
                                    rewardedLoader = new ReadyCheckAdWrapper(rewardedListener);
                                    int maxCount = jsonObject.optInt(StringDecoder.decode("", ""));
                                    rewardedLoader.setMaxCount(maxCount);
                                }
                            }
                        }
                    }
                }
            }

            // Runs even when no entry matched, resetting the count of either the constructor's
            // wrapper or the one just built.
            if (isSessionInitialized()) {
                if (rewardedLoader != null) {
                    rewardedLoader.resetCount();
                }
            }

            // Reached only when parsing and the loop ended without an exception.
            loadedFlags.put(StringDecoder.decode("", ""), true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true while an ad is showing and for two seconds after it was hidden.
     */
    public boolean isRecentlyChanged() {
        // Example: markChanged(false) at 10000 ms returns true at 11500 (1500 < 2000), and at
        // 12500 it returns changedRecently, which is now false.
        if (System.currentTimeMillis() - lastChangeTime < 2000) return true;
        return changedRecently;
    }

    /**
     * The full-screen listeners call this with true on display and false on hide, and each call
     * restarts the two-second window.
     */
    public void markChanged(boolean value) {
        lastChangeTime = System.currentTimeMillis();
        changedRecently = value;
    }

    /**
     * Opens the mediation debugger through AppLovinAdapterManager; nothing is reloaded or
     * refreshed here.
     */
    public void requestRefresh() {
        AppLovinAdapterManager.getInstance().showMediationDebugger();
    }

    /**
     * Applies the app-open ad's config
     */
    public void loadInterstitialConfig(String adconfig) {
        if (TextUtils.isEmpty(adconfig)) {
            return;
        }
        if (loadedFlags.containsKey(StringDecoder.decode("", "")) &&
                Boolean.TRUE == loadedFlags.get(StringDecoder.decode("", ""))) {
            return;
        }

        // Same flow as loadSplashConfig: log, parse, rebuild on a matching entry, optionally reset
        // the count, then set the flag. Here the rebuilt wrapper is the app-open one, around
        // appOpenListener.
        Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + adconfig);
        try {
            JSONObject json = new JSONObject(adconfig);
            if (json.length() > 0) {
                if (json.has(StringDecoder.decode("", ""))) {
                    JSONArray jsonArray = json.optJSONArray(StringDecoder.decode("", ""));
                    if (jsonArray != null) {
                        if (json.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                String source = jsonObject.optString(StringDecoder.decode("", ""));
                                if (StringDecoder.decode("", "").equals(source)) {
                                    appOpenLoader = new ForwardingAdWrapper(appOpenListener);
                                    int maxCount = jsonObject.optInt(StringDecoder.decode("", ""));
                                    appOpenLoader.setMaxCount(maxCount);
                                }
                            }
                        }
                    }
                }
            }

            if (isSessionInitialized()) {
                if (appOpenLoader != null) {
                    // resetCount acts on the current app-open wrapper, whether or not this call
                    // replaced it.
                    appOpenLoader.resetCount();
                }
            }

            loadedFlags.put(StringDecoder.decode("", ""), true);
        } catch (Exception ignored) {
        }
    }

    public void setActive(boolean value) {
        active = value;
    }

    public void logEvent(String name) {
        Analytics.getInstance().logEvent(StringDecoder.decode("", ""),
                null, null, name);
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from both constructing one.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * Applies the interstitial's config
     */
    public void loadRewardConfig(String adconfig) {
        if (TextUtils.isEmpty(adconfig)) {
            return;
        }
        if (loadedFlags.containsKey(StringDecoder.decode("", "")) &&
                Boolean.TRUE == loadedFlags.get(StringDecoder.decode("", ""))) {
            return;
        }

        // Same flow as the other load methods. The rebuilt wrapper is the interstitial one that
        // showRewardAd and showInterstitial's fallback use.
        Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + adconfig);
        try {
            JSONObject json = new JSONObject(adconfig);
            if (json.length() > 0) {
                if (json.has(StringDecoder.decode("", ""))) {
                    JSONArray jsonArray = json.optJSONArray(StringDecoder.decode("", ""));
                    if (jsonArray != null) {
                        if (json.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                String source = jsonObject.optString(StringDecoder.decode("", ""));
                                if (StringDecoder.decode("", "").equals(source)) {
                                    // interstitialListener reads isRewarded through this field, so
                                    // after the swap it sees the new wrapper's flag.
                                    interstitialLoader = new ToggleableAdWrapper(interstitialListener);
                                    int maxCount = jsonObject.optInt(StringDecoder.decode("", ""));
                                    interstitialLoader.setMaxCount(maxCount);
                                }
                            }
                        }
                    }
                }
            }

            if (isSessionInitialized()) {
                if (interstitialLoader != null) {
                    interstitialLoader.resetCount();
                }
            }

            loadedFlags.put(StringDecoder.decode("", ""), true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Packs the user id, the tracking-limited flag and the formatted user data into a Bundle, then
     * passes it with configMap to the adapter manager's initialize.
     */
    public void reportWithExtras(Map<String, String> configMap) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode("", ""), AdInfo.getInstance().getUserId());
        args.putBoolean(StringDecoder.decode("", ""), DeviceIdProvider.isTrackingLimited());
        args.putString(StringDecoder.decode("", ""), AppLauncher.format(AdInfo.getInstance().getUserData()));
        AppLovinAdapterManager.getInstance().initialize(args, configMap);
    }

    /**
     * Does nothing if the banner wrapper is null; otherwise the arguments are passed on unchanged.
     */
    public void showBanner(Activity source, int size, int position, int offset) {
        if (bannerLoader != null) {
            bannerLoader.showBanner(source, size, position, offset);
        }
    }

    /**
     * Only forwards size to resetBanner on the banner wrapper; nothing else changes.
     */
    public void setLoadPriority(int size) {
        if (bannerLoader != null) {
            bannerLoader.resetBanner(size);
        }
    }

    /**
     * Uses the interstitial wrapper with the rewarded flag false, so its hide callback calls
     * onUnrewardedHidden and grants nothing.
     */
    public void showRewardAd(Activity source, String placement) {
        if (interstitialLoader != null) {
            interstitialLoader.setRewarded(false);
            interstitialLoader.show(source, placement);
        }
    }

    /**
     * Logs the placement first, then prefers the rewarded wrapper when it is ready. Otherwise it
     * shows the interstitial wrapper with the rewarded flag true, so interstitialListener grants
     * the reward on hide.
     */
    public void showInterstitial(Activity source, String placement) {
        Analytics.getInstance().logEvent(StringDecoder.decode("", ""), null, null, placement);
        if (rewardedLoader != null && rewardedLoader.isReady()) {
            rewardedLoader.show(source, placement);
        } else {
            if (interstitialLoader != null) {
                interstitialLoader.setRewarded(true);
                interstitialLoader.show(source, placement);
            }
        }
    }

    /**
     * Checks only the interstitial wrapper, which is the one showRewardAd shows.
     */
    public boolean isRewardReady() {
        return interstitialLoader != null && interstitialLoader.isReady();
    }

    /**
     * Returns false when the app-open wrapper is null instead of calling it.
     */
    public boolean isFallbackReady() {
        if (appOpenLoader != null) {
            return appOpenLoader.isReady();
        }

        return false;
    }

    /**
     * Two gates come before showing. The first returns while another full-screen ad is up or
     * within 2000 ms of its display or hide; the second consumes the active flag.
     */
    public void showFallback(Activity source, String placement) {
        if (isRecentlyChanged()) return;

        // Skip a single request after the active flag was set, clearing it
        if (isActive()) {
            setActive(false);
            return;
        }

        if (appOpenLoader != null) {
            appOpenLoader.show(source, placement);
        }
    }

    public void loadLoadingConfig(String adconfig) {

    }
}

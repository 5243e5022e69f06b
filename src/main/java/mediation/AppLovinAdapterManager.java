/*
 * Sets up the AppLovin mediation SDK and a set of ad-format controllers, kept in one map keyed by
 * ad unit id. initialize reads the SDK key and consent options from a metadata bundle, applies
 * user settings (retrying on a handler until a user id exists), may register an Amazon publisher
 * key, starts SDK initialization and then fills the map through loadAdapters. Callers then run
 * startAdapters with an Activity and afterwards ask about readiness or show ads; each such call
 * scans the map for controllers of the wanted type. Each controller reports to a per-format proxy
 * listener. The proxy forwards to whatever listener the app has set, and holds one ready event
 * while none is set, which the matching set...Listener call replays.
 */
package mediation;

import ads.appopen.AppOpenAdapter;
import ads.banner.AdBanner;
import ads.base.BaseAdController;
import ads.interstitial.InterstitialAdapter;
import ads.rewarded.RewardedAdWrapper;
import analytics.Analytics;
import identity.DeviceIdProvider;
import app.device.AppContextHolder;
import app.device.DebugFlags;
import app.device.DeviceInfo;
import app.device.Logger;
import util.PendingResult;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class AppLovinAdapterManager {
    private static final String tag = Keys.Strings.lookup("", "");
    // Single shared instance, created on the first getInstance call.
    private static AppLovinAdapterManager instance;
    // Controllers keyed by ad unit id, rebuilt by loadAdapters. A format whose unit id is empty
    // gets no entry, so its ready check returns false and its show calls do nothing.
    private final Map<String, BaseAdController> adapters = new HashMap<>();

    // Ready events held per format while that format has no listener. A newer ready event replaces
    // an older one, so at most one per format is replayed.
    private PendingResult pendingRewardedEvent = null;
    private PendingResult pendingInterstitialEvent = null;
    private PendingResult pendingBannerEvent = null;
    private PendingResult pendingAppOpenEvent = null;
    private AdListener interstitialListener;

    // Each proxy forwards events to its registered listener; a ready event that
    // arrives before a listener is set is kept until one is registered.
    private final AdListener interstitialListenerProxy = new AdListener() {
        @Override
        public void onAdLoaded(AdEvent event) {
            if (interstitialListener != null) {
                interstitialListener.onAdLoaded(event);
            }
        }

        @Override
        public void onAdDisplayed(AdEvent event) {
            if (interstitialListener != null) {
                interstitialListener.onAdDisplayed(event);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
        }

        @Override
        public void onAdHidden(AdEvent event) {
            if (interstitialListener != null) {
                interstitialListener.onAdHidden(event);
            }
        }

        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            if (interstitialListener != null) {
                interstitialListener.onAdLoadFailed(errorCode, message);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", "") + errorCode + "" + message);

        }

        @Override
        public void onAdClicked(AdEvent event) {
            if (interstitialListener != null) {
                interstitialListener.onAdClicked(event);
            }
        }

        @Override
        public void onAdDisplayFailed(AdEvent event) {
            if (interstitialListener != null) {
                interstitialListener.onAdDisplayFailed(event);
            }
        }

        // Only the ready event is kept for later; every other event that arrives with no listener
        // set is dropped.
        @Override
        public void onAdReady(AdEvent event) {
            if (interstitialListener != null) {
                interstitialListener.onAdReady(event);
            } else {
                pendingInterstitialEvent = new PendingResult(true, event);
            }
        }

        @Override
        public void onAdExpanded(AdEvent event) {
            if (interstitialListener != null) {
                interstitialListener.onAdExpanded(event);
            }
        }
    };

    private AdListener rewardedListener;
    // Same forwarding as the interstitial proxy, plus reward events.
    private final AdListener rewardedListenerProxy = new AdListener() {
        @Override
        public void onAdLoaded(AdEvent event) {
            if (rewardedListener != null) {
                rewardedListener.onAdLoaded(event);
            }
        }

        @Override
        public void onAdDisplayed(AdEvent event) {
            if (rewardedListener != null) {
                rewardedListener.onAdDisplayed(event);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
        }

        @Override
        public void onAdHidden(AdEvent event) {
            if (rewardedListener != null) {
                rewardedListener.onAdHidden(event);
            }
        }

        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            if (rewardedListener != null) {
                rewardedListener.onAdLoadFailed(errorCode, message);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", "") + errorCode + "" + message);

        }

        @Override
        public void onAdClicked(AdEvent event) {
            if (rewardedListener != null) {
                rewardedListener.onAdClicked(event);
            }
        }

        @Override
        public void onAdDisplayFailed(AdEvent event) {
            if (rewardedListener != null) {
                rewardedListener.onAdDisplayFailed(event);
            }
        }

        // Reward events are only forwarded; unlike ready events, they are not held when no
        // listener is set.
        @Override
        public void onUserRewarded(AdEvent event) {
            if (rewardedListener != null) {
                rewardedListener.onUserRewarded(event);
            }
        }

        @Override
        public void onAdReady(AdEvent event) {
            if (rewardedListener != null) {
                rewardedListener.onAdReady(event);
            } else {
                pendingRewardedEvent = new PendingResult(true, event);
            }
        }

        @Override
        public void onAdExpanded(AdEvent event) {
            if (rewardedListener != null) {
                rewardedListener.onAdExpanded(event);
            }
        }
    };

    private AdListener bannerListener;
    // Shared by both the standard and the large banner controllers, so one listener gets events
    // from both sizes.
    private final AdListener bannerListenerProxy = new AdListener() {
        @Override
        public void onAdLoaded(AdEvent event) {
            if (bannerListener != null) {
                bannerListener.onAdLoaded(event);
            }
        }

        @Override
        public void onAdDisplayed(AdEvent event) {
            if (bannerListener != null) {
                bannerListener.onAdDisplayed(event);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
        }

        @Override
        public void onAdHidden(AdEvent event) {
            if (bannerListener != null) {
                bannerListener.onAdHidden(event);
            }
        }

        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            if (bannerListener != null) {
                bannerListener.onAdLoadFailed(errorCode, message);
            }
            // Unlike the other proxies, this failure log puts a looked-up separator between the
            // error code and the message.
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", "") + errorCode + Keys.Strings.lookup("", "") + message);

        }

        @Override
        public void onAdClicked(AdEvent event) {
            if (bannerListener != null) {
                bannerListener.onAdClicked(event);
            }
        }

        @Override
        public void onAdDisplayFailed(AdEvent event) {
            if (bannerListener != null) {
                bannerListener.onAdDisplayFailed(event);
            }
        }

        @Override
        public void onAdReady(AdEvent event) {
            if (bannerListener != null) {
                bannerListener.onAdReady(event);
            } else {
                pendingBannerEvent = new PendingResult(true, event);
            }
        }

        @Override
        public void onAdExpanded(AdEvent event) {
            if (bannerListener != null) {
                bannerListener.onAdExpanded(event);
            }
        }
    };

    private AdListener appOpenListener;
    private final AdListener appOpenListenerProxy = new AdListener() {
        @Override
        public void onAdLoaded(AdEvent event) {
            if (appOpenListener != null) {
                appOpenListener.onAdLoaded(event);
            }
        }

        @Override
        public void onAdDisplayed(AdEvent event) {
            if (appOpenListener != null) {
                appOpenListener.onAdDisplayed(event);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
        }

        @Override
        public void onAdHidden(AdEvent event) {
            if (appOpenListener != null) {
                appOpenListener.onAdHidden(event);
            }
        }

        // Forwarded only: the app-open proxy does not log load failures, unlike the other three
        // proxies.
        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            if (appOpenListener != null) {
                appOpenListener.onAdLoadFailed(errorCode, message);
            }
        }

        @Override
        public void onAdClicked(AdEvent event) {
            if (appOpenListener != null) {
                appOpenListener.onAdClicked(event);
            }
        }

        @Override
        public void onAdDisplayFailed(AdEvent event) {
            if (appOpenListener != null) {
                appOpenListener.onAdDisplayFailed(event);
            }
        }

        @Override
        public void onAdReady(AdEvent event) {
            if (appOpenListener != null) {
                appOpenListener.onAdReady(event);
            } else {
                pendingAppOpenEvent = new PendingResult(true, event);
            }
        }

        @Override
        public void onAdExpanded(AdEvent event) {
            if (appOpenListener != null) {
                appOpenListener.onAdExpanded(event);
            }

        }
    };

    // Private, so the only instance comes from getInstance.
    private AppLovinAdapterManager() {
    }

    public void showMediationDebugger() {
        AppLovinSdk.getInstance(getContext()).showMediationDebugger();
    }

    // Returns the readiness of the first rewarded controller found. loadAdapters adds at most one,
    // so this is that controller's state, or false before initialize or when no rewarded unit id
    // was given.
    public boolean isRewardedReady() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof RewardedAdWrapper) {
                return ad.isReady();
            }
        }
        return false;
    }

    // Calls ensureLoaded on every app-open controller in the map; with none present it does
    // nothing.
    public void ensureAppOpenLoaded() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof AppOpenAdapter) {
                ((AppOpenAdapter) ad).ensureLoaded();
            }
        }
    }

    // Same first-match scan as isRewardedReady, for the app-open controller.
    public boolean isAppOpenReady() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof AppOpenAdapter) {
                return ad.isReady();
            }
        }

        return false;
    }

    // Creates the instance on the first call and returns that same object on every later call.
    public static AppLovinAdapterManager getInstance() {
        if (instance == null) {
            instance = new AppLovinAdapterManager();
        }
        return instance;
    }

    // Stores the listener, then replays any held ready event to it at once and clears the hold so
    // the event is delivered only once. For example, a ready event reaching the rewarded proxy
    // before any listener is stored; setRewardedListener(l) then calls l.onAdReady with that event
    // and nulls the pending field.
    public void setRewardedListener(AdListener listener) {
        rewardedListener = listener;
        if (pendingRewardedEvent != null && pendingRewardedEvent.isReady()) {
            rewardedListener.onAdReady(pendingRewardedEvent.getInfo());
            pendingRewardedEvent.setReady(false);
            pendingRewardedEvent = null;
        }
    }

    // Same replay-once handling as setRewardedListener, for app-open ready events.
    public void setAppOpenListener(AdListener listener) {
        appOpenListener = listener;
        if (pendingAppOpenEvent != null && pendingAppOpenEvent.isReady()) {
            appOpenListener.onAdReady(pendingAppOpenEvent.getInfo());
            pendingAppOpenEvent.setReady(false);
            pendingAppOpenEvent = null;
        }
    }

    // Same replay-once handling, for banner ready events, which may come from either banner size.
    public void setBannerListener(AdListener listener) {
        bannerListener = listener;
        if (pendingBannerEvent != null && pendingBannerEvent.isReady()) {
            bannerListener.onAdReady(pendingBannerEvent.getInfo());
            pendingBannerEvent.setReady(false);
            pendingBannerEvent = null;
        }
    }

    // Same replay-once handling, for interstitial ready events.
    public void setInterstitialListener(AdListener listener) {
        interstitialListener = listener;
        if (pendingInterstitialEvent != null && pendingInterstitialEvent.isReady()) {
            interstitialListener.onAdReady(pendingInterstitialEvent.getInfo());
            pendingInterstitialEvent.setReady(false);
            pendingInterstitialEvent = null;
        }
    }

    // Both banner sizes are AdBanner, so this reports whichever banner controller the HashMap
    // yields first, standard or large.
    public boolean isBannerReady() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof AdBanner) {
                return ad.isReady();
            }
        }

        return false;
    }

    public boolean isInterstitialReady() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof InterstitialAdapter) {
                return ad.isReady();
            }
        }

        return false;
    }

    // Has effect only after initialize has filled the map; before that the loop runs zero times.
    // Every stored controller gets the same Activity, and null entries are skipped.
    public void startAdapters(Activity activity) {
        for (String key : adapters.keySet()) {
            BaseAdController adapter = adapters.get(key);
            if (adapter == null) {
                continue;
            }
            adapter.init(activity);
        }
    }

    // Calls showAdAt on every rewarded controller; loadAdapters adds at most one.
    public void showRewardedAd(Activity activity, String location) {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof RewardedAdWrapper) {
                ad.showAdAt(activity, location);
            }
        }
    }

    // Shows through every app-open controller, of which loadAdapters adds at most one.
    public void showAppOpenAd(Activity activity, String location) {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof AppOpenAdapter) {
                ad.showAdAt(activity, location);
            }
        }
    }

    public void initialize(Bundle metaData, Map<String, String> extras) {
        // Exits before touching the SDK when either input is missing or extras is empty, because
        // extras carries the ad unit ids that loadAdapters needs.
        if (metaData == null || extras == null || extras.isEmpty()) {
            return;
        }
        String                           sdkKey                = metaData.getString(Keys.Strings.lookup("", ""));
        boolean                          consentRequired       = metaData.getBoolean(Keys.Strings.lookup("", ""), false);
        String                           privacyPolicyUrl      = metaData.getString(Keys.Strings.lookup("", ""));
        String                           amazonPubKey          = extras.get(Keys.Strings.lookup("", ""));
        // The builder is only built at the initialize call below, so settings applied between here
        // and there are already in place when the SDK starts.
        AppLovinSdkInitializationConfiguration.Builder initBuilder = AppLovinSdkInitializationConfiguration.builder(sdkKey, getContext());
        initBuilder.setMediationProvider(Keys.Strings.lookup("", ""));
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(getContext()).getSettings();
        // Sets the user identifier and extra parameters on the SDK's settings object. If no user
        // id exists yet, it schedules retries that may finish after the SDK has started.
        applySdkSettings();
        if (DebugFlags.isVerbose()) {
            settings.setVerboseLogging(true);
        }

        // The terms and privacy flow is turned on only when consent is required and a policy URL
        // is given. With consent required but no URL, the flow stays off.
        if (consentRequired && !TextUtils.isEmpty(privacyPolicyUrl)) {
            settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
            settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(privacyPolicyUrl));
        }

        // Amazon registration needs both a non-empty publisher key and DeviceIdProvider reporting
        // enabled; otherwise it is skipped entirely.
        if (!TextUtils.isEmpty(amazonPubKey) && DeviceIdProvider.isEnabled()) {
            AdRegistration.getInstance(amazonPubKey, getContext());
            AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
            // Declares three supported MRAID version strings, used under the custom MRAID policy
            // set next.
            AdRegistration.setMRAIDSupportedVersions(new String[]{Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""), Keys.Strings.lookup("", "")});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            // Verbose debug mode also switches Amazon testing and logging on.
            if (DebugFlags.isVerbose()) {
                AdRegistration.enableTesting(true);
                AdRegistration.enableLogging(true);
            }
        }

        // One analytics event marks the start of SDK initialization; the callback below sends
        // another when it completes.
        Analytics.getInstance().trackEvent(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
        // The callback runs once the SDK reports that initialization has finished. It then tracks
        // completion, writes a debug log and reports component versions.
        AppLovinSdk.getInstance(getContext()).initialize(initBuilder.build(), configuration -> {
            Analytics.getInstance().trackEvent(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
            Logger.debug(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
            logSdkVersions(getContext());
        });
        // Controllers are built right after initialization is requested, without waiting for its
        // callback.
        loadAdapters(extras);
    }

    // Builds the same two-property JSON twice and sends it through two separate logEvent calls,
    // each under a looked-up event name. Each send sits in its own try, so a failure in the first
    // does not stop the second.
    private static void logEvent(String name, String additionalInfo) {
        try {
            JSONObject props = new JSONObject();
            props.put(Keys.Strings.lookup("", ""), name);
            props.put(Keys.Strings.lookup("", ""), additionalInfo);
            Analytics.getInstance().logEvent(Keys.Strings.lookup("", ""), props);

        } catch (Exception ignored) {

        }

        try {
            JSONObject props = new JSONObject();
            props.put(Keys.Strings.lookup("", ""), name);
            props.put(Keys.Strings.lookup("", ""), additionalInfo);
            Analytics.getInstance().logEvent(Keys.Strings.lookup("", ""), props);
        } catch (Exception ignored) {

        }
    }

    private void loadAdapters(Map<String, String> adapterIds) {
        // Clears earlier controllers, so a repeated initialize replaces the set rather than adding
        // to it.
        if (!adapters.isEmpty()) {
            adapters.clear();
        }
        String rewardedUnitId = adapterIds.get(Keys.Strings.lookup("", ""));
        String interstitialUnitId = adapterIds.get(Keys.Strings.lookup("", ""));
        String bannerUnitId = adapterIds.get(Keys.Strings.lookup("", ""));
        String appOpenUnitId = adapterIds.get(Keys.Strings.lookup("", ""));
        String largeBannerUnitId = adapterIds.get(Keys.Strings.lookup("", ""));
        // One bid id is shared by the rewarded, interstitial and both banner controllers; the
        // app-open controller takes only its unit id.
        String bidId = adapterIds.get(Keys.Strings.lookup("", ""));
        String rewardedSlotId = adapterIds.get(Keys.Strings.lookup("", ""));
        String interstitialSlotId = adapterIds.get(Keys.Strings.lookup("", ""));
        // The large banner reuses this standard banner slot id; there is no separate large slot.
        String bannerSlotId = adapterIds.get(Keys.Strings.lookup("", ""));

        if (!TextUtils.isEmpty(rewardedUnitId)) {
            // Entries are keyed by unit id. If two formats were given the same unit id, the later
            // put here replaces the earlier controller.
            adapters.put(rewardedUnitId, new RewardedAdWrapper(rewardedUnitId, bidId, rewardedSlotId, rewardedListenerProxy));
        }
        if (!TextUtils.isEmpty(interstitialUnitId)) {
            adapters.put(interstitialUnitId, new InterstitialAdapter(interstitialUnitId, bidId, interstitialSlotId, interstitialListenerProxy));
        }
        if (!TextUtils.isEmpty(bannerUnitId)) {
            adapters.put(bannerUnitId, new AdBanner(bannerUnitId, bidId, bannerSlotId, bannerListenerProxy, false));
        }
        if (!TextUtils.isEmpty(largeBannerUnitId)) {
            // The last constructor argument marks this controller as the large banner; showBanner
            // and resetBanner tell the two sizes apart by it.
            adapters.put(largeBannerUnitId, new AdBanner(largeBannerUnitId, bidId, bannerSlotId, bannerListenerProxy, true));
        }
        if (!TextUtils.isEmpty(appOpenUnitId)) {
            adapters.put(appOpenUnitId, new AppOpenAdapter(appOpenUnitId, appOpenListenerProxy));
        }
    }

    // A size of 1 selects the large banner and 0 the standard one; any other value shows nothing.
    // The break stops after the first match. For example, with both banners loaded and size 1,
    // only the large banner's showAd runs, with the given position and offset.
    public void showBanner(Activity activity, int size, int position, int offset) {
        for (String key : adapters.keySet()) {
            BaseAdController adapter = adapters.get(key);
            if (adapter instanceof AdBanner) {
                AdBanner banner = (AdBanner) adapter;
                if (size == 1 && banner.isLargeSize()) {
                    banner.showAd(activity, position, offset);
                    break;
                } else if (size == 0 && !banner.isLargeSize()) {
                    banner.showAd(activity, position, offset);
                    break;
                }
            }
        }
    }

    // Uses the same size rule as showBanner: 1 resets the large banner, 0 the standard one, and
    // any other value resets nothing.
    public void resetBanner(int size) {
        for (String key : adapters.keySet()) {
            BaseAdController adapter = adapters.get(key);
            if (adapter instanceof AdBanner) {
                AdBanner banner = (AdBanner) adapter;
                if (size == 1 && banner.isLargeSize()) {
                    banner.reset();
                    break;
                } else if (size == 0 && !banner.isLargeSize()) {
                    banner.reset();
                    break;
                }
            }
        }
    }

    // Shows through every interstitial controller, of which loadAdapters adds at most one.
    public void showInterstitialAd(Activity activity, String location) {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof InterstitialAdapter) {
                ad.showAdAt(activity, location);
            }
        }
    }

    // Every SDK call in this class gets its Context from this shared holder instead of from an
    // Activity.
    private Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    // Reports the SDK version, then probes other components through reflection. Each probe has its
    // own try, so a missing class or member skips only that report. The final probe is guarded
    // only by the outer try, and since it comes last, its failure skips nothing else.
    private static void logSdkVersions(Context context) {
        try {
            logEvent(Keys.Strings.lookup("", ""), AppLovinSdk.VERSION);

            try {
                // Looks up a static method that takes a Context and invokes it with the passed
                // context to get a version string.
                Method declaredMethod = Class.forName(Keys.Strings.lookup("", "")).getDeclaredMethod(Keys.Strings.lookup("", ""), Context.class);
                declaredMethod.setAccessible(true);
                String result = (String) declaredMethod.invoke(null, context);
                logEvent(Keys.Strings.lookup("", ""), result);
            } catch (Exception ignored) {
            }

            try {
                // Reads a static String field; passing null to get works because the field is
                // static.
                Field declaredField = Class.forName(Keys.Strings.lookup("", "")).getDeclaredField(Keys.Strings.lookup("", ""));
                declaredField.setAccessible(true);
                String result = (String) declaredField.get(null);
                logEvent(Keys.Strings.lookup("", ""), result);
            } catch (Exception ignored) {
            }

            try {
                // Invokes a no-argument static method; this and the next three probes follow the
                // same pattern with different looked-up names.
                Method declaredMethod = Class.forName(Keys.Strings.lookup("", "")).getDeclaredMethod(Keys.Strings.lookup("", ""));
                declaredMethod.setAccessible(true);
                String result = (String) declaredMethod.invoke(null);
                logEvent(Keys.Strings.lookup("", ""), result);
            } catch (Exception ignored) {
            }

            try {
                Method declaredMethod = Class.forName(Keys.Strings.lookup("", "")).getDeclaredMethod(Keys.Strings.lookup("", ""));
                declaredMethod.setAccessible(true);
                String result = (String) declaredMethod.invoke(null);
                logEvent(Keys.Strings.lookup("", ""), result);
            } catch (Exception ignored) {
            }

            try {
                Method declaredMethod = Class.forName(Keys.Strings.lookup("", "")).getDeclaredMethod(Keys.Strings.lookup("", ""));
                declaredMethod.setAccessible(true);
                String result = (String) declaredMethod.invoke(null);
                logEvent(Keys.Strings.lookup("", ""), result);
            } catch (Exception ignored) {
            }

            try {
                Method declaredMethod = Class.forName(Keys.Strings.lookup("", ""))
                        .getDeclaredMethod(Keys.Strings.lookup("", ""));
                declaredMethod.setAccessible(true);
                String result = (String) declaredMethod.invoke(null);
                logEvent(Keys.Strings.lookup("", ""), result);
            } catch (Exception ignored) {
            }

            // A static accessor returns an object whose method reports the version.
            Method declaredMethod = Class.forName(Keys.Strings.lookup("", "")).getDeclaredMethod(Keys.Strings.lookup("", ""));
            declaredMethod.setAccessible(true);
            Object target = declaredMethod.invoke(null);
            // Calls a no-argument method on the object returned above, looking it up on a second
            // class.
            String result = (String) Class.forName(Keys.Strings.lookup("", ""))
                    .getDeclaredMethod(Keys.Strings.lookup("", ""))
                    .invoke(target);
            logEvent(Keys.Strings.lookup("", ""), result);
        } catch (Exception ignored) {
        }
    }

    // Retries every 2 seconds, up to 30 times, until the user identifier is available.
    private void applySdkSettings() {
        // Counts every attempt, including the first call from initialize. With no user id,
        // attempts 1 to 29 each post a retry and attempt 30 posts none, so there are 30 attempts
        // at most. On success the count resets to 0.
        initRetryCount++;
        AppLovinSdkSettings   settings = AppLovinSdk.getInstance(getContext()).getSettings();
        long                  userId = DeviceInfo.getUserId();
        // A user id of -1 means it is not available yet; no extra parameters or identifier are set
        // on that attempt.
        if (userId != -1) {
            String userIdText = DeviceInfo.getUserIdText();
            String brand = DeviceInfo.getBrand();
            String androidId = DeviceInfo.getAndroidId();
            String model = DeviceInfo.getModel();
            String androidIdOrNull = DeviceInfo.getAndroidIdOrNull();
            // Each extra parameter is set only when its value is non-empty, so missing device
            // fields are left out instead of being sent blank.
            if (!TextUtils.isEmpty(userIdText)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), userIdText);
            }
            if (!TextUtils.isEmpty(brand)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), brand);
            }
            if (!TextUtils.isEmpty(androidId)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), androidId);
            }
            if (!TextUtils.isEmpty(model)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), model);
            }
            if (!TextUtils.isEmpty(androidIdOrNull)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), androidIdOrNull);
            }
            initRetryCount = 0;
            // The numeric id is sent as its decimal text, for example 12345 becomes "12345".
            settings.setUserIdentifier(userId + "");
        } else if (initRetryCount < 30) {
            // Posts the shared runnable on the debug handler to retry after 2000 ms.
            DebugFlags.handler.postDelayed(initRetryRunnable, 2000);
        }
    }

    // A single runnable, reused for every retry, that just calls applySdkSettings again.
    private final Runnable initRetryRunnable = new Runnable() {
        @Override
        public void run() {
            applySdkSettings();
        }
    };
    // Starts at zero. It is shared across attempts, so all retries count toward one limit, and it
    // is reset on success so a later initialize gets a fresh run of attempts.
    private int initRetryCount;
}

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
    private static AppLovinAdapterManager instance;
    private final Map<String, BaseAdController> adapters = new HashMap<>();

    private PendingResult pendingPrimaryEvent = null;
    private PendingResult pendingSecondaryEvent = null;
    private PendingResult pendingInterstitialEvent = null;
    private PendingResult pendingRewardedEvent = null;
    private AdListener secondaryListener;

    // Each proxy forwards events to its registered listener; a ready event that
    // arrives before a listener is set is kept until one is registered.
    private final AdListener secondaryListenerProxy = new AdListener() {
        @Override
        public void onAdLoaded(AdEvent event) {
            if (secondaryListener != null) {
                secondaryListener.onAdLoaded(event);
            }
        }

        @Override
        public void onAdDisplayed(AdEvent event) {
            if (secondaryListener != null) {
                secondaryListener.onAdDisplayed(event);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
        }

        @Override
        public void onAdHidden(AdEvent event) {
            if (secondaryListener != null) {
                secondaryListener.onAdHidden(event);
            }
        }

        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            if (secondaryListener != null) {
                secondaryListener.onAdLoadFailed(errorCode, message);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", "") + errorCode + "" + message);

        }

        @Override
        public void onAdClicked(AdEvent event) {
            if (secondaryListener != null) {
                secondaryListener.onAdClicked(event);
            }
        }

        @Override
        public void onAdDisplayFailed(AdEvent event) {
            if (secondaryListener != null) {
                secondaryListener.onAdDisplayFailed(event);
            }
        }

        @Override
        public void onAdReady(AdEvent event) {
            if (secondaryListener != null) {
                secondaryListener.onAdReady(event);
            } else {
                pendingSecondaryEvent = new PendingResult(true, event);
            }
        }

        @Override
        public void onAdExpanded(AdEvent event) {
            if (secondaryListener != null) {
                secondaryListener.onAdExpanded(event);
            }
        }
    };

    private AdListener primaryListener;
    private final AdListener primaryListenerProxy = new AdListener() {
        @Override
        public void onAdLoaded(AdEvent event) {
            if (primaryListener != null) {
                primaryListener.onAdLoaded(event);
            }
        }

        @Override
        public void onAdDisplayed(AdEvent event) {
            if (primaryListener != null) {
                primaryListener.onAdDisplayed(event);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
        }

        @Override
        public void onAdHidden(AdEvent event) {
            if (primaryListener != null) {
                primaryListener.onAdHidden(event);
            }
        }

        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            if (primaryListener != null) {
                primaryListener.onAdLoadFailed(errorCode, message);
            }
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", "") + errorCode + "" + message);

        }

        @Override
        public void onAdClicked(AdEvent event) {
            if (primaryListener != null) {
                primaryListener.onAdClicked(event);
            }
        }

        @Override
        public void onAdDisplayFailed(AdEvent event) {
            if (primaryListener != null) {
                primaryListener.onAdDisplayFailed(event);
            }
        }

        @Override
        public void onUserRewarded(AdEvent event) {
            if (primaryListener != null) {
                primaryListener.onUserRewarded(event);
            }
        }

        @Override
        public void onAdReady(AdEvent event) {
            if (primaryListener != null) {
                primaryListener.onAdReady(event);
            } else {
                pendingPrimaryEvent = new PendingResult(true, event);
            }
        }

        @Override
        public void onAdExpanded(AdEvent event) {
            if (primaryListener != null) {
                primaryListener.onAdExpanded(event);
            }
        }
    };

    private AdListener interstitialListener;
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
            Logger.log(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", "") + errorCode + Keys.Strings.lookup("", "") + message);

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

    private AppLovinAdapterManager() {
    }

    public void showMediationDebugger() {
        AppLovinSdk.getInstance(getContext()).showMediationDebugger();
    }

    @SuppressWarnings("unchecked")
    public boolean isBannerReady() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof RewardedAdWrapper) {
                return ad.isReady();
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public void pauseAdapters() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof AppOpenAdapter) {
                ((AppOpenAdapter) ad).ensureLoaded();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public boolean isNativeReady() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof AppOpenAdapter) {
                return ad.isReady();
            }
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    public static AppLovinAdapterManager getInstance() {
        if (instance == null) {
            instance = new AppLovinAdapterManager();
        }
        return instance;
    }

    public void setPrimaryListener(AdListener listener) {
        primaryListener = listener;
        if (pendingPrimaryEvent != null && pendingPrimaryEvent.isReady()) {
            primaryListener.onAdReady(pendingPrimaryEvent.getInfo());
            pendingPrimaryEvent.setConsumed(false);
            pendingPrimaryEvent = null;
        }
    }

    public void setRewardedListener(AdListener listener) {
        rewardedListener = listener;
        if (pendingRewardedEvent != null && pendingRewardedEvent.isReady()) {
            rewardedListener.onAdReady(pendingRewardedEvent.getInfo());
            pendingRewardedEvent.setConsumed(false);
            pendingRewardedEvent = null;
        }
    }

    public void setInterstitialListener(AdListener listener) {
        interstitialListener = listener;
        if (pendingInterstitialEvent != null && pendingInterstitialEvent.isReady()) {
            interstitialListener.onAdReady(pendingInterstitialEvent.getInfo());
            pendingInterstitialEvent.setConsumed(false);
            pendingInterstitialEvent = null;
        }
    }

    public void setSecondaryListener(AdListener listener) {
        secondaryListener = listener;
        if (pendingSecondaryEvent != null && pendingSecondaryEvent.isReady()) {
            secondaryListener.onAdReady(pendingSecondaryEvent.getInfo());
            pendingSecondaryEvent.setConsumed(false);
            pendingSecondaryEvent = null;
        }
    }

    @SuppressWarnings("unchecked")
    public boolean isInterstitialReady() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof AdBanner) {
                return ad.isReady();
            }
        }

        return false;
    }

    public boolean isRewardedReady() {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof InterstitialAdapter) {
                return ad.isReady();
            }
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    public void startAdapters(Activity activity) {
        for (String key : adapters.keySet()) {
            BaseAdController adapter = adapters.get(key);
            if (adapter == null) {
                continue;
            }
            adapter.init(activity);
        }
    }

    public void showBannerAd(Activity activity, String location) {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof RewardedAdWrapper) {
                ad.showAdAt(activity, location);
            }
        }
    }

    public void showNativeAd(Activity activity, String location) {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof AppOpenAdapter) {
                ad.showAdAt(activity, location);
            }
        }
    }

    public void initialize(Bundle metaData, Map<String, String> extras) {
        if (metaData == null || extras == null || extras.isEmpty()) {
            return;
        }
        String                           sdkKey                = metaData.getString(Keys.Strings.lookup("", ""));
        boolean                          consentRequired       = metaData.getBoolean(Keys.Strings.lookup("", ""), false);
        String                           consentCountry        = metaData.getString(Keys.Strings.lookup("", ""));
        String                           amazonPubKey          = extras.get(Keys.Strings.lookup("", ""));
        AppLovinSdkInitializationConfiguration.Builder initBuilder = AppLovinSdkInitializationConfiguration.builder(sdkKey, getContext());
        initBuilder.setMediationProvider(Keys.Strings.lookup("", ""));
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(getContext()).getSettings();
        applySdkSettings();
        if (DebugFlags.isVerbose()) {
            settings.setVerboseLogging(true);
        }

        if (consentRequired && !TextUtils.isEmpty(consentCountry)) {
            settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
            settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(consentCountry));
        }

        if (!TextUtils.isEmpty(amazonPubKey) && DeviceIdProvider.isEnabled()) {
            AdRegistration.getInstance(amazonPubKey, getContext());
            AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
            AdRegistration.setMRAIDSupportedVersions(new String[]{Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""), Keys.Strings.lookup("", "")});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            if (DebugFlags.isVerbose()) {
                AdRegistration.enableTesting(true);
                AdRegistration.enableLogging(true);
            }
        }

        Analytics.getInstance().trackEvent(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
        AppLovinSdk.getInstance(getContext()).initialize(initBuilder.build(), configuration -> {
            Analytics.getInstance().trackEvent(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
            Logger.debug(Keys.Strings.lookup("", ""), Keys.Strings.lookup("", ""));
            logSdkVersions(getContext());
        });
        loadAdapters(extras);
    }

    private static void logEvent(String name, String additionalInfo) {
        try {
            JSONObject props = new JSONObject();
            props.put(Keys.Strings.lookup("", ""), name);
            props.put(Keys.Strings.lookup("", ""), additionalInfo);
            Analytics.getInstance().trackJson(Keys.Strings.lookup("", ""), props);

        } catch (Exception ignored) {

        }

        try {
            JSONObject props = new JSONObject();
            props.put(Keys.Strings.lookup("", ""), name);
            props.put(Keys.Strings.lookup("", ""), additionalInfo);
            Analytics.getInstance().trackJson(Keys.Strings.lookup("", ""), props);
        } catch (Exception ignored) {

        }
    }

    @SuppressWarnings("unchecked")
    private void loadAdapters(Map<String, String> adapterIds) {
        if (!adapters.isEmpty()) {
            adapters.clear();
        }
        String adapterKey1 = adapterIds.get(Keys.Strings.lookup("", ""));
        String adapterKey2 = adapterIds.get(Keys.Strings.lookup("", ""));
        String adapterKey3 = adapterIds.get(Keys.Strings.lookup("", ""));
        String adapterKey4 = adapterIds.get(Keys.Strings.lookup("", ""));
        String adapterKey5 = adapterIds.get(Keys.Strings.lookup("", ""));
        String sdkKey   = adapterIds.get(Keys.Strings.lookup("", ""));
        String slot1    = adapterIds.get(Keys.Strings.lookup("", ""));
        String slot2    = adapterIds.get(Keys.Strings.lookup("", ""));
        String slot3    = adapterIds.get(Keys.Strings.lookup("", ""));

        if (!TextUtils.isEmpty(adapterKey1)) {
            RewardedAdWrapper a1 = new RewardedAdWrapper(adapterKey1, sdkKey, slot1, primaryListenerProxy);
            adapters.put(adapterKey1, a1);
        }
        if (!TextUtils.isEmpty(adapterKey2)) {
            InterstitialAdapter a2 = new InterstitialAdapter(adapterKey2, sdkKey, slot2, secondaryListenerProxy);
            adapters.put(adapterKey2, a2);
        }
        if (!TextUtils.isEmpty(adapterKey3)) {
            AdBanner a3 = new AdBanner(adapterKey3, sdkKey, slot3, interstitialListenerProxy, false);
            adapters.put(adapterKey3, a3);
        }
        if (!TextUtils.isEmpty(adapterKey5)) {
            AdBanner a5 = new AdBanner(adapterKey5, sdkKey, slot3, interstitialListenerProxy, true);
            adapters.put(adapterKey5, a5);
        }
        if (!TextUtils.isEmpty(adapterKey4)) {
            AppOpenAdapter a4 = new AppOpenAdapter(adapterKey4, rewardedListenerProxy);
            adapters.put(adapterKey4, a4);
        }
    }

    @SuppressWarnings("unchecked")
    public void showInterstitialForPosition(Activity activity, int size, int x, int y) {
        for (String key : adapters.keySet()) {
            BaseAdController adapter = adapters.get(key);
            if (adapter instanceof AdBanner) {
                AdBanner interstitialAd = (AdBanner) adapter;
                if (size == 1 && interstitialAd.isLargeSize()) {
                    interstitialAd.showAd(activity, x, y);
                    break;
                } else if (size == 0 && !interstitialAd.isLargeSize()) {
                    interstitialAd.showAd(activity, x, y);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void showInterstitialOfKind(int size) {
        for (String key : adapters.keySet()) {
            BaseAdController adapter = adapters.get(key);
            if (adapter instanceof AdBanner) {
                AdBanner interstitialAd = (AdBanner) adapter;
                if (size == 1 && interstitialAd.isLargeSize()) {
                    interstitialAd.reset();
                    break;
                } else if (size == 0 && !interstitialAd.isLargeSize()) {
                    interstitialAd.reset();
                    break;
                }
            }
        }
    }

    public void showRewardedAd(Activity activity, String location) {
        for (String key : adapters.keySet()) {
            BaseAdController ad = adapters.get(key);
            if (ad instanceof InterstitialAdapter) {
                ad.showAdAt(activity, location);
            }
        }
    }

    private Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    private static void logSdkVersions(Context context) {
        try {
            logEvent(Keys.Strings.lookup("", ""), AppLovinSdk.VERSION);

            try {
                Method declaredMethod = Class.forName(Keys.Strings.lookup("", "")).getDeclaredMethod(Keys.Strings.lookup("", ""), Context.class);
                declaredMethod.setAccessible(true);
                String result = (String) declaredMethod.invoke(null, context);
                logEvent(Keys.Strings.lookup("", ""), result);
            } catch (Exception ignored) {
            }

            try {
                Field declaredField = Class.forName(Keys.Strings.lookup("", "")).getDeclaredField(Keys.Strings.lookup("", ""));
                declaredField.setAccessible(true);
                String result = (String) declaredField.get(null);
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
            String result = (String) Class.forName(Keys.Strings.lookup("", ""))
                    .getDeclaredMethod(Keys.Strings.lookup("", ""))
                    .invoke(target);
            logEvent(Keys.Strings.lookup("", ""), result);
        } catch (Exception ignored) {
        }
    }

    // Retries every 2 seconds, up to 30 times, until the user identifier is available.
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void applySdkSettings() {
        initRetryCount++;
        AppLovinSdkSettings   settings = AppLovinSdk.getInstance(getContext()).getSettings();
        long                  clientId = DeviceInfo.getSystemPropertyLong();
        if (clientId != -1) {
            String clientIdStr  = DeviceInfo.getSystemPropertyId();
            String brandCode    = DeviceInfo.getSystemPropertyCode();
            String privateItems = DeviceInfo.getSecureSetting();
            String unitText     = DeviceInfo.getSystemPropertyText();
            String consentFlow  = DeviceInfo.getSecureSettingOrNull();
            if (!TextUtils.isEmpty(clientIdStr)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), clientIdStr);
            }
            if (!TextUtils.isEmpty(brandCode)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), brandCode);
            }
            if (!TextUtils.isEmpty(privateItems)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), privateItems);
            }
            if (!TextUtils.isEmpty(unitText)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), unitText);
            }
            if (!TextUtils.isEmpty(consentFlow)) {
                settings.setExtraParameter(Keys.Strings.lookup("", ""), consentFlow);
            }
            initRetryCount = 0;
            settings.setUserIdentifier(clientId + "");
        } else if (initRetryCount < 30) {
            DebugFlags.handler.postDelayed(initRetryRunnable, 2000);
        }
    }

    private final Runnable initRetryRunnable = new Runnable() {
        @Override
        public void run() {
            applySdkSettings();
        }
    };
    private int initRetryCount;
}

// Stand-in for the Adjust SDK (not the vendor's code): checks app and event tokens, starts with an
// organic attribution, and logs what it would send. Callbacks come on the main looper.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "AdjustStandIn";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static String adid;

    public static void addGlobalCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
        Log.i(TAG, "callback parameter " + key + "=" + value);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i(TAG, "third-party sharing enabled=" + sharing.enabled + " options=" + sharing.options);
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        Log.i(TAG, "initSdk token=" + adjustConfig.appToken + " environment=" + adjustConfig.environment
                + " background=" + adjustConfig.sendInBackground + " log=" + adjustConfig.logLevel
                + " callback parameters=" + callbackParameters);
        if (!valid(adjustConfig.appToken, 12)) {
            AdjustSessionFailure failure = new AdjustSessionFailure();
            failure.message = "app token must be 12 letters or digits";
            failure.timestamp = String.valueOf(System.currentTimeMillis());
            OnSessionTrackingFailedListener listener = adjustConfig.sessionFailed;
            main.post(() -> {
                if (listener != null) listener.onSessionTrackingFailed(failure);
            });
            return;
        }
        config = adjustConfig;
        // The adid is made locally from a random UUID, whereas the real SDK gets it from Adjust's
        // servers.
        adid = UUID.randomUUID().toString().replace("-", "");
        // A valid start always reports an organic attribution built here with no request, unlike
        // the real SDK, which reads attribution from its backend.
        main.post(() -> {
            AdjustAttribution organic = new AdjustAttribution();
            organic.trackerToken = adjustConfig.appToken.substring(0, 6);
            organic.trackerName = "Organic";
            organic.network = "Organic";
            organic.costAmount = 0.0;
            attribution = organic;
            Log.i(TAG, "attribution network=" + organic.network);
            if (adjustConfig.attributionChanged != null) adjustConfig.attributionChanged.onAttributionChanged(organic);
        });
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.i(TAG, "event token=" + event.token + " dropped: not started");
            return;
        }
        if (!valid(event.token, 6)) {
            AdjustEventFailure failure = new AdjustEventFailure();
            failure.eventToken = event.token;
            failure.adid = adid;
            failure.message = "event token must be 6 letters or digits";
            failure.timestamp = String.valueOf(System.currentTimeMillis());
            OnEventTrackingFailedListener listener = config.eventFailed;
            main.post(() -> {
                if (listener != null) listener.onEventTrackingFailed(failure);
            });
            return;
        }
        // Only logs the event and sends nothing, whereas the real SDK queues it for upload.
        Log.i(TAG, "event token=" + event.token + " revenue=" + event.revenue + " currency=" + event.currency
                + " orderId=" + event.orderId);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        AdjustAttribution current = attribution;
        main.post(() -> listener.onAttributionRead(current));
    }

    public static void getAdid(OnAdidReadListener listener) {
        String current = adid;
        main.post(() -> listener.onAdidRead(current));
    }

    public static void getSdkVersion(OnSdkVersionReadListener listener) {
        // Always reports this fixed version string, unlike the real SDK, which reports its own.
        main.post(() -> listener.onSdkVersionRead("android5.0.0-standin"));
    }

    private static boolean valid(String token, int length) {
        return token != null && token.matches("[a-z0-9]{" + length + "}");
    }
}

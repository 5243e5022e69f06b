/*
 * Wires the Adjust attribution SDK into the app's own analytics and preferences. initialize() sets
 * global callback parameters and third-party sharing, builds the config with its attribution and
 * failure listeners, starts the SDK, then asks it for attribution and its SDK version. The
 * attribution-changed callback measures how long attribution took since its listener was
 * registered, logs the result, stores a trimmed copy and the elapsed time in Prefs, and then
 * stores the ad id. readAttribution() reads that stored time back, so it logs only once the
 * changed callback has saved a positive value.
 */
package app.analytics;

import analytics.Analytics;
import app.device.AppContextHolder;
import app.device.DebugFlags;
import app.device.JsonUtils;
import app.device.Prefs;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnSdkVersionReadListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;

import identity.DeviceIdProvider;

import org.json.JSONObject;

public class AdjustTracker {

    public AdjustTracker() {
    }

    /**
     * Null or empty input returns early, so a previously stored attribution string is never
     * overwritten with nothing.
     */
    private static void storeAttributionJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Prefs.putString(Keys.Strings.decode("", ""), json);
    }

    /**
     * A null or empty token returns before anything touches the SDK, leaving Adjust uninitialised.
     */
    public void initialize(String appToken) {
        if (TextUtils.isEmpty(appToken)) {
            return;
        }
        // Global callback parameters and third-party sharing are set before initSdk so they are in
        // place before the SDK starts.
        Adjust.addGlobalCallbackParameter(Keys.Strings.decode("", ""), DeviceIdProvider.getDeviceId());
        Adjust.addGlobalCallbackParameter(Keys.Strings.decode("", ""), Keys.Strings.decode("", ""));
        applyThirdPartySharing();

        // One debug check chooses both the environment string passed to AdjustConfig and whether
        // verbose logging is on, so the two always match.
        boolean isDebug = DebugFlags.isDebug();
        String env = isDebug
                ? Keys.Strings.decode("", "")
                : Keys.Strings.decode("", "");
        AdjustConfig config = new AdjustConfig(AppContextHolder.getInstance().getContext(), appToken, env);
        config.enableSendingInBackground();
        if (isDebug) {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        // Both listener setups must run before initSdk, because the config is handed to the SDK
        // there.
        setAttributionListener(config);
        setFailureListeners(config);

        Adjust.initSdk(config);
        // These three steps run after initSdk; the two getter calls answer through asynchronous
        // callbacks.
        trackInstall();
        readAttribution();
        reportSdkVersion();
    }

    /**
     * Sets a single user property with two fixed decoded values and does nothing else.
     */
    private void trackInstall() {
        Analytics.getInstance().setUserProperty(
                Keys.Strings.decode("", ""),
                Keys.Strings.decode("", "")
        );
    }

    private void setAttributionListener(AdjustConfig config) {
        if (config == null) {
            return;
        }
        // Captured when the listener is registered, just before initSdk, so the elapsed time
        // covers SDK start-up plus the wait for attribution.
        final long attributionStartTime = System.currentTimeMillis();
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                if (attribution == null) {
                    return;
                }
                // The outer catch swallows every exception, so a failure part-way skips every
                // later step, including storage and reportAdid.
                try {
                    JSONObject attributionJson = new JSONObject();
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.trackerName);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.trackerToken);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.adgroup);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.network);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.campaign);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.clickLabel);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.creative);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.costType);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.costCurrency);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.fbInstallReferrer);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.costAmount);

                    // Example: registered at 1,000,000 ms and called back at 1,003,500 ms gives
                    // 3,500. A zero or negative result, such as after a clock change, is not
                    // stored but is still logged below.
                    long attributionTime = System.currentTimeMillis() - attributionStartTime;
                    if (attributionTime > 0) {
                        Prefs.putLong(Keys.Strings.decode("", ""), attributionTime);
                    }

                    JSONObject attributionFull = new JSONObject();
                    JsonUtils.put(attributionFull, Keys.Strings.decode("", ""), attributionTime);
                    JsonUtils.put(attributionFull, Keys.Strings.decode("", ""), attributionJson);
                    Analytics.getInstance().logEvent(Keys.Strings.decode("", ""), attributionFull);

                    // Copy of selected attribution fields plus the elapsed time
                    try {
                        // This JSONObject constructor copies only the listed names that exist in
                        // attributionJson and skips the rest. Its own try means a failure here
                        // still lets the pending value and storage steps run.
                        JSONObject shortJson = new JSONObject(attributionJson, new String[]{
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", ""),
                                Keys.Strings.decode("", "")
                        });
                        JsonUtils.put(shortJson, Keys.Strings.decode("", ""), attributionTime);
                        Analytics.getInstance().logEvent(
                                Keys.Strings.decode("", ""),
                                shortJson
                        );
                    } catch (Exception ignored) {
                    }

                    // Send a previously saved value once, then clear it
                    String pendingInstall = Prefs.getString(Keys.Strings.decode("", ""), "");
                    // The value is cleared right after it is tracked, so it is sent at most once.
                    // A later callback finds it empty and skips this.
                    if (!TextUtils.isEmpty(pendingInstall)) {
                        Analytics.getInstance().trackEvent(
                                Keys.Strings.decode("", ""),
                                pendingInstall
                        );
                        Prefs.putString(Keys.Strings.decode("", ""), "");
                    }

                    // Same copy-by-name constructor as above; the resulting string goes through
                    // storeAttributionJson, which ignores an empty result.
                    JSONObject attributionToStore = new JSONObject(attributionJson, new String[]{
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", "")
                    });
                    storeAttributionJson(attributionToStore.toString());
                    // The ad id is requested only after attribution has been handled, through its
                    // own asynchronous callback.
                    reportAdid();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Static, so it does not need an instance. It is called from initialize before the SDK starts.
     */
    public static void applyThirdPartySharing() {
        // No enabled or disabled value is given, so the object carries only the granular options
        // added below.
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        int consent = Prefs.getInt(Keys.Strings.decode("", ""), -1);
        // -1 is the default when nothing is stored; only 0 or 1 is forwarded, as "0" or "1". Any
        // other value, such as -1 or 2, leaves this option out while the two fixed options are
        // still sent.
        if (consent == 1 || consent == 0) {
            adjustThirdPartySharing.addGranularOption(
                    Keys.Strings.decode("", ""),
                    Keys.Strings.decode("", ""),
                    String.valueOf(consent)
            );
        }
        adjustThirdPartySharing.addGranularOption(
                Keys.Strings.decode("", ""),
                Keys.Strings.decode("", ""),
                Keys.Strings.decode("", "")
        );
        adjustThirdPartySharing.addGranularOption(
                Keys.Strings.decode("", ""),
                Keys.Strings.decode("", ""),
                Keys.Strings.decode("", "")
        );
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    private void setFailureListeners(AdjustConfig config) {
        if (config == null) {
            return;
        }
        // Both failure callbacks ignore null data and forward the failure fields to the analytics
        // layer under a different decoded label.
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                if (sessionFailureResponseData == null) {
                    return;
                }
                // Session failures have no event token or callback id, so nulls fill those two
                // positions.
                Analytics.getInstance().reportTrackingFailure(
                        Keys.Strings.decode("", ""),
                        sessionFailureResponseData.willRetry,
                        sessionFailureResponseData.adid,
                        sessionFailureResponseData.message,
                        sessionFailureResponseData.timestamp,
                        null,
                        null,
                        sessionFailureResponseData.jsonResponse
                );
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                if (eventFailureResponseData == null) {
                    return;
                }
                // Event failures fill the two positions that the session listener leaves null.
                Analytics.getInstance().reportTrackingFailure(
                        Keys.Strings.decode("", ""),
                        eventFailureResponseData.willRetry,
                        eventFailureResponseData.adid,
                        eventFailureResponseData.message,
                        eventFailureResponseData.timestamp,
                        eventFailureResponseData.eventToken,
                        eventFailureResponseData.callbackId,
                        eventFailureResponseData.jsonResponse
                );
            }
        });
    }

    /**
     * Asks the SDK for its current attribution and logs it, with the elapsed time that the changed
     * listener stored earlier, not a freshly measured one.
     */
    private void readAttribution() {
        Adjust.getAttribution(new OnAttributionReadListener() {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                try {
                    long attributionTime = Prefs.getLong(Keys.Strings.decode("", ""), 0L);
                    // Three guards must all pass: the attribution exists, it has a non-empty
                    // network, and a positive time has been stored. Otherwise nothing is logged.
                    if (attribution == null || TextUtils.isEmpty(attribution.network) || attributionTime <= 0) {
                        return;
                    }

                    // Holds the same eleven fields as the changed listener, in a different
                    // insertion order.
                    JSONObject attributionJson = new JSONObject();
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.network);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.trackerToken);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.trackerName);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.adgroup);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.clickLabel);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.campaign);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.creative);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.costType);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.costAmount);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.fbInstallReferrer);
                    JsonUtils.put(attributionJson, Keys.Strings.decode("", ""), attribution.costCurrency);

                    JSONObject attributionFull = new JSONObject();
                    JsonUtils.put(attributionFull, Keys.Strings.decode("", ""), attributionJson);
                    JsonUtils.put(attributionFull, Keys.Strings.decode("", ""), attributionTime);
                    Analytics.getInstance().logEvent(Keys.Strings.decode("", ""), attributionFull);

                    // Copy of selected attribution fields plus the stored time
                    JSONObject shortJson = new JSONObject(attributionJson, new String[]{
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", "")
                    });
                    JsonUtils.put(shortJson, Keys.Strings.decode("", ""), attributionTime);
                    Analytics.getInstance().logEvent(
                            Keys.Strings.decode("", ""),
                            shortJson
                    );
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Saves whatever ad id the SDK returns under a decoded key. Nothing here checks the value
     * first.
     */
    private void reportAdid() {
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                Prefs.putString(Keys.Strings.decode("", ""), adid);
            }
        });
    }

    /**
     * Logs two events that both carry the SDK version, each built from its own fixed decoded key
     * and value.
     */
    private void reportSdkVersion() {
        Adjust.getSdkVersion(new OnSdkVersionReadListener() {
            @Override
            public void onSdkVersionRead(String sdkVersion) {
                // JSONObject.put declares a checked JSONException. Each payload has its own try,
                // so a failure in the first still lets the second be logged.
                try {
                    JSONObject payload = new JSONObject();
                    payload.put(Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""));
                    payload.put(Keys.Strings.decode("", ""), sdkVersion);
                    Analytics.getInstance().logEvent(
                            Keys.Strings.decode("", ""), payload
                    );
                } catch (Exception ignored) {
                }
                try {
                    JSONObject payload = new JSONObject();
                    payload.put(Keys.Strings.decode("", ""),
                            Keys.Strings.decode("", ""));
                    payload.put(Keys.Strings.decode("", ""), sdkVersion);
                    Analytics.getInstance().logEvent(
                            Keys.Strings.decode("", ""), payload
                    );
                } catch (Exception ignored) {
                }
            }
        });
    }

}

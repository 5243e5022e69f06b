// Stand-in for AppLovin MAX (not the vendor's code): keeps and logs the settings the project sets.
package com.applovin.sdk;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private static final String TAG = "AppLovinStandIn";

    private final Map<String, String> extraParameters = new HashMap<>();
    private final TermsAndPrivacyPolicyFlowSettings termsFlow = new TermsAndPrivacyPolicyFlowSettings();
    private boolean verboseLogging;
    private String userIdentifier;

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
        Log.i(TAG, "verbose logging " + enabled);
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsFlow;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
        Log.i(TAG, "extra parameter " + key + "=" + value);
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
        Log.i(TAG, "user identifier " + userIdentifier);
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        private boolean enabled;
        private Uri privacyPolicyUri;

        TermsAndPrivacyPolicyFlowSettings() {
        }

        /**
         * Only recorded and logged; no terms or privacy prompt is shown at initialization, unlike
         * AppLovin MAX.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            Log.i(TAG, "terms flow enabled=" + enabled);
        }

        public void setPrivacyPolicyUri(Uri uri) {
            privacyPolicyUri = uri;
            Log.i(TAG, "terms flow privacy policy uri=" + uri);
        }
    }
}

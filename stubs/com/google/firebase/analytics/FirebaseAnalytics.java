// Stand-in for Firebase Analytics (not the vendor's code): logs each event and user property.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Only writes events and user properties to the log and ignores the context, whereas Firebase
 * records and uploads them.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseStandIn";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(name).append(" params=");
        if (params == null) {
            text.append("null");
        } else {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, text.toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}

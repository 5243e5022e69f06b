// Stand-in for Play Install Referrer (not the vendor's code): the service belongs to the Play Store, so a
// connection without it installed is disconnected; with it, the referrer names the installer of this app.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InstallReferrerClient {
    private static final String TAG = "ReferrerStandIn";
    private static final String STORE = "com.android.vending";

    private final Context context;
    private boolean connected;

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        boolean store = installed(STORE);
        Log.i(TAG, "startConnection store installed=" + store);
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = store;
            if (store) {
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            } else {
                listener.onInstallReferrerServiceDisconnected();
            }
        });
    }

    public void endConnection() {
        connected = false;
        Log.i(TAG, "endConnection");
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        PackageManager pm = context.getPackageManager();
        String installer = null;
        long installed = 0;
        try {
            installer = pm.getInstallSourceInfo(context.getPackageName()).getInitiatingPackageName();
            installed = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception ignored) {
        }
        // When the installer is unknown or its lookup throws, the store package is named instead,
        // so the string always has this form; Play Install Referrer returns the referrer the store
        // recorded for the install.
        String referrer = "utm_source=" + (installer == null ? STORE : installer) + "&utm_medium=organic";
        Log.i(TAG, "referrer " + referrer);
        // The install began when the app was first installed, or now when the device doesn't tell.
        return new ReferrerDetails(referrer, (installed > 0 ? installed : System.currentTimeMillis()) / 1000);
    }

    private boolean installed(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Opens a connection to the Play Install Referrer service and hands results to
 * ReferrerStateListener. The static handler, saved flag and retry count are shared by every
 * instance and drive reconnects.
 */
package app.install;

import android.content.Context;
import android.os.Handler;

import Keys.Strings;

import com.android.installreferrer.api.InstallReferrerClient;

public class InstallReferrerFetcher {

    public static final String TAG = Strings.get("", "");

    static final Handler handler = new Handler();
    static boolean referrerSaved = false;
    static int retryCount = 0;

    InstallReferrerClient client;
    Runnable retryTask = null;

    public void start(Context ctx) {
        if (ctx.isRestricted()) return;

        // Connection setup errors are swallowed.
        try { connect(ctx); } catch (Exception ignored) {}
    }

    final void connect(Context ctx) {
        client = InstallReferrerClient.newBuilder(ctx).build();
        client.startConnection(new ReferrerStateListener(this, ctx));
    }
}

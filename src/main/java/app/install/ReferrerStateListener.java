/*
 * Handles Install Referrer connection callbacks for an InstallReferrerFetcher. On OK it reads the
 * details and keeps a non-empty referrer only if either timestamp is positive. The referrer
 * becomes an analytics user property if a first-run time is stored, or is saved to prefs
 * otherwise, and the shared saved flag is set. Every setup result ends the connection. On
 * disconnect, it reconnects at once while nothing is saved and the shared count is below 100.
 * Otherwise it posts RetryRunnable every three minutes until the count reaches 120.
 */
package app.install;

import android.content.Context;
import android.text.TextUtils;

import analytics.Analytics;
import app.device.Logger;
import app.device.Prefs;
import Keys.Strings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

class ReferrerStateListener implements InstallReferrerStateListener {

    final InstallReferrerFetcher fetcher;
    final Context context;

    ReferrerStateListener(InstallReferrerFetcher fetcher, Context context) {
        this.fetcher = fetcher;
        this.context = context;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {

        switch (responseCode) {

            case InstallReferrerClient.InstallReferrerResponse.OK: {

                Logger.info(
                        Strings.get("", ""),
                        Strings.get("", "")
                );

                try {

                    ReferrerDetails details = fetcher.client.getInstallReferrer();

                    // Details with both timestamps at zero are ignored.
                    if (
                            details.getInstallBeginTimestampSeconds() > 0 ||
                                    details.getReferrerClickTimestampSeconds() > 0
                    ) {

                        String referrer = details.getInstallReferrer();

                        Logger.info(Strings.get("", ""), Strings.get("", "") + referrer);

                        if (!TextUtils.isEmpty(referrer)) {

                            // A stored value of 0, the default, means no first-run time yet, so
                            // the referrer is kept in prefs instead of being sent.
                            long firstRun = Prefs.getLong(Strings.get("", ""), 0);

                            if (firstRun > 0) {
                                Analytics.getInstance().setUserProperty(Strings.get("", ""), referrer);
                            } else {
                                Prefs.putString(Strings.get("", ""), referrer);
                            }

                            // Only a non-empty referrer marks the fetch as saved, which switches
                            // later disconnects to delayed retries.
                            InstallReferrerFetcher.referrerSaved = true;
                        }
                    }

                } catch (Exception ignored) {}

                break;
            }

            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED: {

                Logger.info(
                        Strings.get("", ""),
                        Strings.get("", "")
                );

                break;
            }

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE: {

                Logger.info(
                        Strings.get("", ""),
                        Strings.get("", "")
                );

                break;
            }
        }

        // Runs after every response code, including ones not listed, so each setup closes its
        // connection.
        if (fetcher.client != null) fetcher.client.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

        Logger.info(
                Strings.get("", ""),
                Strings.get("", "")
        );

        if (fetcher.client != null) fetcher.client.endConnection();

        // The immediate reconnect uses the application context, so a short-lived context is not
        // kept.
        if (
                !InstallReferrerFetcher.referrerSaved &&
                        InstallReferrerFetcher.retryCount < 100
        ) {

            InstallReferrerFetcher.retryCount++;
            fetcher.connect(context.getApplicationContext());

        } else {

            // Example: after 100 immediate reconnects the count is 100; later disconnects raise it
            // to 101..119 and each posts a delayed retry.
            InstallReferrerFetcher.retryCount++;

            // When the count reaches 120, any pending retry is cancelled and no further retries
            // are scheduled.
            if (InstallReferrerFetcher.retryCount >= 120) {

                if (fetcher.retryTask != null) {
                    InstallReferrerFetcher.handler.removeCallbacks(fetcher.retryTask);
                    fetcher.retryTask = null;
                }

                return;
            }

            // A single runnable is reused so removeCallbacks can cancel it.
            if (fetcher.retryTask == null) fetcher.retryTask = new RetryRunnable(this);

            // 180000 ms is three minutes.
            InstallReferrerFetcher.handler.postDelayed(fetcher.retryTask, 180000);
        }
    }
}

// Stand-in for Play Install Referrer (not the vendor's code): the referrer of this install.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String referrer;
    private final long installSeconds;

    ReferrerDetails(String referrer, long installSeconds) {
        this.referrer = referrer;
        this.installSeconds = installSeconds;
    }

    public String getInstallReferrer() {
        return referrer;
    }

    public long getInstallBeginTimestampSeconds() {
        return installSeconds;
    }

    public long getReferrerClickTimestampSeconds() {
        return installSeconds;
    }
}

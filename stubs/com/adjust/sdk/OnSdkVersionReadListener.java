// Stand-in for the Adjust SDK (not the vendor's code): a listener.
package com.adjust.sdk;

public interface OnSdkVersionReadListener {
    void onSdkVersionRead(String sdkVersion);
}

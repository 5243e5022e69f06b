// Stand-in for the Adjust SDK (not the vendor's code): a listener.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onEventTrackingFailed(AdjustEventFailure failure);
}

// Stand-in for Amazon APS/DTB (not the vendor's code): bid result callback.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);
    void onFailure(AdError error);
}

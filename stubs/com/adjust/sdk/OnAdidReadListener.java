// Stand-in for the Adjust SDK (not the vendor's code): a listener.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}

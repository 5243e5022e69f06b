// Stand-in for the Adjust SDK (not the vendor's code): a listener.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}

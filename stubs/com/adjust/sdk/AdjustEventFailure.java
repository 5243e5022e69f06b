// Stand-in for the Adjust SDK (not the vendor's code): an event that could not be tracked.
package com.adjust.sdk;

public class AdjustEventFailure extends AdjustSessionFailure {
    public String eventToken;
    public String callbackId;
}

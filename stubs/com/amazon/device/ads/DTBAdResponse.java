// Stand-in for Amazon APS/DTB (not the vendor's code): bid response type (never produced: the stand-in never bids).
package com.amazon.device.ads;

public class DTBAdResponse {
    private DTBAdResponse() {
    }
}

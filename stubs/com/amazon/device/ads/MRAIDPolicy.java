// Stand-in for Amazon APS/DTB (not the vendor's code): MRAID policies the project names.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}

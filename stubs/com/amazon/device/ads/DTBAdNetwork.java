// Stand-in for Amazon APS/DTB (not the vendor's code): mediation networks the project names.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}

// Stand-in for the Adjust SDK (not the vendor's code): third-party sharing choices.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class AdjustThirdPartySharing {
    final Boolean enabled;
    final List<String> options = new ArrayList<>();

    public AdjustThirdPartySharing(Boolean enabled) {
        this.enabled = enabled;
    }

    public void addGranularOption(String partner, String key, String value) {
        options.add(partner + ":" + key + "=" + value);
    }
}

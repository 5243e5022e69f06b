// Stand-in for AppLovin MAX (not the vendor's code): error code and message given to failure callbacks.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
    String getMessage();
}

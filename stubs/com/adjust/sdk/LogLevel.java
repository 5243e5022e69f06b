// Stand-in for the Adjust SDK (not the vendor's code): log levels.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, INFO
}

// Stand-in for the Adjust SDK (com.adjust.sdk, not served): log levels (spelled as the SDK does).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, SUPRESS
}

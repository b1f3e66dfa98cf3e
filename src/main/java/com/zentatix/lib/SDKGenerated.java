/*
 * Exposes the SDK version string as a constant in a holder class that cannot be instantiated.
 */
package com.zentatix.lib;

public final class SDKGenerated {
    public final static String kTCSDKVersion = "4.3.1";

    private SDKGenerated() {}
}

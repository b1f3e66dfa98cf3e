// Stand-in for the Smart AdServer AdinCube mediation adapter (not served): keeps the consent data
// it is given.
package com.smartadserver.android.library.mediation.adincube;

public class SASAdinCubeAdapterBase {
    private static String iabString;
    private static String[] nonIabVendorAcceptedArray = new String[0];

    public static void setIabString(String consentString) {
        iabString = consentString;
    }

    public static String getIabString() {
        return iabString;
    }

    public static void setNonIabVendorAcceptedArray(String[] vendors) {
        nonIabVendorAcceptedArray = vendors.clone();
    }

    public static String[] getNonIabVendorAcceptedArray() {
        return nonIabVendorAcceptedArray.clone();
    }
}

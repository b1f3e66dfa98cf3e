// Stand-in for the Smart AdServer SDK (com.smartadserver, not served): the shared configuration
// (site id and ad server URL).
package com.smartadserver.android.library.util;

import android.content.Context;

public class SASConfiguration {
    private static final SASConfiguration sharedInstance = new SASConfiguration();

    private int siteId;
    private String baseUrl;
    private boolean loggingEnabled;

    public static SASConfiguration getSharedInstance() {
        return sharedInstance;
    }

    public void configure(Context context, int siteId, String baseUrl) {
        this.siteId = siteId;
        this.baseUrl = baseUrl;
    }

    public boolean isConfigured() {
        return baseUrl != null;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}

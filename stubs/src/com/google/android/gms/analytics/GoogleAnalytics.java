// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics, served only with
// hand-pinned dependencies): keeps the app opt-out flag on the device (SharedPreferences); it
// sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleAnalytics {
    private final SharedPreferences prefs;

    private GoogleAnalytics(Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.analytics", Context.MODE_PRIVATE);
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context);
    }

    public boolean getAppOptOut() {
        return prefs.getBoolean("app_opt_out", false);
    }

    public void setAppOptOut(boolean optOut) {
        // Kept across app starts here; the real opt-out flag lasts one run only.
        prefs.edit().putBoolean("app_opt_out", optOut).apply();
    }
}

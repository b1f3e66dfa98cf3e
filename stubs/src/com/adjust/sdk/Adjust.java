// Stand-in for the Adjust SDK (com.adjust.sdk, not served): records the configuration, the
// enabled/offline state, the session (resumed or paused), the tracked events and the opened
// links; it sends nothing. Events are dropped while disabled or before onCreate.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static AdjustConfig config;
    private static boolean enabled = true;
    private static boolean offlineMode;
    private static boolean resumed;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static final List<Uri> openedUrls = new ArrayList<>();

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void setOfflineMode(boolean isOffline) {
        offlineMode = isOffline;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null && enabled) trackedEvents.add(event);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        if (config != null && enabled) openedUrls.add(url);
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }

    public static List<Uri> getOpenedUrls() {
        return openedUrls;
    }
}

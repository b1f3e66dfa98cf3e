// Stand-in for the Batch SDK (com.batch.android, not served): keeps the opt-in state and the user
// attributes on the device (SharedPreferences), the push settings and the in-app messaging state
// in memory, and records the tracked events; it talks to no server.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Batch {
    static final String PREFS = "com.batch.android.state";
    static final String ATTRIBUTES_PREFS = "com.batch.android.user_attributes";
    private static final String KEY_OPTED_OUT = "opted_out";

    private static Config config;
    private static Context appContext;
    private static Activity startedActivity;
    private static Intent lastNewIntent;

    private Batch() {
    }

    public static void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static Config getConfig() {
        return config;
    }

    static Context remember(Context context) {
        appContext = context.getApplicationContext();
        return appContext;
    }

    static SharedPreferences prefs(Context context, String name) {
        return remember(context).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean isOptedOut(Context context) {
        return prefs(context, PREFS).getBoolean(KEY_OPTED_OUT, false);
    }

    public static void optOut(Context context) {
        prefs(context, PREFS).edit().putBoolean(KEY_OPTED_OUT, true).apply();
        startedActivity = null;
    }

    /** Opts out and removes what Batch kept about the user. */
    public static void optOutAndWipeData(Context context) {
        optOut(context);
        // Clears only the local attributes file and the in-memory events and message; the real SDK
        // also asks Batch's servers to delete the user's data.
        prefs(context, ATTRIBUTES_PREFS).edit().clear().apply();
        User.trackedEvents.clear();
        Messaging.pendingMessage = null;
    }

    public static void optIn(Context context) {
        prefs(context, PREFS).edit().putBoolean(KEY_OPTED_OUT, false).apply();
    }

    /** Starts a session for the activity, unless opted out. */
    public static void onStart(Activity activity) {
        if (!isOptedOut(activity)) startedActivity = activity;
    }

    public static void onStop(Activity activity) {
        if (startedActivity == activity) startedActivity = null;
    }

    public static void onDestroy(Activity activity) {
        if (startedActivity == activity) startedActivity = null;
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        remember(activity);
        lastNewIntent = intent;
    }

    /** The activity of the running session, or null. */
    public static Activity getStartedActivity() {
        return startedActivity;
    }

    public static Intent getLastNewIntent() {
        return lastNewIntent;
    }

    public static final class Push {
        static int smallIconResourceId;
        static Integer notificationsColor;
        static EnumSet<PushNotificationType> notificationsType = EnumSet.allOf(PushNotificationType.class);
        static Uri sound;
        static BatchNotificationInterceptor notificationInterceptor;
        private static final BatchNotificationChannelsManager channelsManager = new BatchNotificationChannelsManager();

        private Push() {
        }

        public static void setSmallIconResourceId(int resourceId) {
            smallIconResourceId = resourceId;
        }

        public static void setNotificationsColor(int color) {
            notificationsColor = color;
        }

        public static void setNotificationsType(EnumSet<PushNotificationType> types) {
            notificationsType = EnumSet.copyOf(types);
        }

        public static EnumSet<PushNotificationType> getNotificationsType() {
            return EnumSet.copyOf(notificationsType);
        }

        public static void setSound(Uri uri) {
            sound = uri;
        }

        public static void setNotificationInterceptor(BatchNotificationInterceptor interceptor) {
            notificationInterceptor = interceptor;
        }

        public static BatchNotificationChannelsManager getChannelsManager() {
            return channelsManager;
        }
    }

    public static final class User {
        static final List<TrackedEvent> trackedEvents = new ArrayList<>();

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        /** The saved attributes of the user. */
        public static Map<String, ?> getAttributes(Context context) {
            return new HashMap<>(prefs(context, ATTRIBUTES_PREFS).getAll());
        }

        public static void trackEvent(String event, String label) {
            trackEvent(event, label, null);
        }

        /** Records the event, unless opted out. */
        public static void trackEvent(String event, String label, BatchEventData data) {
            if (appContext != null && isOptedOut(appContext)) return;
            // Kept in memory only; the real SDK sends tracked events to Batch's servers.
            trackedEvents.add(new TrackedEvent(event, label, data));
        }

        public static List<TrackedEvent> getTrackedEvents() {
            return Collections.unmodifiableList(trackedEvents);
        }

        public static final class TrackedEvent {
            public final String name;
            public final String label;
            public final BatchEventData data;

            TrackedEvent(String name, String label, BatchEventData data) {
                this.name = name;
                this.label = label;
                this.data = data;
            }
        }
    }

    public static final class BatchUserDataEditor {
        private final Map<String, Object> changes = new HashMap<>();

        BatchUserDataEditor() {
        }

        /**
         * Only boolean attributes exist in this stub; the real editor also takes strings, numbers
         * and dates.
         */
        public BatchUserDataEditor setAttribute(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        /** Writes the attributes; needs Batch to have been given a context before. */
        public void save() {
            if (appContext == null) throw new IllegalStateException("Batch has no context yet");
            if (isOptedOut(appContext)) return;
            // The attributes go only to a local SharedPreferences file; the real SDK sends them to
            // Batch's servers.
            SharedPreferences.Editor editor = prefs(appContext, ATTRIBUTES_PREFS).edit();
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                editor.putBoolean(change.getKey(), (Boolean) change.getValue());
            }
            editor.apply();
        }
    }

    public static final class Messaging {
        static boolean doNotDisturbEnabled;
        static BatchMessage pendingMessage;
        static final List<BatchMessage> shownMessages = new ArrayList<>();

        private Messaging() {
        }

        public static void setDoNotDisturbEnabled(boolean enabled) {
            doNotDisturbEnabled = enabled;
        }

        public static boolean isDoNotDisturbEnabled() {
            return doNotDisturbEnabled;
        }

        public static boolean hasPendingMessage() {
            return pendingMessage != null;
        }

        public static BatchMessage popPendingMessage() {
            BatchMessage message = pendingMessage;
            pendingMessage = null;
            return message;
        }

        /** Queues a message to show when do-not-disturb is off. */
        public static void setPendingMessage(BatchMessage message) {
            pendingMessage = message;
        }

        public static void show(Context context, BatchMessage message) {
            // Only records the message; the real SDK displays it on screen as an in-app message.
            remember(context);
            shownMessages.add(message);
        }

        public static List<BatchMessage> getShownMessages() {
            return Collections.unmodifiableList(shownMessages);
        }
    }
}

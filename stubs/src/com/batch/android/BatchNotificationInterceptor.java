// Stand-in for the Batch SDK (com.batch.android, not served): lets the app change (or, by
// returning null, drop) the notification Batch builds for a push.
package com.batch.android;

import android.content.Context;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

public abstract class BatchNotificationInterceptor {
    public NotificationCompat.Builder getPushNotificationCompatBuilder(
            Context context, NotificationCompat.Builder defaultBuilder, Bundle pushIntentExtras,
            int notificationId) {
        return defaultBuilder;
    }
}

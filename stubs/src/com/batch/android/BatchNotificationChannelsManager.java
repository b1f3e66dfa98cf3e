// Stand-in for the Batch SDK (com.batch.android, not served): picks the notification channel of a
// push, through the app's interceptor when one is set.
package com.batch.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class BatchNotificationChannelsManager {
    public static final String DEFAULT_CHANNEL_ID = "batch_default";

    public interface NotificationChannelIdInterceptor {
        String getChannelId(BatchPushPayload payload, String defaultChannelId);
    }

    private NotificationChannelIdInterceptor channelIdInterceptor;

    public void setChannelIdInterceptor(NotificationChannelIdInterceptor interceptor) {
        channelIdInterceptor = interceptor;
    }

    /** The channel of this push; Batch's default channel is created on first use. */
    String getChannelId(Context context, BatchPushPayload payload) {
        String channelId = DEFAULT_CHANNEL_ID;
        if (channelIdInterceptor != null) {
            String intercepted = channelIdInterceptor.getChannelId(payload, DEFAULT_CHANNEL_ID);
            if (intercepted != null) channelId = intercepted;
        }
        if (DEFAULT_CHANNEL_ID.equals(channelId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(
                        new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return channelId;
    }
}

// Stand-in for the Batch SDK (com.batch.android, not served): shows a received push (intent extras
// "msg", "title", and optionally "com.batch" holding JSON whose "l" is the deep link) as a
// notification, in the channel the channels manager picks, through the app's notification
// interceptor; nothing is shown when opted out or when the notification types lack ALERT.
package com.batch.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import java.util.EnumSet;
import java.util.Random;
import org.json.JSONObject;

public class BatchPushMessageReceiver extends BroadcastReceiver {
    private static final Random random = new Random();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Batch.isOptedOut(context)) return;
        EnumSet<PushNotificationType> types = Batch.Push.notificationsType;
        if (!types.contains(PushNotificationType.ALERT)) return;
        String message = intent.getStringExtra("msg");
        if (TextUtils.isEmpty(message)) return;
        Bundle payload = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        String channelId = Batch.Push.getChannelsManager().getChannelId(context, new BatchPushPayload(payload));
        int notificationId = random.nextInt(Integer.MAX_VALUE);
        int icon = Batch.Push.smallIconResourceId != 0
                ? Batch.Push.smallIconResourceId : context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId,
                        openIntent(context, payload), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (Batch.Push.notificationsColor != null) builder.setColor(Batch.Push.notificationsColor);
        int defaults = 0;
        if (types.contains(PushNotificationType.SOUND)) {
            if (Batch.Push.sound != null) builder.setSound(Batch.Push.sound);
            else defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (types.contains(PushNotificationType.VIBRATE)) defaults |= NotificationCompat.DEFAULT_VIBRATE;
        if (types.contains(PushNotificationType.LIGHTS)) defaults |= NotificationCompat.DEFAULT_LIGHTS;
        builder.setDefaults(defaults);

        if (Batch.Push.notificationInterceptor != null) {
            builder = Batch.Push.notificationInterceptor.getPushNotificationCompatBuilder(
                    context, builder, payload, notificationId);
            if (builder == null) return;
        }
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

    /** The push's deep link opened in the app, or else the app's launch screen. */
    private static Intent openIntent(Context context, Bundle payload) {
        String link = null;
        String batchData = payload.getString("com.batch");
        if (batchData != null) {
            try {
                link = new JSONObject(batchData).optString("l", null);
            } catch (Exception ignored) {
                link = null;
            }
        }
        Intent open;
        if (!TextUtils.isEmpty(link)) {
            open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        } else {
            open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open == null) open = new Intent().setPackage(context.getPackageName());
        }
        return open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(payload);
    }
}

/*
 * Below API 26, adjusts the sound on the builder Batch supplies, chosen by the channel id
 * PushHelper reads from the payload. On newer devices the builder is returned unchanged.
 */
package com.jalmelia.libs.pushy.interceptor

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.jalmelia.libs.pushy.helper.PushHelper
import com.jalmelia.libs.pushy.utils.Loggable
import com.batch.android.BatchNotificationInterceptor

class BatchInterceptor : BatchNotificationInterceptor(), Loggable {

    override fun getPushNotificationCompatBuilder(
        context: Context,
        defaultBuilder: NotificationCompat.Builder,
        payload: Bundle,
        notificationId: Int
    ): NotificationCompat.Builder? {
        //Below api 26 there are no notification channels, so the sound is set on the builder
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The muted channel clears the sound, the custom channel uses PushHelper's sound, and
            // any other id, including an unknown one, gets the system default sound.
            when (PushHelper.getChannelIdFromPayload(payload)) {

                "MUTED_CHANNEL_ID" -> {
                    defaultBuilder.setSound(null)
                }

                "custom_channel" -> {
                    val notificationSound = PushHelper.notificationSound
                    if (notificationSound != null &&
                        defaultBuilder.setSound(notificationSound) != null
                    ) {
                        return defaultBuilder
                    } else {
                        // Reached when PushHelper has no custom sound, so the notification still
                        // plays the default sound.
                        defaultBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
                        return defaultBuilder
                    }
                }

                else -> defaultBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
            }
        }
        return defaultBuilder
    }
    override fun logTag() = super<Loggable>.logTag()
}

/*
 * Wraps Batch SDK push setup and activity lifecycle forwarding in a singleton with shared mutable
 * state. prepare must run first and succeeds at most once: it stores the custom sound, sets the
 * API key, icon and color, then sets up notification channels. Activities forward their lifecycle
 * through the onPushActivity methods, where the in-app push flag and a per-activity lock decide
 * Batch's do-not-disturb mode. On Android O and later an interceptor routes each payload to a
 * muted, custom-sound or default channel via getChannelIdFromPayload; older versions silence
 * Batch's sound and install BatchInterceptor. Exceptions from Batch calls are caught and logged
 * rather than propagated.
 */
package com.jalmelia.libs.pushy.helper

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.jalmelia.libs.pushy.R
import com.jalmelia.libs.pushy.interceptor.BatchInterceptor
import com.jalmelia.libs.pushy.utils.Loggable
import com.batch.android.Batch
import com.batch.android.BatchNotificationChannelsManager
import com.batch.android.Config
import com.batch.android.PushNotificationType
import java.util.EnumSet

/**
 * Helper class for Batch.com SDK integration.
 * Do **not** forget to call [prepare] ;)
 */
object PushHelper : Loggable {
    /**
     * Channel for payloads that ask for no sound; on Android O and later it is registered with low
     * importance and no sound.
     */
    const val MUTED_CHANNEL_ID = "MUTED_CHANNEL_ID"
    /**
     * Channel for payloads that request sound while notificationSound is set; it is only created
     * when prepare received a sound.
     */
    const val CUSTOM_CHANNEL_ID = "custom_channel"
    /**
     * When this payload key holds PAYLOAD_SOUND_VALUE_NONE, the notification is routed to the
     * muted channel.
     */
    private const val PAYLOAD_SOUND_CONFIGURATION_KEY = "a4snotifsound"
    private const val PAYLOAD_SOUND_VALUE_NONE = "none"
    /**
     * Set only after prepare finishes without an exception, so a prepare that failed can be called
     * again.
     */
    private var isPrepared = false
    /**
     * Starts false, so in-app messages stay in do-not-disturb mode until enableInAppPush is
     * called.
     */
    private var isInAppPushEnabled = false
    /**
     * Its presence decides whether the custom channel is created and whether
     * getChannelIdFromPayload picks it.
     */
    var notificationSound: Uri? = null

    /**
     * Takes effect at the next onPushActivityStart, where the do-not-disturb mode is recomputed.
     */
    fun enableInAppPush() {
        isInAppPushEnabled = true
    }

    fun disableInAppPush() {
        isInAppPushEnabled = false
    }

    /**
     * Only logs a warning when already opted out; wipeData selects Batch.optOutAndWipeData instead
     * of Batch.optOut.
     */
    fun optOut(context: Context, wipeData: Boolean = false) {
        try {
            if (!Batch.isOptedOut(context)) {
                if (wipeData) {
                    Batch.optOutAndWipeData(context)
                } else {
                    Batch.optOut(context)
                }
            } else {
                Log.w(logTag(), "Batch already opted out !")
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Batch call failed !", e)
        }
    }

    /**
     * Acts only when currently opted out; otherwise it just logs a warning.
     */
    fun optIn(activity: Activity) {
        try {
            if (Batch.isOptedOut(activity)) {
                Batch.optIn(activity)
                // Start Batch for the current activity after opting in
                Batch.onStart(activity)
            } else {
                Log.w(logTag(), "Batch is NOT opted out !")
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Batch call failed !", e)
        }
    }

    /**
     * Configure Batch SDK and Android channels.
     *
     * @param context Context to use
     * @param apiKey Batch.com KEY
     * @param notificationIcon Resource icon for notification
     * @param notificationIconColor Color for notification icon
     * @param customNotificationSound Use a default sound for batch notification
     * (set to null if you want to use default devices sound)
     */
    fun prepare(
        context: Context,
        @StringRes apiKey: Int,
        @DrawableRes notificationIcon: Int,
        @ColorRes notificationIconColor: Int,
        customNotificationSound: Uri? = null
    ) {
        // A second call is ignored even if it passes a different key, icon or sound.
        if (isPrepared) {
            Log.w(logTag(), "prepare() has been already called, ignoring...")
            return
        }
        try {
            // Stored before prepareChannels runs, because that method reads it to decide whether
            // to register the custom channel.
            notificationSound = customNotificationSound
            // apiKey is a string resource ID, resolved here to the key text.
            Batch.setConfig(Config(context.getString(apiKey)))
            Batch.Push.setSmallIconResourceId(notificationIcon)
            // notificationIconColor is a color resource ID, resolved here to a color int.
            Batch.Push.setNotificationsColor(ContextCompat.getColor(context, notificationIconColor))
            prepareChannels(context)
            isPrepared = true
        } catch (e: Exception) {
            Log.e(logTag(), "Batch call failed !", e)
        }
    }

    /**
     * The two steps fail independently: if setting the notification types throws, the attribute is
     * still saved.
     */
    fun updateOptIn(context: Context, optIn: Boolean) {
        // set notification types from opt in
        try {
            // Opting in enables every PushNotificationType; opting out keeps only NONE.
            val type = if (optIn) {
                EnumSet.allOf(PushNotificationType::class.java)
            } else {
                EnumSet.of(PushNotificationType.NONE)
            }
            Batch.Push.setNotificationsType(type)
        } catch (e: Exception) {
            Log.e(logTag(), "Could not set notifications type : $e")
        }

        // set user attributes if user is opted in
        try {
            // The attribute is written only while Batch is not opted out, and it stores the optIn
            // value, true or false.
            if (!Batch.isOptedOut(context)) {
                Batch.User.editor().setAttribute("optin", optIn).save()
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Cannot add user attribute : $e")
        }
    }

    fun onPushActivityNewIntent(activity: Activity, intent: Intent) {
        try {
            Batch.onNewIntent(activity, intent)
        } catch (e: Exception) {
            Log.e(logTag(), "Error while calling Batch.onNewIntent : ", e)
        }
    }

    fun onPushActivityStart(activity: Activity, isInAppPushLocked: Boolean) {
        try {
            // Do-not-disturb is on when this activity locks in-app push or in-app push is disabled
            // globally; e.g. enabled with no lock gives false, so a pending message can be shown.
            val isDoNotDisturbEnabled = isInAppPushLocked || !isInAppPushEnabled
            Batch.Messaging.setDoNotDisturbEnabled(isDoNotDisturbEnabled)
            // A pending message is popped and shown only when do-not-disturb is off; otherwise it
            // is not popped here.
            if (!isDoNotDisturbEnabled && Batch.Messaging.hasPendingMessage()) {
                Batch.Messaging.popPendingMessage()?.let {
                    Batch.Messaging.show(activity, it)
                }
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Cannot set batch do not disturb mode : ", e)
        }
        // Runs in its own try, so Batch.onStart still happens when the do-not-disturb setup
        // throws.
        try {
            Batch.onStart(activity)
        } catch (e: Exception) {
            Log.e(logTag(), "Error while calling Batch.onStart : ", e)
        }
    }

    fun onPushActivityStop(activity: Activity) {
        try {
            Batch.onStop(activity)
        } catch (e: Exception) {
            Log.e(logTag(), "Error while calling Batch.onStop : ", e)
        }
    }

    fun onPushActivityDestroy(activity: Activity) {
        try {
            Batch.onDestroy(activity)
        } catch (e: Exception) {
            Log.e(logTag(), "Error while calling Batch.onDestroy : ", e)
        }
    }

    /**
     * Checked in order: an aps string containing sound gives the custom channel if
     * notificationSound is set, else null; only without such an aps does the sound key set to none
     * give the muted channel. Example: aps containing sound with no notificationSound returns null
     * even when the sound key says none. Null means the caller's default channel is used.
     */
    fun getChannelIdFromPayload(payload: Bundle): String? {
        val aps = payload.getString("aps")
        return if (aps != null && aps.contains("sound")) {
            if (notificationSound != null) {
                CUSTOM_CHANNEL_ID
            } else {
                null // Use default channel
            }
        } else if (payload.getString(PAYLOAD_SOUND_CONFIGURATION_KEY) ==
            PAYLOAD_SOUND_VALUE_NONE
        ) {
            MUTED_CHANNEL_ID
        } else {
            null // Use default channel
        }
    }

    private fun prepareChannels(context: Context) {
        // Notification channels exist only on Android O (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerMutedChannel(context)
            registerNotificationChannelManager()
            // The custom channel is registered only when a sound was supplied.
            notificationSound?.let {
                registerCustomChannel(context, it)
            }
        } else { // Below Android O: mute Batch sound and use the notification interceptor
            // Batch's own sound is set to Uri.EMPTY, and BatchInterceptor is installed as the
            // notification interceptor.
            Batch.Push.setSound(Uri.EMPTY)
            Batch.Push.setNotificationInterceptor(BatchInterceptor())
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun registerMutedChannel(context: Context) {
        try {
            val manager = context.getSystemService(NotificationManager::class.java)
            // When no NotificationManager is returned, channel creation is skipped without
            // logging.
            if (manager != null) {
                val channelName = context.getString(R.string.notification_channel_silent)
                // Low importance with the sound cleared keeps this channel silent, while badges,
                // lights and vibration stay enabled.
                val channel = NotificationChannel(
                    MUTED_CHANNEL_ID,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.setShowBadge(true)
                channel.enableLights(true)
                channel.enableVibration(true)
                channel.setSound(null, null)
                manager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to create muted notification channel !", e)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun registerCustomChannel(context: Context, customSoundUri: Uri) {
        try {
            val manager = context.getSystemService(NotificationManager::class.java)
            if (manager != null) {
                val channelName = context.getString(R.string.notification_channel_custom)
                val channel = NotificationChannel(
                    CUSTOM_CHANNEL_ID,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.setShowBadge(true)
                channel.enableLights(true)
                channel.enableVibration(true)
                // Plays the given URI with the default notification audio attributes.
                channel.setSound(customSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                manager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to create custom notification channel !", e)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun registerNotificationChannelManager() {
        try {
            // The interceptor asks getChannelIdFromPayload first and falls back to Batch's default
            // channel ID when it returns null.
            Batch.Push.getChannelsManager().setChannelIdInterceptor(
                BatchNotificationChannelsManager.NotificationChannelIdInterceptor { pushPayload, defaultValue ->
                    val payload = pushPayload.pushBundle
                    return@NotificationChannelIdInterceptor getChannelIdFromPayload(payload)
                        ?: defaultValue
                }
            )
        } catch (e: Exception) {
            Log.e(logTag(), "Batch call failed !", e)
        }
    }
}

/*
 * Builds and posts the single media-player notification for live and podcast playback, keeping its
 * configuration and state in this singleton's fields. prepareNotificationManager should run before
 * updateNotification, or the click intents stay null and the colors and button background stay 0.
 * updateNotification fills a custom RemoteViews layout and wires its buttons to AudioPlayerService
 * pending intents. It then posts the notification at once or after a thumbnail download. A
 * generation counter drops download callbacks from outdated requests, and the last posted
 * notification is cached for getNotificationInstance.
 */
package com.jalmelia.libs.wavy.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.wavy.R
import com.jalmelia.libs.wavy.player.AudioPlayerService
import com.jalmelia.libs.wavy.utils.Loggable

object AudioNotificationManager : Loggable {
    // Media Notification
    private const val PLAYER_NOTIFICATION_CHANNEL_ID = "playerNotificationChannelID"
    /**
     * Every notify and cancel uses this ID, so each update replaces the previous notification
     * instead of adding one.
     */
    const val AUDIO_NOTIFICATION_ID = 1

    private var podcastNotificationClickIntent: PendingIntent? = null
    /**
     * getNotificationClickIntent picks one of these by mode; when the chosen one is null, no
     * content intent is attached.
     */
    private var liveNotificationClickIntent: PendingIntent? = null

    // Colors
    @ColorInt private var titleTextColor = 0
    @ColorInt private var contentTextColor = 0
    @ColorInt private var notificationBackgroundColor = 0
    @DrawableRes private var playPauseButtonBackground = 0

    // Imaging
    private var notification: Notification? = null
    /**
     * URL of the thumbnail download in progress: set in onLoadStarted, cleared on success or
     * failure, and passed to cancelDownload by cancel.
     */
    private var loadingImageUrl: String? = null
    /**
     * Each updateNotification and each cancel increments this, and every download callback
     * compares it with the value captured for its request. Example: update A captures 1 and starts
     * a download, then update B makes it 2, so when A's bitmap arrives 1 != 2 and A returns
     * without posting over B.
     */
    private var notificationGeneration = 0

    /**
     * Only stores values; nothing is built or posted here, and contentColor becomes
     * contentTextColor.
     */
    fun prepareNotificationManager(podcastNotificationClickIntent: PendingIntent?,
                                   liveNotificationClickIntent: PendingIntent?,
                                   @ColorInt notificationBackgroundColor: Int,
                                   @ColorInt titleTextColor: Int,
                                   @ColorInt contentColor: Int,
                                   @DrawableRes playPauseButtonBackground: Int) {
        this.podcastNotificationClickIntent = podcastNotificationClickIntent
        this.liveNotificationClickIntent = liveNotificationClickIntent

        this.titleTextColor = titleTextColor
        this.contentTextColor = contentColor
        this.notificationBackgroundColor = notificationBackgroundColor
        this.playPauseButtonBackground = playPauseButtonBackground
    }

    /**
     * A new builder and layout are made on every call, so nothing carries over from earlier calls.
     * Without imageUrl the notification is posted before returning; otherwise it is posted only
     * from a download callback, and only if no later update or cancel has run.
     */
    fun updateNotification(context: Context,
                           isPlaying: Boolean,
                           isPodcast: Boolean,
                           canBeClicked: Boolean,
                           liveUrl: String?,
                           contentTitle: String,
                           contentDescription: String?,
                           imageUrl: String?) {
        createNotificationChannel(context)
        // Captured per call so the callbacks below can tell whether they were superseded.
        val generation = ++notificationGeneration
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        val builder = NotificationCompat.Builder(context, PLAYER_NOTIFICATION_CHANNEL_ID)
        val customView = RemoteViews(context.packageName, R.layout.audio_notification)

        updateNotificationTitle(customView, isPodcast, contentTitle, contentDescription)

        // Set colors
        customView.setInt(R.id.audio_notification, "setBackgroundColor", notificationBackgroundColor)
        customView.setInt(R.id.playPauseButtonContainer, "setBackgroundResource", playPauseButtonBackground)

        // Build
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setContentTitle(contentTitle)
        builder.setContentText(contentDescription)
        builder.setSmallIcon(R.drawable.ic_stat_playing)
        builder.setCustomContentView(customView)
        builder.setOnlyAlertOnce(true)
        // Priority matters only below API 26; on newer versions the channel's IMPORTANCE_LOW
        // applies.
        builder.setPriority(NotificationCompat.PRIORITY_LOW)

        // Buttons actions
        applyActions(context, customView, isPlaying, isPodcast, canBeClicked, liveUrl, builder)

        if (imageUrl != null) {
            val width = context.resources.getDimension(android.R.dimen.notification_large_icon_width).toInt()
            val height = context.resources.getDimension(android.R.dimen.notification_large_icon_height).toInt()
            // Each callback first checks the captured generation, so a result for a request
            // replaced by a later update or by cancel is ignored.
            BitmapDownloader.loadBitmap(context, imageUrl, object : BitmapDownloader.BitmapReadyListener {
                override fun onLoadStarted(url: String) {
                    if (generation != notificationGeneration) return
                    loadingImageUrl = url
                }

                override fun onBitmapReady(bitmap: Bitmap) {
                    if (generation != notificationGeneration) return
                    loadingImageUrl = null
                    updateNotification(builder, notificationManagerCompat, bitmap, customView)
                }

                override fun onLoadFailed() {
                    if (generation != notificationGeneration) return
                    loadingImageUrl = null
                    // A failed download still posts the notification, only without a thumbnail.
                    updateNotification(builder, notificationManagerCompat, null, customView)
                }
            }, width, height)
        }
        else {
            updateNotification(builder, notificationManagerCompat, null, customView)
        }
    }

    /**
     * Gets the current notification, building a minimal one if none exists yet.
     *
     * @return a notification instance
     */
    fun getNotificationInstance(context: Context): Notification {
        // Returns whatever updateNotification last posted or the minimal notification built below;
        // cancel does not clear this cache.
        if (notification != null) {
            return notification!!
        }

        // Builds a notification carrying only the small icon and caches it, so later calls return
        // this object until an update replaces it.
        createNotificationChannel(context)
        val builder = NotificationCompat.Builder(context, PLAYER_NOTIFICATION_CHANNEL_ID)

        builder.setSmallIcon(R.drawable.ic_stat_playing)

        notification = builder.build()

        return notification!!
    }

    fun cancel(context: Context) {
        // Incremented first, so a download callback still pending from an earlier update sees a
        // different generation and cannot re-post after the cancel.
        notificationGeneration++
        if (loadingImageUrl != null) {
            BitmapDownloader.cancelDownload(context, loadingImageUrl!!)
            loadingImageUrl = null
        }

        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.cancel(AUDIO_NOTIFICATION_ID)
    }

    /**
     * Podcast mode hides liveTitle and shows the description in program, or the title when the
     * description is null: title "Episode 3" with a null description shows "Episode 3". Live mode
     * shows the title in a visible liveTitle and sets program only when a description exists, else
     * the layout's default text stays.
     */
    private fun updateNotificationTitle(remoteView: RemoteViews,
                                        isPodcast: Boolean,
                                        title: String,
                                        description: String?) {
        when {
            isPodcast -> {
                // Hide live title view
                remoteView.setViewVisibility(R.id.liveTitle, GONE)

                if (description != null) {
                    remoteView.setTextViewText(R.id.program, description)
                }
                else {
                    // Without a description, the title is shown instead
                    remoteView.setTextViewText(R.id.program, title)
                }

            }

            else -> {
                remoteView.setTextViewText(R.id.liveTitle, title)
                remoteView.setViewVisibility(R.id.liveTitle, VISIBLE)

                if (description != null) {
                    remoteView.setTextViewText(R.id.program, description)
                }
            }
        }

        // Colors are applied in both modes, even to liveTitle while it is hidden.
        remoteView.setTextColor(R.id.liveTitle, titleTextColor)
        remoteView.setTextColor(R.id.program, contentTextColor)
    }

    /**
     * A null manager posts nothing and leaves the cache unchanged; a null thumbnail leaves the
     * image view as the layout defines it. The built result is cached and shown under the fixed
     * ID.
     */
    internal fun updateNotification(notificationBuilder: NotificationCompat.Builder,
                                    notificationManager: NotificationManagerCompat?,
                                    thumbnail: Bitmap?,
                                    remoteView: RemoteViews) {
        if (notificationManager != null) {
            if (thumbnail != null) {
                remoteView.setImageViewBitmap(R.id.image, thumbnail)
                notificationBuilder.setCustomContentView(remoteView)
            }

            notification = notificationBuilder.build()

            notificationManager.notify(AUDIO_NOTIFICATION_ID, notification!!)
        }
    }

    /**
     * The channel gets low importance, no vibration or lights and public lockscreen visibility,
     * with its name from a string resource; a null system service skips creation.
     */
    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

            if (notificationManager != null) {
                val name = context.getString(R.string.notification_channel_title)
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel(PLAYER_NOTIFICATION_CHANNEL_ID, name, importance).apply {
                    enableVibration(false)
                    enableLights(false)

                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                }

                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Apply actions on notification buttons (play/pause/stop and close)
     *
     * @param context Context
     * @param remoteView Root view
     * @param playing Is playing or not
     * @param liveAudioUrl URL of audio track (if live)
     */
    private fun applyActions(context: Context,
                             remoteView: RemoteViews,
                             playing: Boolean,
                             isPodcast: Boolean,
                             canOpenPlayer: Boolean,
                             liveAudioUrl: String?,
                             notificationBuilder: NotificationCompat.Builder) {
        // Play/Pause
        if (playing) {
            // pause
            when {
                // While playing, a podcast gets a pause button sending ACTION_PAUSE, and live
                // audio gets a stop button sending ACTION_STOP.
                isPodcast -> {
                    remoteView.setImageViewResource(R.id.playPause, R.drawable.ic_pause_white_notification)
                    applyActionsOnRemoteView(context, R.id.playPauseButtonContainer, remoteView, "ACTION_PAUSE", null)
                }
                else -> {
                    remoteView.setImageViewResource(R.id.playPause, R.drawable.ic_stop_white)
                    applyActionsOnRemoteView(context, R.id.playPauseButtonContainer, remoteView, "ACTION_STOP", null)
                }
            }
        }

        else {
            // Play or resume
            val extras = Bundle()

            // When not playing, the button sends ACTION_PLAY; for live audio the bundle carries
            // urlExtra with liveAudioUrl, which may be null, and for podcasts it stays empty.
            if (!isPodcast) {
                // Add extra url only when live
                extras.putString("urlExtra", liveAudioUrl)
            }

            remoteView.setImageViewResource(R.id.playPause, R.drawable.ic_play_arrow_white_notification)
            applyActionsOnRemoteView(context, R.id.playPauseButtonContainer, remoteView, "ACTION_PLAY", extras)
        }

        // Close
        remoteView.setImageViewResource(R.id.close, R.drawable.ic_close_white)
        // The close button and dismissing the notification, through the delete intent below, both
        // send ACTION_STOP_SERVICE.
        applyActionsOnRemoteView(context, R.id.close, remoteView, "ACTION_STOP_SERVICE", null)

        // A content intent is attached only when canOpenPlayer is true and the stored intent for
        // this mode is not null.
        if (canOpenPlayer) {
            val intent = getNotificationClickIntent(isPodcast)

            if (intent != null) {
                notificationBuilder.setContentIntent(intent)
            }
        }

        notificationBuilder.setDeleteIntent(getActionPendingIntent(context, "ACTION_STOP_SERVICE", null))
    }

    /**
     * Creates a pending intent from a [RemoteViews] to perform an action.
     *
     * @param context Context
     * @param idRes   Id of the view (cast as Int) to apply the click listener
     * @param intent  Action to perform
     * @param extras  Extras of the intent
     */
    private fun applyActionsOnRemoteView(context: Context,
                                         @IdRes idRes: Int,
                                         remoteView: RemoteViews,
                                         intent: String,
                                         extras: Bundle?) {
        remoteView.setOnClickPendingIntent(idRes, getActionPendingIntent(context, intent, extras))
    }

    /**
     * Creates a pending intent to the audio player service for the given action.
     *
     * @param context Context
     * @param intent  Action to perform
     * @param extras  Extras of the intent
     * @return Pending Intent to custom action
     */
    private fun getActionPendingIntent(context: Context,
                                       intent: String,
                                       extras: Bundle?): PendingIntent {
        return AudioPlayerService.getAudioPlayerServicePendingIntent(context, intent, extras)
    }

    private fun getNotificationClickIntent(isPodcast: Boolean): PendingIntent?
            = if (isPodcast) podcastNotificationClickIntent else liveNotificationClickIntent
}

/*
 * Runs audio playback as an Android foreground service. Callers send it action intents through
 * startAudioPlayerService or a PendingIntent, and onStartCommand checks that AudioHelper is
 * prepared before processActions hands each action to an AudioPlayer. The player reports back
 * through the listener callbacks, which copy its state, duration, position and buffer level into
 * AudioHelper and refresh the notification. The service enters or leaves the foreground as
 * playback starts, pauses, stops or fails. Track metadata flows the other way: audioSourceProvider
 * reads AudioHelper on each access.
 */
package com.jalmelia.libs.wavy.player

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.notification.AudioNotificationManager
import com.jalmelia.libs.wavy.utils.Loggable

class AudioPlayerService : Service(), AudioPlayer.AudioPlayerListener, Loggable {

    /**
     * Track details the player reads for the current item; the nullable members may be absent.
     */
    interface AudioSourceProvider {
        val coverUrl: String?
        val contentTitle: String
        val contentDescription: String?
        val podcastSourceUrl: String?
    }

    companion object {

        const val ACTION_PLAY = "ACTION_PLAY"
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_STOP = "ACTION_STOP"
        const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
        const val ACTION_NEXT = "ACTION_NEXT"
        const val ACTION_PREVIOUS = "ACTION_PREVIOUS"
        const val ACTION_PROGRAM_UPDATE = "ACTION_PROGRAM_UPDATE"
        const val ACTION_SEEK_TO = "ACTION_SEEK_TO"

        const val EXTRA_URL = "urlExtra"
        const val EXTRA_PODCAST_URL = "podcastUrlExtra"
        const val EXTRA_SEEK_TO_POSITION = "seekToPositionExtra"

        /**
         * JvmOverloads lets Java callers omit extras. Because this uses startForegroundService, on
         * Android O and later the service must call startForeground soon after starting, which
         * onCreate and onStartCommand both do.
         */
        @JvmOverloads
        fun startAudioPlayerService(context: Context, action: String?, extras: Bundle? = null) {
            val service = Intent(context, AudioPlayerService::class.java)
            if (action != null) {
                service.action = action
            }
            if (extras != null) {
                service.putExtras(extras)
            }
            ContextCompat.startForegroundService(context, service)
        }

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT means intents with the same action share one
         * PendingIntent, and each call replaces its extras with the latest ones.
         */
        fun getAudioPlayerServicePendingIntent(context: Context, action: String, extras: Bundle?): PendingIntent {
            val service = Intent(context, AudioPlayerService::class.java)
            service.action = action
            if (extras != null) {
                service.putExtras(extras)
            }
            // From O onward a foreground-service PendingIntent is used, so that a start from the
            // notification meets the foreground rule.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PendingIntent.getForegroundService(context, 0, service, PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getService(context, 0, service, PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }
    }

    private lateinit var audioPlayer: AudioPlayer

    override fun onCreate() {
        // The service enters the foreground before the player is built, so the foreground
        // requirement is met even if construction takes time.
        startForeground()
        super.onCreate()
        // audioSourceProvider is declared further down, but property initializers run at
        // construction, before onCreate, so it is already set here.
        audioPlayer = AudioPlayer(applicationContext, this, audioSourceProvider)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Without a prepared AudioHelper the service stops at once, and START_NOT_STICKY keeps the
        // system from recreating it.
        if (!AudioHelper.isPrepared) {
            Log.e(logTag(), "Service started but AudioHelper is not prepared ! Stopping...")
            stopSelf()
            return START_NOT_STICKY
        }
        // The service is promoted again on every command because a pause, stop or end may have
        // detached it from the foreground.
        startForeground()
        super.onStartCommand(intent, flags, startId)

        intent.action?.let {
            processActions(it, intent.extras)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        try {
            audioPlayer.clean()
            AudioHelper.notifyServiceDestroyed(applicationContext)
        } finally {
            super.onDestroy()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // Removing the app's task from recents also ends playback by stopping the service.
        stopSelf()
    }

    override fun onPlay() {
        startForeground()
        AudioHelper.setDuration(audioPlayer.duration)
        AudioHelper.currentAudioState = audioPlayer.audioState
        AudioHelper.updateNotification(applicationContext)
    }

    override fun onPause() {
        // The service leaves the foreground only when AudioHelper allows it. DETACH keeps the
        // notification on screen but lets the user dismiss it.
        if (AudioHelper.allowUserToCancelNotifications) {
            stopForeground()
        }
        AudioHelper.currentAudioState = audioPlayer.audioState
        AudioHelper.updateNotification(applicationContext)
    }


    override fun onStop() {
        if (AudioHelper.allowUserToCancelNotifications) {
            stopForeground()
        }
        AudioHelper.currentAudioState = audioPlayer.audioState
        AudioHelper.updateNotification(applicationContext)
    }

    override fun onMediaEnded() {

        if (AudioHelper.allowUserToCancelNotifications) {
            stopForeground()
        }
        AudioHelper.currentAudioState = audioPlayer.audioState
        AudioHelper.updateNotification(applicationContext)
        AudioHelper.onMediaEnded()
    }

    override fun onPrepared() {
        startForeground()
        AudioHelper.currentAudioState = audioPlayer.audioState
        AudioHelper.updateNotification(applicationContext)
    }

    override fun onToggle() {
        // Not handled for this player in the service
    }

    override fun onNext() {
        AudioHelper.currentAudioState = audioPlayer.audioState
        AudioHelper.updateNotification(applicationContext)
    }

    override fun onPrevious() {
        AudioHelper.currentAudioState = audioPlayer.audioState
        AudioHelper.updateNotification(applicationContext)
    }

    override fun onError(what: Int, extra: Int) {
        // Leaves the foreground but keeps the notification; the error state is not pushed into
        // AudioHelper.
        stopForeground(false)
    }

    override fun onPositionUpdate(position: Int) {
        AudioHelper.currentPosition = position
    }

    /**
     * Null until the first buffering callback, so the first report always gets through.
     */
    private var lastBufferPercent: Int? = null
    override fun onBufferingUpdate(percent: Int) {
        // Only recalculate the buffer duration when the buffer percentage changes
        val lastBuffer = lastBufferPercent
        if (lastBuffer == null || lastBuffer != percent) {
            // Turns the percentage into a buffered length in the player's duration units; for
            // example, a duration of 200000 at 45 percent gives 90000.
            AudioHelper.currentBufferPercentage = (audioPlayer.duration * percent) / 100
            lastBufferPercent = percent
        }
    }

    override fun onClickOnNext() {
        AudioHelper.setNextPodcast()
    }

    override fun onClickOnPrevious() {
        AudioHelper.setPreviousPodcast()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun startForeground() {
        // Uses notification ID 1 for every call, so each promotion replaces the same notification
        // instead of adding another.
        startForeground(1, AudioNotificationManager.getNotificationInstance(this))
    }

    private fun stopForeground() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
    }

    private fun playAudio(extras: Bundle?) {
        // A podcast URL wins when both keys are present, and the boolean tells the player which
        // kind of source it is. Without either key, play() is called with no arguments.
        if (extras != null && extras.containsKey(EXTRA_PODCAST_URL)) {
            audioPlayer.play(extras.getString(EXTRA_PODCAST_URL), true)
        } else if (extras != null && extras.containsKey(EXTRA_URL)) {
            audioPlayer.play(extras.getString(EXTRA_URL), false)
        } else {
            audioPlayer.play()
        }
    }

    private fun processActions(action: String, extras: Bundle?) {
        when (action) {
            // NEXT and PREVIOUS do nothing when there are no extras. For SEEK_TO the position
            // defaults to 0 when the key is missing but extras exist.
            ACTION_PREVIOUS -> extras?.let {
                audioPlayer.previous(it.getString(EXTRA_URL))
            }
            ACTION_STOP_SERVICE -> stopSelf()
            ACTION_NEXT -> extras?.let {
                audioPlayer.next(it.getString(EXTRA_URL))
            }
            ACTION_PLAY -> playAudio(extras)
            ACTION_STOP -> audioPlayer.stop()
            ACTION_PAUSE -> audioPlayer.pause()
            ACTION_PROGRAM_UPDATE -> audioPlayer.notifyProgramUpdated()
            ACTION_SEEK_TO -> extras?.getInt(EXTRA_SEEK_TO_POSITION, 0)?.let {
                audioPlayer.seekTo(it)
            }
            else -> Log.e(logTag(), "Unrecognized action : $action")
        }
    }

    /**
     * The getters query AudioHelper on each read, so the player sees the current track rather than
     * a snapshot taken at creation.
     */
    private val audioSourceProvider = object : AudioSourceProvider {
        override val coverUrl: String? get() = AudioHelper.getCurrentTrackImageUrl()
        override val contentTitle: String get() = AudioHelper.getNotificationContentTitle()
        override val contentDescription: String? get() = AudioHelper.getNotificationContentDescription()
        override val podcastSourceUrl: String? get() = AudioHelper.getCurrentPodcastUrl()
    }
}

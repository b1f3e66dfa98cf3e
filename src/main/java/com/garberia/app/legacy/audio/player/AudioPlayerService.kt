/*
 * Runs audio playback as an Android foreground service that is driven by action intents, and
 * mirrors the player's state into the shared AudioHelper. Callers build start intents or pending
 * intents through the companion helpers. onStartCommand checks that AudioHelper is prepared,
 * promotes the service to the foreground, then dispatches the action to AudioPlayer or
 * AudioHelper. AudioPlayer reports back through the listener callbacks, which copy state,
 * duration, position and buffer amount into AudioHelper and refresh the notification. Play and
 * prepare re-enter the foreground; pause, stop and end detach it only when AudioHelper lets users
 * cancel notifications.
 */
package com.garberia.app.legacy.audio.player

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.garberia.app.legacy.audio.AudioHelper
import com.garberia.app.legacy.audio.notification.AudioNotificationManager
import com.garberia.app.legacy.utils.Loggable

class AudioPlayerService : Service(), AudioPlayer.AudioPlayerListener, Loggable {
    /**
     * Created in onCreate and cleaned in onDestroy; every action and callback below assumes it
     * exists.
     */
    private lateinit var audioPlayer: AudioPlayer

    // Supplies the metadata shown for the content currently played
    private val audioSourceProvider = object : AudioSourceProvider {
        override val contentTitle: String
            get() = ""
        override val contentDescription: String?
            get() = null
        override val coverUrl: String?
            get() = null
        override val podcastSourceUrl: String?
            get() = null
    }

    /**
     * Null until the first buffering callback, so the first percentage is always recorded.
     */
    private var lastBufferPercent: Int? = null

    /**
     * Passed to AudioPlayer's constructor, which reads the metadata through these properties.
     */
    interface AudioSourceProvider {
        val contentTitle: String
        val contentDescription: String?
        val coverUrl: String?
        val podcastSourceUrl: String?
    }

    /**
     * Returning null makes the service unbindable, so it is controlled only through start intents.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        // A service launched with startForegroundService must call startForeground soon after
        // starting, so this runs before anything else.
        startForeground()

        super.onCreate()
        updateDarkModeValue()

        audioPlayer = AudioPlayer(applicationContext, this, audioSourceProvider)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // If AudioHelper is not prepared, the service stops itself; START_NOT_STICKY keeps the
        // system from recreating it after it is killed.
        if (!AudioHelper.isPrepared()) {
            Log.e(logTag(), "Service started but AudioHelper is not prepared ! Stopping...")
            stopSelf()

            return START_NOT_STICKY
        }

        // Each startForegroundService call needs its own startForeground, including when an
        // earlier pause detached the service from the foreground.
        startForeground()

        super.onStartCommand(intent, flags, startId)

        val action = intent.action

        if (action != null) {
            processActions(action, intent.extras)
        }

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The finally block makes super.onDestroy run even if cleaning the player or notifying
        // AudioHelper throws.
        try {
            audioPlayer.clean()
            AudioHelper.notifyServiceDestroyed(applicationContext)
        } finally {
            super.onDestroy()
        }
    }

    /**
     * Swiping the app away from recent tasks ends playback by stopping the service.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

        stopSelf()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDarkModeValue()
    }

    override fun onToggle() {}

    override fun onMediaSessionCreated(mediaSessionToken: MediaSessionCompat.Token) {
        AudioHelper.updateMediaSessionToken(mediaSessionToken)
    }

    override fun onPlay() {
        startForeground()

        AudioHelper.duration = audioPlayer.duration
        AudioHelper.currentAudioState = audioPlayer.audioState
        AudioHelper.updateNotification(applicationContext)
    }

    override fun onPause() {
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

    override fun onError(what: Int, extra: Int) {
        // Passing false leaves the notification on screen while the service leaves the foreground.
        stopForeground(false)
    }

    override fun onPositionUpdate(position: Int) {
        AudioHelper.currentPosition = position
    }

    /**
     * Converts the percentage into the units of the duration, and skips repeated values. Example:
     * a duration of 200000 at 25 percent stores 50000.
     */
    override fun onBufferingUpdate(percent: Int) {
        if (lastBufferPercent == null || lastBufferPercent != percent) {
            AudioHelper.currentBufferPercentage = audioPlayer.duration * percent / 100
            lastBufferPercent = percent
        }
    }

    override fun onClickOnNext() {
        AudioHelper.next(applicationContext)
    }

    override fun onClickOnPrevious() {
        AudioHelper.previous(applicationContext)
    }

    /**
     * The fixed id 1 makes each call replace the same notification rather than post a new one.
     */
    private fun startForeground() {
        startForeground(1, AudioNotificationManager.getNotificationInstance(this))
    }

    /**
     * DETACH keeps the notification visible but no longer tied to the service, so the user can
     * dismiss it.
     */
    private fun stopForeground() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
    }

    private fun playAudio(extras: Bundle?) {
        // A podcast URL wins when both extras are present and is played with the flag true. With
        // neither extra, play() resumes or starts without a URL.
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
            ACTION_NEXT -> AudioHelper.next(applicationContext)
            ACTION_STOP_SERVICE -> stopSelf()
            ACTION_PREVIOUS -> AudioHelper.previous(applicationContext)
            ACTION_PLAY -> playAudio(extras)
            ACTION_PAUSE -> audioPlayer.pause()
            ACTION_REWIND -> AudioHelper.rewind10Seconds(applicationContext)
            ACTION_FORWARD -> AudioHelper.forward10Seconds(applicationContext)
            ACTION_PROGRAM_UPDATE -> audioPlayer.notifyProgramUpdated()
            ACTION_STOP -> audioPlayer.stop()
            // A seek without extras does nothing; a missing position key seeks to 0.
            ACTION_SEEK_TO -> {
                if (extras != null) {
                    val position = extras.getInt(EXTRA_SEEK_TO_POSITION, 0)
                    audioPlayer.seekTo(position)
                }
            }
            else -> Log.e(logTag(), "Unrecognized action : $action")
        }
    }

    private fun updateDarkModeValue() {
        AudioHelper.updateDarkModeLambda?.invoke()
    }

    companion object {
        /**
         * Generates a Java overload that omits extras.
         */
        @JvmOverloads
        fun startAudioPlayerService(context: Context, action: String?, extras: Bundle? = null) {
            val intent = Intent(context, AudioPlayerService::class.java)
            action?.let { intent.action = it }
            extras?.let { intent.putExtras(it) }

            // Uses startForegroundService on newer platforms, which is why onCreate and
            // onStartCommand call startForeground.
            ContextCompat.startForegroundService(context, intent)
        }

        fun getAudioPlayerServicePendingIntent(context: Context, action: String, extras: Bundle?): PendingIntent {
            val intent = Intent(context, AudioPlayerService::class.java).apply {
                this.action = action
                extras?.let { putExtras(extras) }
            }

            // Every pending intent uses request code 0 with FLAG_UPDATE_CURRENT. Intents with
            // different actions stay distinct, but a second call with the same action replaces the
            // extras of the earlier one.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }

        /**
         * Bundle keys read by playAudio and the seek action.
         */
        const val EXTRA_URL = "urlExtra"
        const val EXTRA_PODCAST_URL = "podcastUrlExtra"
        const val EXTRA_SEEK_TO_POSITION = "seekToPositionExtra"

        /**
         * Intent actions handled by processActions; any other action is only logged.
         */
        const val ACTION_PLAY = "ACTION_PLAY"
        const val ACTION_STOP = "ACTION_STOP"
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_NEXT = "ACTION_NEXT"
        const val ACTION_PREVIOUS = "ACTION_PREVIOUS"
        const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
        const val ACTION_REWIND = "ACTION_REWIND"
        const val ACTION_FORWARD = "ACTION_FORWARD"
        const val ACTION_PROGRAM_UPDATE = "ACTION_PROGRAM_UPDATE"
        const val ACTION_SEEK_TO = "ACTION_SEEK_TO"
    }
}

/*
 * Wraps an ExoPlayer instance that streams one URL at a time over OkHttp, and keeps a media
 * session, audio focus, a Wi-Fi lock and a headset-unplug receiver in step with it. Callers start
 * audio through play(url, isPodcast), next or previous. These prepare a progressive source only
 * when the URL changes, then request focus before setting playWhenReady. ExoPlayer state changes
 * come back through one listener, which sets audioState, publishes a matching PlaybackStateCompat
 * and forwards events to AudioPlayerListener. For podcasts, a main-thread handler pushes position
 * and buffer percentage every second, and clean() releases the player and session.
 */
package com.jalmelia.libs.wavy.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.wavy.model.base.AudioState
import com.jalmelia.libs.wavy.utils.Loggable
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util

import okhttp3.OkHttpClient

/**
 * Implements the focus listener itself, so the same instance is passed to AudioManager when
 * requesting and when abandoning focus.
 */
class AudioPlayer(
    private val context: Context,
    private val audioPlayerListener: AudioPlayerListener,
    private val audioSourceProvider: AudioPlayerService.AudioSourceProvider
) : AudioManager.OnAudioFocusChangeListener, Loggable {

    /**
     * URL of the media last handed to play. A repeat of it skips re-preparing, and stop() resets
     * it to null so the same URL is prepared again afterwards.
     */
    private var streamUrl: String? = null
    /**
     * Written by the constructor and the ExoPlayer listener. Media-session callbacks and the
     * headset receiver read it to decide whether to act.
     */
    var audioState: AudioState = AudioState.STOPPED
        private set
    /**
     * Nullable so clean() unregisters it once and skips unregistering on a second call.
     */
    private var headsetPlugReceiver: BroadcastReceiver? = null

    private val mediaSession: MediaSessionCompat
    private val handler: Handler
    private val mediaPlayer: SimpleExoPlayer
    private val dataSourceFactory: DataSource.Factory
    private val extractorsFactory: ExtractorsFactory
    private val wifiLock: WifiManager.WifiLock
    private val audioManager: AudioManager
    private val updatePeriodicDataRunnable: Runnable
    private val playbackStateBuilder: PlaybackStateCompat.Builder
    /**
     * ExoPlayer's Long millisecond duration narrowed to Int.
     */
    val duration: Int
        get() = mediaPlayer.duration.toInt()

    /**
     * Focus flags are changed together by the request, abandon and focus-change handlers.
     * hasAudioFocus lets the request and abandon methods skip AudioManager when nothing would
     * change.
     */
    private var hasAudioFocus = false
    private var isDucking = false
    private var isWaitingForAudioFocus = false
    /**
     * Kept so that on API 26 and later abandonAudioFocusRequest receives the same request object
     * that was granted.
     */
    private var lastAudioFocusRequest: AudioFocusRequest? = null
    /**
     * Chooses between the podcast and live action sets and gates periodic progress updates. Every
     * play(url, isPodcast) call sets it, including through next and previous.
     */
    private var isPodcastSet = false

    /**
     * Read each time a playback state is built, so a change to isPodcastSet shows in the session
     * at the next state change.
     */
    private val supportedActions: Long
        get() = if (isPodcastSet) PODCAST_SUPPORTED_ACTIONS else LIVE_SUPPORTED_ACTIONS

    init {
        audioManager = context.applicationContext
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Main looper, so progress callbacks to the listener run on the main thread.
        handler = Handler(Looper.getMainLooper())
        audioState = AudioState.STOPPED
        // One stored instance, so removeCallbacks in stopPeriodicDataUpdates matches what
        // postDelayed queued.
        updatePeriodicDataRunnable = object : Runnable {
            override fun run() {
                updatePeriodicData()
            }
        }
        headsetPlugReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (ACTION_HEADSET_PLUG == intent.action) {
                    // The headset-plug broadcast reports 0 for unplugged and 1 for plugged. A
                    // missing extra gives -1, which matches neither case and is ignored.
                    val headSetState = intent.getIntExtra("state", -1)
                    when (headSetState) {
                        // Unplugging pauses through pause(), which also gives up focus. Plugging
                        // in never resumes playback.
                        0 -> if (audioState.isPlaying) pause()
                        1 -> return
                    }
                }
            }
        }

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Acquired in doPlay and released in doPause and doStop, so it is held only while
        // playWhenReady is true.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG)

        // Registered here and unregistered only in clean(), so each instance needs clean() to
        // release the receiver.
        context.registerReceiver(headsetPlugReceiver, IntentFilter(ACTION_HEADSET_PLUG))

        mediaSession = MediaSessionCompat(context, "MediaSessionCompat", null, null)
        playbackStateBuilder = PlaybackStateCompat.Builder()
        // The session starts active and paused with an unknown position, before any media is
        // prepared.
        mediaSession.setActive(true)
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mediaSession.setPlaybackState(
            playbackStateBuilder
                .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                .setActions(supportedActions)
                .build()
        )

        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                // Transport callbacks act only from the matching state, so a play request while
                // preparing or stopped does nothing.
                if (audioState == AudioState.PAUSED) play()
            }

            override fun onPause() {
                if (audioState == AudioState.PLAYING) pause()
            }

            override fun onSkipToNext() {
                // The listener is notified before the URL is read, so whatever it changes in the
                // provider is seen by that read. A null URL skips playback.
                audioPlayerListener.onClickOnNext()
                val nextUrl = audioSourceProvider.podcastSourceUrl
                if (nextUrl != null) {
                    next(nextUrl)
                }
            }

            override fun onSkipToPrevious() {
                audioPlayerListener.onClickOnPrevious()
                val previousUrl = audioSourceProvider.podcastSourceUrl
                if (previousUrl != null) {
                    previous(previousUrl)
                }
            }

            override fun onStop() {
                stop()
            }
        })

        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(context, trackSelectionFactory)
        // Minimum and maximum buffer are 1,500,000 ms and 5,000,000 ms, about 25 and 83 minutes of
        // media. The thresholds for starting playback keep ExoPlayer's defaults.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                MIN_BUFFER_MS,
                MAX_BUFFER_MS,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            )
            .build()

        // Every progressive source built in play() loads through this OkHttp client, with the
        // library's user-agent and no transfer listener.
        dataSourceFactory = OkHttpDataSourceFactory(
            OkHttpClient(),
            Util.getUserAgent(context, "com.jalmelia.libs.wavy"),
            null as TransferListener?
        )
        extractorsFactory = DefaultExtractorsFactory()

        mediaPlayer = SimpleExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .setTrackSelector(trackSelector)
            .build()

        mediaPlayer.addListener(object : Player.Listener {
            override fun onLoadingChanged(isLoading: Boolean) {

            }

            // Each ExoPlayer state maps to one audioState and one session state. The session
            // position is always reported as unknown, with speed 1 only while playing.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    // Idle follows a stop or an error, so the listener gets onStop and the
                    // progress callbacks are removed.
                    Player.STATE_IDLE -> {
                        audioState = AudioState.STOPPED
                        audioPlayerListener.onStop()
                        mediaSession.setPlaybackState(
                            playbackStateBuilder
                                .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                                .setActions(supportedActions)
                                .build()
                        )
                        stopPeriodicDataUpdates()
                    }
                    Player.STATE_BUFFERING -> {
                        audioState = AudioState.PREPARING
                        audioPlayerListener.onPrepared()
                        mediaSession.setPlaybackState(
                            playbackStateBuilder
                                .setState(PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                                .setActions(supportedActions)
                                .build()
                        )
                        // Progress updates start during buffering only for podcasts, so reported
                        // position and buffer keep changing while data loads.
                        if (isPodcastSet) startPeriodicDataUpdates()
                    }
                    Player.STATE_READY -> {
                        // Ready with playWhenReady false means paused. The listener's onPause is
                        // called from this branch, not from pause() itself.
                        if (playWhenReady) {
                            audioState = AudioState.PLAYING
                            audioPlayerListener.onPlay()
                            // Metadata is refreshed each time playback starts or resumes, which
                            // starts a new cover download whenever the provider has a cover URL.
                            updateMediaSessionMetadata()
                            mediaSession.setPlaybackState(
                                playbackStateBuilder
                                    .setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                                    .setActions(supportedActions)
                                    .build()
                            )
                            if (isPodcastSet) startPeriodicDataUpdates()
                        } else {
                            audioState = AudioState.PAUSED
                            mediaSession.setPlaybackState(
                                playbackStateBuilder
                                    .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                                    .setActions(supportedActions)
                                    .build()
                            )
                            audioPlayerListener.onPause()
                            stopPeriodicDataUpdates()
                        }
                    }
                    // End of media reports STOPPED to callers but a paused state to the session,
                    // so the play action stays offered.
                    Player.STATE_ENDED -> {
                        audioState = AudioState.STOPPED
                        mediaSession.setPlaybackState(
                            playbackStateBuilder
                                .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                                .setActions(supportedActions)
                                .build()
                        )
                        audioPlayerListener.onMediaEnded()
                        stopPeriodicDataUpdates()
                    }
                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

            }

            // Errors stop playback first, which also clears streamUrl and gives up focus. Then
            // ExoPlayer's error code is passed with 0 as the extra value.
            override fun onPlayerError(error: com.google.android.exoplayer2.PlaybackException) {
                stop()
                audioPlayerListener.onError(error.errorCode, 0)
            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

            }

            fun onSeekProcessed() {

            }

            override fun onTracksChanged(tracks: com.google.android.exoplayer2.Tracks) {

            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {

            }
        })
    }

    /**
     * Pushes the provider's current title, description and cover into the session without waiting
     * for a playback state change.
     */
    fun notifyProgramUpdated() {
        updateMediaSessionMetadata()
    }

    /**
     * Unregisters the receiver, gives up focus, stops playback (releasing the Wi-Fi lock), then
     * releases the player and the session, and finally removes any pending progress callback.
     */
    fun clean() {
        if (headsetPlugReceiver != null) {
            context.unregisterReceiver(headsetPlugReceiver)
            headsetPlugReceiver = null
        }
        abandonAudioFocus()
        doStop()
        doRelease()
        mediaSession.setActive(false)
        mediaSession.release()
        stopPeriodicDataUpdates()
    }

    /**
     * Stops ExoPlayer without releasing it, so a stop() can be followed by a new play(url,
     * isPodcast).
     */
    private fun doStop() {
        mediaPlayer.stop()
        if (wifiLock.isHeld) {
            wifiLock.release()
        }
    }

    /**
     * Releases ExoPlayer's resources. Only clean() calls it.
     */
    private fun doRelease() {
        mediaPlayer.release()
    }

    fun seekTo(positionMs: Int) {
        mediaPlayer.seekTo(positionMs.toLong())
    }

    /**
     * Resumes the current media only when focus is granted. If focus is refused, nothing changes.
     */
    fun play() {
        if (requestPermanentAudioFocus()) {
            doPlay()
        }
    }

    /**
     * Gives up focus on every pause, so the next play() has to request it again.
     */
    fun pause() {
        abandonAudioFocus()
        doPause()
    }

    /**
     * Only sets playWhenReady. The READY callback, not this method, moves audioState to PLAYING.
     */
    private fun doPlay() {
        mediaPlayer.playWhenReady = true
        if (!wifiLock.isHeld) wifiLock.acquire()
    }

    private fun doPause() {
        mediaPlayer.playWhenReady = false
        if (wifiLock.isHeld) wifiLock.release()
    }

    fun next(url: String?) {
        audioPlayerListener.onNext()
        play(url, true)
    }

    /**
     * Prepares a new source only for a non-null URL that differs from streamUrl. For example,
     * calling play("a", true) twice prepares once, and the second call only resumes. A null URL
     * keeps the current media but clears streamUrl.
     */
    fun play(url: String?, isPodcast: Boolean) {
        if (url != null && url != streamUrl) {

            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(url)))

            // Seeking to the default position before prepare starts the new item from its
            // beginning. The listener's buffer value is reset to 0 for it.
            mediaPlayer.seekToDefaultPosition()
            audioPlayerListener.onBufferingUpdate(0)
            mediaPlayer.prepare(mediaSource)
        }
        streamUrl = url
        // Recorded even when no new source was prepared, so replaying the same URL can switch
        // between the podcast and live action sets.
        isPodcastSet = isPodcast
        if (requestPermanentAudioFocus()) {
            doPlay()
        }
    }

    fun previous(url: String?) {
        audioPlayerListener.onPrevious()
        play(url, true)
    }

    /**
     * Clearing streamUrl makes the next play with the same URL build a fresh source, because
     * doStop leaves the player idle.
     */
    fun stop() {
        abandonAudioFocus()
        doStop()
        streamUrl = null
    }

    /**
     * Focus codes other than the four below are ignored.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                handleFocusGain()
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                handlePermanentFocusLoss()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                handleTransientFocusLoss(false)
            }

            // Playback pauses instead of ducking (see setWillPauseWhenDucked)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                handleTransientFocusLoss(false)
            }
        }
    }

    /**
     * A regained focus restores full volume if ducking. Otherwise it resumes playback, including
     * after a transient loss had paused it.
     */
    private fun handleFocusGain() {
        hasAudioFocus = true
        isWaitingForAudioFocus = false
        if (isDucking) {
            isDucking = false
            mediaPlayer.volume = FULL_VOLUME
        } else {
            doPlay()
        }
    }

    /**
     * Permanent loss pauses without abandoning focus. hasAudioFocus becomes false, so the next
     * play() requests focus anew.
     */
    private fun handlePermanentFocusLoss() {
        hasAudioFocus = false
        isWaitingForAudioFocus = false
        isDucking = false
        doPause()
    }

    /**
     * isWaitingForAudioFocus marks that a gain is expected to follow. With canDuck true, volume
     * drops to 0.1 instead of pausing.
     */
    private fun handleTransientFocusLoss(canDuck: Boolean) {
        hasAudioFocus = false
        isWaitingForAudioFocus = true
        if (canDuck) {
            isDucking = true
            mediaPlayer.volume = DUCK_VOLUME
        } else {
            isDucking = false
            doPause()
        }
    }

    /**
     * Returns true at once when focus is already held. A result of 1 is
     * AUDIOFOCUS_REQUEST_GRANTED. Any other result leaves the flags unchanged and returns false,
     * so callers skip doPlay.
     */
    private fun requestPermanentAudioFocus(): Boolean {
        var interruptionIsResolved = true
        if (!hasAudioFocus) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                interruptionIsResolved = 1 == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            } else {
                // Media usage with speech content. setWillPauseWhenDucked(true) makes the system
                // report ducking through onAudioFocusChange instead of lowering the volume itself.
                val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
                val audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()
                lastAudioFocusRequest = audioFocusRequest
                interruptionIsResolved = 1 == audioManager.requestAudioFocus(audioFocusRequest)
            }
            if (interruptionIsResolved) {
                isDucking = false
                isWaitingForAudioFocus = false
                hasAudioFocus = true
            }
        }
        return interruptionIsResolved
    }

    /**
     * Returns true without calling AudioManager when focus is not held. The flags are cleared only
     * when the release is granted, or on API 26 and later when no request was stored.
     */
    private fun abandonAudioFocus(): Boolean {
        var interruptionIsResolved = true
        if (hasAudioFocus) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                interruptionIsResolved = 1 == audioManager.abandonAudioFocus(this)
            } else if (lastAudioFocusRequest != null) {
                interruptionIsResolved = 1 == audioManager.abandonAudioFocusRequest((lastAudioFocusRequest)!!)
            }
            if (interruptionIsResolved) {
                hasAudioFocus = false
                isDucking = false
                isWaitingForAudioFocus = false
            }
        }
        return interruptionIsResolved
    }

    /**
     * Removing pending callbacks first keeps one chain running. The immediate call then reposts
     * itself every DATA_UPDATE_DELAY, which is 1000 ms.
     */
    private fun startPeriodicDataUpdates() {
        stopPeriodicDataUpdates()
        updatePeriodicData()
    }

    private fun stopPeriodicDataUpdates() {
        handler.removeCallbacks(updatePeriodicDataRunnable)
    }

    /**
     * Reports position in ms and buffered percentage, then posts itself again. It keeps running
     * until stopPeriodicDataUpdates removes it.
     */
    private fun updatePeriodicData() {
        val currentPosition = mediaPlayer.currentPosition
        audioPlayerListener.onPositionUpdate(currentPosition.toInt())
        val bufferedPercentage = mediaPlayer.bufferedPercentage
        audioPlayerListener.onBufferingUpdate(bufferedPercentage)
        handler.postDelayed(updatePeriodicDataRunnable, DATA_UPDATE_DELAY.toLong())
    }

    /**
     * Metadata is set only once the cover bitmap loads. With no cover URL, or a failed download,
     * the session metadata stays as it was.
     */
    private fun updateMediaSessionMetadata() {
        val coverUrl = audioSourceProvider.coverUrl
        val title = audioSourceProvider.contentTitle
        val description = audioSourceProvider.contentDescription
        if (coverUrl != null) {
            BitmapDownloader.loadBitmap(context, coverUrl, object : BitmapDownloader.BitmapReadyListener {
                override fun onLoadStarted(url: String) {}
                override fun onBitmapReady(bitmap: Bitmap) {
                    mediaSession.setMetadata(
                        MediaMetadataCompat.Builder()
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, description)
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, title)
                            .build()
                    )
                }

                override fun onLoadFailed() {}
            })
        }
    }

    /**
     * Receives player state changes, transport-control clicks, errors and periodic position and
     * buffer updates.
     */
    interface AudioPlayerListener {
        fun onPlay()
        fun onPause()
        fun onStop()
        fun onPrepared()
        fun onPositionUpdate(position: Int)
        fun onBufferingUpdate(percent: Int)
        fun onError(what: Int, extra: Int)
        fun onMediaEnded()
        fun onToggle()
        fun onClickOnPrevious()
        fun onClickOnNext()
        fun onPrevious()
        fun onNext()
    }

    companion object {

        private const val DUCK_VOLUME = 0.1f
        private const val FULL_VOLUME = 1.0f

        private const val ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG"
        private const val WIFI_LOCK_TAG = "audioPlayerManagerWifiLock"
        private const val DATA_UPDATE_DELAY = 1000
        private const val MIN_BUFFER_MS = 1500000
        private const val MAX_BUFFER_MS = 5000000
        /**
         * Podcasts allow play, pause, play/pause toggle and skipping in both directions.
         */
        private var PODCAST_SUPPORTED_ACTIONS =
            (PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    or PlaybackStateCompat.ACTION_PAUSE
                    or PlaybackStateCompat.ACTION_PLAY
                    or PlaybackStateCompat.ACTION_PLAY_PAUSE
                    or PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
        /**
         * Live streams keep play, pause and toggle, because the two skip bits are masked out of
         * the podcast set.
         */
        private var LIVE_SUPPORTED_ACTIONS = PODCAST_SUPPORTED_ACTIONS and
                (PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).inv()
    }
}

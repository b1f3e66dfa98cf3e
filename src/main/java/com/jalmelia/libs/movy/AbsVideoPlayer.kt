package com.jalmelia.libs.movy

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import com.jalmelia.libs.movy.ad.VideoAdsConfig
import com.jalmelia.libs.movy.utils.Loggable

/**
 * Gives functionality to the [AbsStatefulVideoPlayer]
 */
abstract class AbsVideoPlayer : AbsStatefulVideoPlayer,
    VideoPositionProvider, VideoVolumeProvider, Loggable {
    /**
     * Gets the video player host view visibility.
     */
    interface VideoPlayerHost {
        val videoPlayerHostVisibility: Boolean
    }

    /**
     * Host of the [AbsVideoPlayer], providing its view visibility.
     */
    var videoPlayerHost: VideoPlayerHost? = null

    /**
     * Ads configuration for the player.
     */
    @set:CallSuper
    var adConfig: VideoAdsConfig? = null

    /**
     * Gives access to the current playback state.
     */
    val isPlaying: Boolean
        get() = state == State.CONTENT_PLAYING || state == State.AD_PLAYING

    /**
     * Checks whether a play request has been initiated, regardless of whether
     * it represents an ad or the actual content.
     */
    val isPlayRequested: Boolean
        get() = state == State.CONTENT_PLAY_REQUESTED || state == State.AD_PLAY_REQUESTED

    /**
     * Audio and video synchronization interface.
     */
    private var videoAudioSyncListener: VideoAudioSyncListener? = null

    /**
     * Pairs the [AbsVideoPlayer] with an audio only player in order
     * to sync audio with the videos audio when streaming only.
     */
    fun addVideoAudioSyncListener(videoAudioSyncListener: VideoAudioSyncListener) {
        // The listener is bound to this player before it is stored, so its setVideoPlayer call
        // always sees this instance; replacing a listener does not unbind the previous one.
        this.videoAudioSyncListener = videoAudioSyncListener
                .also { it.setVideoPlayer(this) }
    }

    /**
     * Removes possible audio and video synchronization interface.
     */
    fun removeVideoAudioSyncListener() {
        // Only drops the reference; the listener keeps whatever player it was given and gets no
        // further state callbacks from here.
        videoAudioSyncListener = null
    }

    /**
     * Adds the controller interface listener.
     *
     * Suitable for operations like onClick.
     *
     * @param videoPlayerListener [VideoPlayerListener]
     */
    abstract fun addVideoPlayerListener(videoPlayerListener: VideoPlayerListener)

    /**
     * Removes controller interface listener.
     *
     * Suitable for operations like onClick.
     *
     * @param videoPlayerListener [VideoPlayerListener] to use as the callback
     */
    abstract fun removeVideoPlayerListener(videoPlayerListener: VideoPlayerListener)

    /**
     * Show the video preview image.
     *
     * @param enabled If true makes the preview control visible
     */
    abstract fun setPreviewEnabled(enabled: Boolean)

    /**
     * Sets a preview image.
     */
    abstract fun loadPreviewImageUrl(context: Context, previewImageUrl: String?, @DrawableRes placeholder: Int)

    /**
     * Sets a preview image.
     *
     * @param imageSrc The image source
     */
    abstract fun loadPreviewImageUrl(@DrawableRes imageSrc: Int)

    /**
     * Class constructor.
     */
    constructor(context: Context) : super(context)

    /**
     * Class constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Class constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs the base state handling first, so by the time the sync listener is called the player
     * has already moved to the requested state.
     */
    override fun onStateUpdate(state: State) {
        super.onStateUpdate(state)

        when (state) {
            // Only the two play request states reach the listener; playing, paused and all other
            // states are ignored here.
            State.AD_PLAY_REQUESTED, State.CONTENT_PLAY_REQUESTED -> {
                // Other audio is interrupted before listening starts, so the listener does not
                // react to audio it is about to stop itself.
                videoAudioSyncListener?.onInterruptAudioIfAny(context)
                // The lifecycle owner may be null, and the listener receives it as it is.
                videoAudioSyncListener?.onStartListeningToAudioPlayback(lifecycleOwner)
            }
            else -> {}
        }
    }

    /**
     * Pauses playing VOD content once audio has been started, otherwise stops the player.
     */
    fun audioHasBeenStarted() {
        // Only VOD content that is actually playing is paused, so it can resume at its position;
        // ads, live streams and any non-playing state are stopped instead.
        if (state == State.CONTENT_PLAYING && streamType == StreamType.VOD) {
            pause()
        } else {
            stop()
        }
    }

    /**
     * Exits fullscreen.
     */
    abstract fun exitFullScreen()

    /**
     * Shows the video player UI.
     */
    abstract fun show()

    /**
     * Hides the video player UI.
     */
    abstract fun hide()

    /**
     * Fits the video player to the given parent view.
     */
    abstract fun autoFitParent(parent: View)

    /**
     * Sets the player volume.
     *
     * @param volume The player volume.
     */
    abstract fun setVolume(volume: Float)

    /**
     * Enters fullscreen.
     */
    abstract fun enterFullScreen()

    /**
     * Sets the fullscreen handler.
     *
     * @param listener The [FullScreenRequestsListener] implementation.
     * @param initialFullscreenState The initial fullscreen state
     */
    abstract fun overrideFullscreenBehavior(listener: FullScreenRequestsListener, initialFullscreenState: Boolean)

    /**
     * Hides or shows the full screen entering button.
     *
     * @param enable If true shows the button
     */
    abstract fun enableFullscreenButton(enable: Boolean)

    /**
     * Maximizes the video player views to a fullscreen presentation.
     */
    abstract fun maximize()

    /**
     * Minimizes the video player views to the original view presentation.
     */
    abstract fun minimize()
}

package com.jalmelia.libs.movy

import com.jalmelia.libs.movy.ad.VideoAdListener

/**
 * Interface definition for playback state updates.
 *
 * This object wants to be notified of changes in the playback state
 * or screen orientation when switching to fullscreen or returning to portrait mode.
 */
interface VideoPlayerListener : VideoFullScreenListener, VideoControllerListener, VideoAdListener {
    /**
     * Called to notify that the video player has been ready to use.
     */
    fun onVideoPlayerPrepared()

    /**
     * Called to notify that the video media has started playing.
     */
    fun onVideoPlayerMediaStarted(streamType: StreamType, videoId: String)

    /**
     * Called to notify that the video media has stopped.
     */
    fun onVideoPlayerMediaStopRequest()

    /**
     * Called to notify that the video player has reported a position change.
     */
    fun onVideoPlayerPositionChanged(position: Int)

    /**
     * Called to notify that the video player has paused.
     */
    fun onVideoPlayerMediaPause()

    /**
     * Called to notify that the video player has reported a completed media playback.
     */
    fun onVideoPlayerContentCompleted()

    /**
     * Called to notify that the video player has been destroyed.
     */
    fun onVideoPlayerDestroyed()

    /**
     * Called to notify that the video player has reported an error.
     */
    fun onVideoPlayerError()

    /**
     * Called to notify that the video player has retrieved the video
     * and has identified its duration.
     */
    fun onVideoRetrieved(durationMs: Int)
}

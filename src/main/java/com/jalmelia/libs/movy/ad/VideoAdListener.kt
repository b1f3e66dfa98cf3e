package com.jalmelia.libs.movy.ad

import com.jalmelia.libs.movy.StreamType

/**
 * Interface definition for ad playback state updates.
 *
 * This object wants to be notified of changes in the ad playback state.
 */
interface VideoAdListener {
    /**
     * Called to notify that an advertisement has started playing.
     */
    fun onVideoPlayerAdStarted(streamType: StreamType?, videoId: String?)

    /**
     * Called to notify that an advertisement has reported an error.
     */
    fun onVideoPlayerAdError()

    /**
     * Called to notify that an advertisement has paused.
     */
    fun onVideoAdPaused()

    /**
     * Called to notify that an advertisement has been completed playing.
     */
    fun onVideoPlayerAdCompleted()

    /**
     * Called to notify that the ad player has stopped after an error.
     */
    fun onVideoAdPlayerStoppedAfterError()

    /**
     * Called to notify that an advertisement has been skipped.
     */
    fun onVideoPlayerAdSkipped()

    /**
     * Called to notify that an advertisement has been clicked.
     */
    fun onVideoPlayerAdClicked(uriStr: String?)
}

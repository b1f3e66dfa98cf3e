/*
 * Forwards a handful of video player callbacks to FirebaseAnalyticsHelper.logEvent as plain event
 * names with no parameters. A player gets an instance through registerToVideoPlayer, and only when
 * the shared enableSendingEvents flag is on at that moment. Seven callbacks log: content started
 * and completed, ad started, completed and failed, and the fullscreen and mute clicks. Every other
 * callback has an empty body. Nothing is actually sent unless FirebaseAnalyticsHelper.prepare has
 * already set up its instance.
 */
package com.jalmelia.libs.appy.analytics.firebase

import android.widget.SeekBar
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper.VIDEO_AD_COMPLETED
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper.VIDEO_AD_ERROR
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper.VIDEO_AD_STARTED
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper.VIDEO_CONTENT_COMPLETED
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper.VIDEO_CONTENT_STARTED
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper.VIDEO_FULLSCREEN_CLICKED
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper.VIDEO_MUTE_CLICKED
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper.logEvent
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.movy.NextVideoPlayer
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPlayerListener

class FirebaseEventVideoListener : VideoPlayerListener, Loggable {

    companion object {
        /**
         * Read only inside registerToVideoPlayer, so turning it off later does not detach
         * listeners that were already added.
         */
        var enableSendingEvents = true

        /**
         * Adds a new listener instance on each call.
         */
        fun registerToVideoPlayer(videoPlayer: NextVideoPlayer) {
            if (enableSendingEvents)
                videoPlayer.addVideoPlayerListener(FirebaseEventVideoListener())
        }
    }

    override fun onPauseButtonClick() {
    }

    override fun onPlayButtonClick() {
    }

    override fun onPlayPauseButtonClick() {
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onVideoAdPaused() {
    }

    override fun onVideoAdPlayerStoppedAfterError() {
    }

    override fun onVideoFullScreenOff() {
    }

    override fun onVideoFullScreenOn() {
    }

    override fun onVideoPlayerAdClicked(uriStr: String?) {
    }

    override fun onVideoPlayerAdSkipped() {
    }

    /**
     * The stream type and video id are ignored, and the event carries no bundle.
     */
    override fun onVideoPlayerAdStarted(streamType: StreamType?, videoId: String?) {
        logEvent(VIDEO_AD_STARTED, null)
    }

    override fun onVideoPlayerAdCompleted() {
        logEvent(VIDEO_AD_COMPLETED, null)
    }

    override fun onVideoPlayerAdError() {
        logEvent(VIDEO_AD_ERROR, null)
    }

    override fun onVideoRetrieved(durationMs: Int) {
    }

    override fun onVideoPlayerContentCompleted() {
        logEvent(VIDEO_CONTENT_COMPLETED, null)
    }

    override fun onVideoPlayerDestroyed() {
    }

    override fun onVideoPlayerError() {
    }

    override fun onVideoPlayerMediaPause() {
    }

    /**
     * As with ad start, only the event name is sent, not which stream or video started.
     */
    override fun onVideoPlayerMediaStarted(streamType: StreamType, videoId: String) {
        logEvent(VIDEO_CONTENT_STARTED, null)
    }

    override fun onVideoPlayerMediaStopRequest() {
    }

    override fun onVideoPlayerPositionChanged(position: Int) {
    }

    override fun onVideoPlayerPrepared() {
    }

    /**
     * Fullscreen and mute clicks log the same event name whatever state the button switches to,
     * since no state reaches these callbacks.
     */
    override fun onFullscreenButtonClick() {
        logEvent(VIDEO_FULLSCREEN_CLICKED, null)
    }

    override fun onMuteButtonClick() {
        logEvent(VIDEO_MUTE_CLICKED, null)
    }
}

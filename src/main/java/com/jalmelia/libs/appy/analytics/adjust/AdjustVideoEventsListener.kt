package com.jalmelia.libs.appy.analytics.adjust

import android.content.Context
import android.widget.SeekBar
import com.jalmelia.libs.appy.application.AbsAdjustProvider
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPlayerListener

/**
 * Sends each live event at most once per instance and a VOD event each time a VOD media or ad
 * starts.
 */
class AdjustVideoEventsListener(context: Context) :
    VideoPlayerListener, Loggable {

    private val applicationContext = context.applicationContext

    /**
     * Read when the listener is built, so the application instance must already have its provider.
     */
    private val adjustProvider: AbsAdjustProvider = AbsApplication.appInstance.adjustProvider

    private var isVideoLiveEventSent = false

    /**
     * Set by a VOD ad start and compared here, so the content that follows its own ad does not
     * report VOD twice.
     */
    private var lastAdId: String? = null

    override fun onVideoPlayerDestroyed() {
        //nothing to do
    }

    override fun onVideoFullScreenOn() {
        //nothing to do
    }

    override fun onVideoFullScreenOff() {
        //nothing to do
    }

    override fun onVideoPlayerPrepared() {
        //nothing to do
    }

    override fun onVideoRetrieved(duration: Int) {
        //nothing to do
    }

    override fun onVideoPlayerError() {
        //nothing to do
    }

    override fun onVideoPlayerAdError() {
        //nothing to do
    }

    override fun onVideoPlayerPositionChanged(currentTime: Int) {
        //nothing to do
    }

    override fun onVideoPlayerContentCompleted() {
        //nothing to do
    }

    override fun onVideoPlayerMediaStarted(streamType: StreamType, videoId: String) {
        if (streamType == StreamType.VOD) {
            // With no ad beforehand, lastAdId is null and the event is always sent.
            if (videoId != lastAdId) {
                adjustProvider.trackEvent(AbsAdjustProvider.EventType.VIDEO_VOD)
            }
        } else if (streamType == StreamType.LIVE && !isVideoLiveEventSent) {
            adjustProvider.trackEvent(AbsAdjustProvider.EventType.VIDEO_LIVE)
            isVideoLiveEventSent = true
        }
    }

    /**
     * A null stream type matches neither branch, so nothing is sent.
     */
    override fun onVideoPlayerAdStarted(streamType: StreamType?, videoId: String?) {
        if (streamType == StreamType.VOD) {
            adjustProvider.trackEvent(AbsAdjustProvider.EventType.VIDEO_VOD)
            // Stored even when null; a later media start with any id then still reports.
            lastAdId = videoId
        } else if (streamType == StreamType.LIVE && !isVideoLiveEventSent) {
            // Shares the flag with media start, so an ad and then live content report live once in
            // total.
            adjustProvider.trackEvent(AbsAdjustProvider.EventType.VIDEO_LIVE)
            isVideoLiveEventSent = true
        }
    }

    override fun onVideoPlayerMediaStopRequest() {
        //nothing to do
    }

    override fun onVideoPlayerMediaPause() {
        //nothing to do
    }

    override fun onVideoAdPlayerStoppedAfterError() {
        //nothing to do
    }

    override fun onVideoPlayerAdSkipped() {
        //nothing to do
    }

    override fun onVideoPlayerAdCompleted() {
        //nothing to do
    }

    override fun onVideoAdPaused() {
        //nothing to do
    }

    override fun onVideoPlayerAdClicked(clickThruUrl: String?) {
        //nothing to do
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        //nothing to do
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        //nothing to do
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        //nothing to do
    }

    override fun onPlayButtonClick() {
        //nothing to do
    }

    override fun onPauseButtonClick() {
        //nothing to do
    }

    override fun onMuteButtonClick() {
        //nothing to do
    }

    override fun onFullscreenButtonClick() {
        //nothing to do
    }

    override fun onPlayPauseButtonClick() {
        //nothing to do
    }

}

/*
 * Drives a streaming-measurement tagger from video player callbacks and activity lifecycle
 * callbacks. The constructor hands all its values to MediametrieHelper.createStreamingTagger once.
 * Each handled callback then passes the resulting tagger, which may be null, to a
 * MediametrieHelper method: play, pause or stop notifications, a full stop, duration updates, and
 * activity resume and pause. Live streams are treated differently from other stream types when
 * playback pauses, when a stop is requested, or when the owner is destroyed: live calls stop,
 * while the rest notify a pause or stop. The lifecycle methods run only when the object is added
 * as an observer to a Lifecycle.
 */
package com.jalmelia.libs.appy.analytics.mediametrie

import android.widget.SeekBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPlayerListener
import com.jalmelia.libs.movy.VideoPositionProvider
import fr.mediametrie.mesure.library.android.EstatStreamingTagger

class EstatVideoListener(
    level1: String,
    level2: String,
    level3: String,
    level4: String?,
    level5: String,
    serial: String,
    netMeasurement: String?,
    title: String,
    currentVolume: Int,
    url: String?,
    duration: Int,
    videoDiffusionMode: String?,
    videoBrandId: Int,
    private val streamType: StreamType,
    positionProvider: VideoPositionProvider
) : VideoPlayerListener, LifecycleObserver, Loggable {

    /**
     * Built once at construction from the constructor values; it is nullable, and every helper
     * call below forwards it unchanged.
     */
    private val estatStreamingTagger: EstatStreamingTagger? = MediametrieHelper.createStreamingTagger(
        level1,
        level2,
        level3,
        level4,
        level5,
        serial,
        netMeasurement,
        title,
        currentVolume,
        url,
        duration,
        videoDiffusionMode,
        videoBrandId,
        streamType,
        positionProvider
    )


    override fun onVideoPlayerDestroyed() {
        MediametrieHelper.stop(estatStreamingTagger)
    }

    override fun onVideoPlayerError() {
        MediametrieHelper.stop(estatStreamingTagger)
    }

    override fun onVideoPlayerMediaStarted(
        streamType: StreamType, videoId: String
    ) {
        MediametrieHelper.notifyPlay(estatStreamingTagger)
    }

    override fun onVideoPlayerMediaPause() {
        // Uses the constructor streamType. A live pause fully stops the tagger, while any other
        // stream type is only notified of a pause.
        if (streamType == StreamType.LIVE) {
            MediametrieHelper.stop(estatStreamingTagger)
        } else {
            MediametrieHelper.notifyPause(estatStreamingTagger)
        }
    }

    override fun onVideoPlayerMediaStopRequest() {
        // Same live versus non-live split as pause: non-live streams get notifyStop, while live
        // streams get stop.
        if (streamType == StreamType.LIVE) {
            MediametrieHelper.stop(estatStreamingTagger)
        } else {
            MediametrieHelper.notifyStop(estatStreamingTagger)
        }
    }

    override fun onVideoPlayerContentCompleted() {
        MediametrieHelper.notifyStop(estatStreamingTagger)
    }

    /**
     * Dragging the seek bar is reported as a pause, and releasing it is reported as play again.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        MediametrieHelper.notifyPause(estatStreamingTagger)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        MediametrieHelper.notifyPlay(estatStreamingTagger)
    }

    override fun onVideoFullScreenOff() {

    }

    override fun onVideoFullScreenOn() {

    }

    override fun onVideoPlayerAdClicked(uriStr: String?) {

    }

    override fun onVideoPlayerAdSkipped() {

    }

    override fun onVideoPlayerAdStarted(streamType: StreamType?, videoId: String?) {

    }

    override fun onVideoPlayerAdCompleted() {

    }

    override fun onVideoPlayerAdError() {

    }

    override fun onVideoAdPaused() {

    }

    override fun onVideoAdPlayerStoppedAfterError() {

    }

    override fun onPlayButtonClick() {

    }

    override fun onPauseButtonClick() {

    }

    override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
    ) {

    }

    override fun onVideoRetrieved(durationMs: Int) {
        // Replaces the duration passed to the constructor once the player reports the retrieved
        // length.
        MediametrieHelper.updateMediaDuration(estatStreamingTagger, durationMs)
    }

    override fun onVideoPlayerPositionChanged(position: Int) {

    }

    override fun onPlayPauseButtonClick() {

    }

    override fun onVideoPlayerPrepared() {

    }

    override fun onMuteButtonClick() {

    }

    override fun onFullscreenButtonClick() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifeCycleResume() {
        MediametrieHelper.onActivityResume(estatStreamingTagger)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onLifeCyclePause() {
        MediametrieHelper.onActivityPause(estatStreamingTagger)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onLifeCycleDestroy() {
        // Destroying the lifecycle owner ends measurement the same way as a stop request.
        if (streamType == StreamType.LIVE) {
            MediametrieHelper.stop(estatStreamingTagger)
        } else {
            MediametrieHelper.notifyStop(estatStreamingTagger)
        }
    }
}

/*
 * Sets up crash reporting through Fabric with the Crashlytics kit and records custom keys about
 * what the user last viewed: the last article ID and page type, and the last video that started
 * playing. prepare must run first, because it creates the video listener that
 * registerToVideoPlayer attaches and sets isPrepared, which gates the article key writes. Every
 * entry point either checks libsProvider.isCrashlyticsEnabled or depends on state set only when
 * that flag was true. Crashlytics exceptions are logged rather than rethrown.
 */
package com.jalmelia.libs.appy.application

import android.content.Context
import android.util.Log
import android.widget.SeekBar
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.movy.AbsVideoPlayer
import com.jalmelia.libs.movy.NextVideoPlayer
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPlayerListener
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class CrashlyticsProvider(private val libsProvider: AbsLibsProvider) : Loggable {

    /**
     * Set only after Fabric.with returns, so the article keys are never written if initialization
     * threw.
     */
    private var isPrepared: Boolean = false
    /**
     * Checked before every key write and every listener registration; it starts out true.
     */
    private var enableCustomKeys: Boolean = true
    /**
     * Null until prepare runs with Crashlytics enabled, so registerToVideoPlayer does nothing
     * before then.
     */
    private var crashlyticsVideoListener: VideoPlayerListener? = null

    companion object {
        /**
         * Custom key names under which these values appear in crash reports.
         */
        private const val LAST_ARTICLE_ID_KEY = "last_article_id";
        private const val LAST_ARTICLE_PAGE_TYPE_KEY = "last_article_page_type";
        private const val LAST_STARTED_VIDEO_ID_KEY = "last_started_video";
    }

    override fun logTag(): String {
        return super.logTag()
    }

    fun prepare(context: Context) {
        if (libsProvider.isCrashlyticsEnabled) {
            try {
                crashlyticsVideoListener = object : VideoPlayerListener {
                    // Only media start is recorded. The key is overwritten on each start, so a
                    // crash report carries the most recently started video ID.
                    override fun onVideoPlayerMediaStarted(streamType: StreamType, videoId: String) {
                        Crashlytics.setString(LAST_STARTED_VIDEO_ID_KEY, videoId)
                    }

                    override fun onFullscreenButtonClick() {
                        // Nothing to do
                    }

                    override fun onMuteButtonClick() {
                        // Nothing to do
                    }

                    override fun onPauseButtonClick() {
                        // Nothing to do
                    }

                    override fun onPlayButtonClick() {
                        // Nothing to do
                    }

                    override fun onPlayPauseButtonClick() {
                        // Nothing to do
                    }

                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Nothing to do
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        // Nothing to do
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        // Nothing to do
                    }

                    override fun onVideoAdPaused() {
                        // Nothing to do
                    }

                    override fun onVideoAdPlayerStoppedAfterError() {
                        // Nothing to do
                    }

                    override fun onVideoFullScreenOff() {
                        // Nothing to do
                    }

                    override fun onVideoFullScreenOn() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerAdClicked(uriStr: String?) {
                        // Nothing to do
                    }

                    override fun onVideoPlayerAdCompleted() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerAdError() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerAdSkipped() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerAdStarted(streamType: StreamType?, videoId: String?) {
                        // Nothing to do
                    }

                    override fun onVideoPlayerContentCompleted() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerDestroyed() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerError() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerMediaPause() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerMediaStopRequest() {
                        // Nothing to do
                    }

                    override fun onVideoPlayerPositionChanged(position: Int) {
                        // Nothing to do
                    }

                    override fun onVideoPlayerPrepared() {
                        // Nothing to do
                    }

                    override fun onVideoRetrieved(durationMs: Int) {
                        // Nothing to do
                    }
                }
                // If initialization throws, the catch below logs the error and isPrepared stays
                // false.
                Fabric.with(Fabric.Builder(context).kits(Crashlytics()).debuggable(false).build())
                isPrepared = true
            } catch (exception: Exception) {
                Log.e(logTag(), "Fabric/Crashlytics call failed !", exception)
            }
        }
    }

    /**
     * The one shared listener instance is added to each registered player, and nothing here
     * removes it again.
     */
    fun registerToVideoPlayer(videoPlayer: NextVideoPlayer) {
        crashlyticsVideoListener?.let {
            if (enableCustomKeys) videoPlayer.addVideoPlayerListener(it)
        }
    }

    /**
     * Behaves the same as the NextVideoPlayer overload, for the older player type.
     */
    @Deprecated(message = "")
    fun registerToVideoPlayer(videoPlayer: AbsVideoPlayer) {
        crashlyticsVideoListener?.let {
            if (enableCustomKeys) videoPlayer.addVideoPlayerListener(it)
        }
    }

    /**
     * A null articleId writes nothing, so the keys keep the values from the previous article;
     * pageType is never recorded on its own.
     */
    fun updateArticlePageKeys(pageType: Int, articleId: Long?) {
        if (isPrepared && libsProvider.isCrashlyticsEnabled) {
            if (enableCustomKeys && articleId != null) {
                try {
                    Crashlytics.setLong(LAST_ARTICLE_ID_KEY, articleId)
                    Crashlytics.setInt(LAST_ARTICLE_PAGE_TYPE_KEY, pageType)
                } catch (exception: Exception) {
                    Log.e(logTag(), "Fabric/Crashlytics call failed !", exception)
                }
            }
        }
    }

    /**
     * Instead of deleting the keys, overwrites both with -1, so a crash report shows -1 when no
     * article page is open.
     */
    fun removeArticlePageKeys() {
        if (isPrepared && libsProvider.isCrashlyticsEnabled) {
            if (enableCustomKeys) {
                try {
                    Crashlytics.setLong(LAST_ARTICLE_ID_KEY, -1)
                    Crashlytics.setInt(LAST_ARTICLE_PAGE_TYPE_KEY, -1)
                } catch (exception: Exception) {
                    Log.e(logTag(), "Fabric/Crashlytics call failed !", exception)
                }
            }
        }
    }
}

/*
 * Hosts one NextVideoPlayer that plays either an on-demand video or a brand's live stream, chosen
 * by whether a Video was passed in. newInstance stores brand, video and the vertical-live flag in
 * the arguments, and onCreate reads them into fields. onCreateView then runs a fixed order: find
 * the player, attach listeners and the fullscreen override, prepare the stream with an optional ad
 * config, mark loading as successful and start playback. onDestroyView detaches the audio sync
 * listener and the two listener instances kept in fields. A fullscreen-off request from the player
 * also asks the host to finish the activity.
 */
package com.jalmelia.libs.appy.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.analytics.adjust.AdjustVideoEventsListener
import com.jalmelia.libs.appy.analytics.firebase.FirebaseEventVideoListener
import com.jalmelia.libs.appy.analytics.mediametrie.EstatVideoListener
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.base.AbsFragment
import com.jalmelia.libs.appy.helper.DeviceIdHelper
import com.jalmelia.libs.appy.helper.VideoHelper
import com.jalmelia.libs.appy.listener.OnBackPressedListener
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.video.BrightcoveBrand
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.movy.FullScreenRequestsListener
import com.jalmelia.libs.movy.NextVideoPlayer
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPlayerListener
import com.jalmelia.libs.movy.ad.VideoAdsConfig
import com.jalmelia.libs.wavy.controller.FullscreenCapableScreen

class VideoPlayerFragment : AbsFragment(), FullscreenCapableScreen, OnBackPressedListener {

    /**
     * A null value selects live mode everywhere in this class. It is set only in onCreate from the
     * arguments.
     */
    private var video: Video? = null
    private var brand: BrightcoveBrand? = null
    /**
     * In live mode, true selects the brand's verticalLiveVideoId instead of liveVideoId; in VOD
     * mode it is not read.
     */
    private var isVerticalLive: Boolean = false
    private var videoPlayer: NextVideoPlayer? = null
    /**
     * This field and adjustVideoEventsListener keep the exact instances added in
     * prepareVideoPlayer, so onDestroyView can remove those same objects from the player.
     */
    private var videoPlayerFragmentVideoListener: VideoPlayerFragmentVideoListener? = null
    private var adjustVideoEventsListener: AdjustVideoEventsListener? = null

    companion object {

        /**
         * A null brand or video is left out of the bundle rather than stored, while the flag is
         * always stored; a missing video key later reads back as null, which means live.
         */
        fun newInstance(brand: BrightcoveBrand? = null, video: Video? = null, isVerticalLive: Boolean = false) = VideoPlayerFragment().apply {

            this.arguments = Bundle().apply {
                brand?.let { putSerializable("brandIdExtra", it) }
                video?.let { putSerializable("videoIdExtra", it) }
                putBoolean("isVerticalLiveExtra", isVerticalLive)
            }
        }
    }

    /**
     * Live is inferred only from the absence of a video. A fragment created without arguments, or
     * whose video entry is not a Video, is therefore treated as live.
     */
    private fun isLive() : Boolean {
        return video == null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe casts turn a missing key or a value of the wrong type into null instead of
        // throwing.
        arguments?.let { args ->
            video = args.getSerializable("videoIdExtra") as? Video?
            brand = args.getSerializable("brandIdExtra") as? BrightcoveBrand?
            isVerticalLive = args.getBoolean("isVerticalLiveExtra", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_video_player, container, false)
        // Order matters: prepareVideoPlayer attaches listeners and the Estat observer before
        // configVideo calls prepare, and play(true) is issued only after prepare was requested.
        // Everything uses videoPlayer null-safely, so a layout without that id prepares and plays
        // nothing.
        v?.run {
            videoPlayer = v.findViewById(R.id.videoPlayer)
            prepareVideoPlayer()
            configVideo()
            // The status is set to SUCCESS right after prepare is requested, without waiting for
            // any player callback.
            updateLoadingStatus(Status.SUCCESS)
            videoPlayer?.play(true)
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the audio sync listener and the two stored listeners are removed here. The fields
        // are not cleared, so a recreated view overwrites them in prepareVideoPlayer.
        videoPlayer?.let {
            it.removeVideoAudioSyncListener()
            videoPlayerFragmentVideoListener?.let{ listener -> it.removeVideoPlayerListener(listener)}
            adjustVideoEventsListener?.let { listener ->
                it.removeVideoPlayerListener(listener)
            }
        }
    }

    /**
     * Prepare video player to be used inside this fragment
     */
    private fun prepareVideoPlayer() {
        videoPlayer?.run {
            // createEstatVideoListener can return null, either when the fragment is detached or in
            // VOD mode without a video. Only a non-null listener is registered as a lifecycle
            // observer.
            createEstatVideoListener(this, video)?.let(::registerFragmentLifecycleObserver)

            // The player's own fullscreen button is hidden, so fullscreen changes reach the
            // fragment only through the override below.
            this.enableFullscreenButton(false)

            this.overrideFullscreenBehavior(object : FullScreenRequestsListener {
                override fun onRequestFullScreenOn(caller: Any) {
                    enterFragmentFullScreen()
                }

                override fun onRequestFullScreenOff(caller: Any) {
                    exitFragmentFullScreen()
                    // Leaving fullscreen also asks the host, when one is attached, to finish its
                    // activity.
                    fragmentHost?.onFragmentRequestActivityFinish()
                }

            }, true)
            this.addVideoAudioSyncListener(VideoHelper.getVideoAudioSyncListener())

            // apply both adds the new listener to the player and returns it, so the field holds
            // the same instance that was added.
            videoPlayerFragmentVideoListener = VideoPlayerFragmentVideoListener().apply {
                this@run.addVideoPlayerListener(this)
            }

            adjustVideoEventsListener = AdjustVideoEventsListener(this.context).apply {
                this@run.addVideoPlayerListener(this)
            }

            // The Crashlytics and Firebase registrations get no matching removal in onDestroyView.
            val crashlyticsProvider =
                AbsApplication.getAppInstance().crashlyticsProvider
            crashlyticsProvider.registerToVideoPlayer(this)
          
            FirebaseEventVideoListener.registerToVideoPlayer(this)
        }
    }

    private fun configVideo() {
        // Does nothing when detached. Live mode needs a brand and the id chosen by isVerticalLive;
        // a null for either skips prepare. VOD mode needs both video and brand.
        context?.let { context ->
            if (isLive()) {
                brand?.let {
                    if (isVerticalLive)
                        it.verticalLiveVideoId?.let { verticalLiveVideoId -> prepareLive(videoPlayer, context, verticalLiveVideoId, it) }
                    else
                        it.liveVideoId?.let { liveVideoId -> prepareLive(videoPlayer, context, liveVideoId, it) }
                }
            } else {
                video?.let { vod ->
                    brand?.let {
                        prepareVod(videoPlayer, context, vod, it, vod.keywords)
                    }
                }
            }
        }
    }

    /**
     * Prepares a [NextVideoPlayer] with the video, policy and brand provided.
     *
     * @param videoPlayer [NextVideoPlayer] instance to be prepared
     * @param video  [Video] playable video
     * @param brand  [BrightcoveBrand] brand of the [Video]
     */
    private fun prepareVod(
        videoPlayer: NextVideoPlayer?,
        context: Context?,
        video: Video,
        brand: BrightcoveBrand,
        keywords: String?
    ) {
        val brightcoveVideoId = video.externalId
        // A null or empty externalId skips both the ad config and prepare, so no stream is loaded
        // for that video.
        if (!TextUtils.isEmpty(video.externalId) && brightcoveVideoId != null) {
            if (AbsApplication.getAppInstance().libsProvider.isFreeWheelEnabled) {
                val adConfig = createAdConfig(brightcoveVideoId, video)

                // The ad config goes to the field player, while prepare below uses the parameter;
                // configVideo passes the field, so both refer to the same player here.
                this.videoPlayer?.setAdConfig(adConfig)
            }

            // Keywords are not passed to prepare, so a video with null keywords is still
            // prepared.
            if (videoPlayer != null && context != null) {
                // Both policy keys are passed in either mode. StreamType.VOD and the VOD ad bundle
                // are what select on-demand playback.
                videoPlayer.prepare(
                        context,
                        viewLifecycleOwner,
                        brightcoveVideoId,
                        StreamType.VOD,
                        brand.clientId,
                        brand.livePlayerPolicyKey,
                        brand.vodPlayerPolicyKey,
                        AbsApplication.getAppInstance().libsProvider.isFreeWheelEnabled,
                        VideoHelper.getBrightcoveAnalyticsPrefix(context),
                        configProvider.getVideoVodAdConfBundle(context)
                )
            }
        }
    }

    /**
     * Prepares a [NextVideoPlayer] with the video, policy and brand provided.
     *
     * @param player    [NextVideoPlayer] instance to be prepared
     * @param context   [Context] used to prepare the player
     * @param liveVideoId the id of the live video
     * @param brightcoveBrand  [BrightcoveBrand] brand of the live video
     */
    private fun prepareLive(
            player: NextVideoPlayer?,
            context: Context?,
            liveVideoId: String,
            brightcoveBrand: BrightcoveBrand
    ) {
        // As in prepareVod, the ad config is set before prepare and only when FreeWheel is
        // enabled.
        if (AbsApplication.getAppInstance().libsProvider.isFreeWheelEnabled) {
            val adConfig = createAdConfig(liveVideoId)

            player?.setAdConfig(adConfig)
        }

        if (player != null && context != null) {
            // Same call as for VOD, but with StreamType.LIVE and the live ad bundle.
            player.prepare(
                    context,
                    viewLifecycleOwner,
                    liveVideoId,
                    StreamType.LIVE,
                    brightcoveBrand.clientId,
                    brightcoveBrand.livePlayerPolicyKey,
                    brightcoveBrand.vodPlayerPolicyKey,
                    AbsApplication.getAppInstance().libsProvider.isFreeWheelEnabled,
                    VideoHelper.getBrightcoveAnalyticsPrefix(context),
                    configProvider.getVideoLiveAdConfBundle(context)
            )
        }
    }

    /**
     * The branch follows isLive(), not whether mVideo was given. In VOD mode, a videoDurationMs of
     * 90000 gives 90000L, and a missing video or duration gives 0L; live mode always passes 0L.
     */
    private fun createAdConfig(mVideoId: String, mVideo: Video? = null): VideoAdsConfig {
        return if (!isLive())
            VideoAdsConfig(mVideoId, DeviceIdHelper.getAdvertisingIdIfNoLimitedAdTracking(), StreamType.VOD, mVideo?.videoDurationMs?.toLong() ?: 0L)
        else
            VideoAdsConfig(mVideoId, DeviceIdHelper.getAdvertisingIdIfNoLimitedAdTracking(), StreamType.LIVE, 0L)
    }

    /**
     * Returns null when detached or in VOD mode without a video, and otherwise whatever
     * VideoHelper returns. Only the live call passes the level2 and level3 live strings.
     */
    private fun createEstatVideoListener(player: NextVideoPlayer, video: Video?): EstatVideoListener? {
        context?.let { context ->
           return if (!isLive()) {
                video?.let { video -> VideoHelper.updateVodPlayerEstatListener(player, video, context, resources.getString(R.string.estat_level1), resources.getString(R.string.estat_serial),resources.getString(R.string.estat_net_measurement)) }
            } else {
                VideoHelper.updateLivePlayerEstatListener(player, context, resources.getString(R.string.estat_level1), resources.getString(R.string.estat_level2_live), resources.getString(R.string.estat_level3_live), resources.getString(R.string.estat_serial),resources.getString(R.string.estat_net_measurement))
            }
        }
        // Reached only when context is null, since both branches inside the let return.
        return null
    }

    override fun isScreenInFullScreen(): Boolean {
        // Reports the flag kept by the base fragment, which enterFragmentFullScreen and
        // exitFragmentFullScreen are called on from the fullscreen override.
        return isFragmentInFullScreen
    }

    /**
     * Every callback is a no-op. The instance only exists to be added to the player in
     * prepareVideoPlayer and removed again in onDestroyView.
     */
    private inner class VideoPlayerFragmentVideoListener : VideoPlayerListener {

        override fun onVideoPlayerContentCompleted() {
            //Empty method
        }

        override fun onVideoPlayerPositionChanged(position: Int) {
            //Empty method
        }

        override fun onVideoPlayerAdStarted(
            streamType: StreamType?,
            videoId: String?
        ) {

        }

        override fun onVideoPlayerAdCompleted() {
            //Empty method
        }

        override fun onVideoPlayerAdSkipped() {
            //Empty method
        }

        override fun onVideoPlayerAdError() {
            //Empty method
        }

        override fun onVideoPlayerPrepared() {
            //Empty method
        }

        override fun onVideoPlayerDestroyed() {
            //Empty method
        }

        override fun onVideoPlayerMediaPause() {
            //Empty method
        }

        override fun onVideoPlayerMediaStarted(
            streamType: StreamType,
            videoId: String
        ) {

        }

        override fun onVideoPlayerError() {
            //Empty method
        }

        override fun onVideoFullScreenOff() {
            //Empty method
        }

        override fun onVideoFullScreenOn() {
            //Empty method
        }

        override fun onVideoPlayerMediaStopRequest() {
            //Empty method
        }

        override fun onVideoPlayerAdClicked(uriStr: String?) {
            //Empty method
        }

        override fun onVideoRetrieved(durationMs: Int) {
            //Empty method
        }

        override fun onVideoAdPaused() {
            //Empty method
        }

        override fun onVideoAdPlayerStoppedAfterError() {
            //Empty method
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            //Empty method
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            //Empty method
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            //Empty method
        }

        override fun onPauseButtonClick() {
            //Empty method
        }

        override fun onPlayButtonClick() {
            //Empty method
        }

        override fun onPlayPauseButtonClick() {
            //Empty method
        }

        override fun onMuteButtonClick() {
            //Empty method
        }

        override fun onFullscreenButtonClick() {
            //Empty method
        }
    }

    /**
     * Always returns false; the fragment does nothing of its own on a back press.
     */
    override fun onBackPressed(): Boolean {
        return false;
    }
}

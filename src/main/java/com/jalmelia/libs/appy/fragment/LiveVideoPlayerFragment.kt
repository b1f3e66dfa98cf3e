/*
 * Hosts the live video stream and a title bar for the program currently on air. onCreateView keeps
 * the screen on, binds the views, then prepares the player: it configures the live stream with
 * ads, attaches tracking listeners and shows the player. Program data from the view model updates
 * the title and restarts playback, as does the fragment becoming visible. Full-screen changes
 * reported by the player through LiveVideoListener hide or restore the title, the vertical live
 * button and the lateral padding. The view fields stay null until onCreateView has run, so every
 * use goes through safe calls.
 */
package com.jalmelia.libs.appy.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsVideoPlayerActivity
import com.jalmelia.libs.appy.analytics.TagHelper
import com.jalmelia.libs.appy.analytics.adjust.AdjustVideoEventsListener
import com.jalmelia.libs.appy.analytics.batch.BatchHelper
import com.jalmelia.libs.appy.analytics.firebase.FirebaseEventVideoListener
import com.jalmelia.libs.appy.features.FeatureDecisions
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.helper.DeviceIdHelper
import com.jalmelia.libs.appy.helper.OnBoardingHelper
import com.jalmelia.libs.appy.helper.VideoHelper
import com.jalmelia.libs.appy.listener.OnBackPressedListener
import com.jalmelia.libs.appy.viewmodel.LiveVideoPlayerViewModel
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.movy.AbsVideoPlayer
import com.jalmelia.libs.movy.NextVideoPlayer
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPlayerListener
import com.jalmelia.libs.movy.ad.VideoAdsConfig
import com.jalmelia.libs.wavy.controller.FullscreenCapableScreen

class LiveVideoPlayerFragment : AbsResourceFragment<Program>(), OnBackPressedListener,
        FullscreenCapableScreen, AbsVideoPlayer.VideoPlayerHost {

    companion object {
        /**
         * Creates the fragment with an empty argument bundle; it needs no parameters because the
         * live stream comes from the app brand.
         */
        fun newInstance(): LiveVideoPlayerFragment {
            val fragment = LiveVideoPlayerFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private var videoPlayer: NextVideoPlayer? = null
    private var livePlayerWrapper: View? = null
    private var liveVideoPlayerContainer: View? = null

    private var liveProgramTitleContainer: View? = null
    private var liveProgramTitle: TextView? = null
    private var verticalLiveButton: View? = null
    private var verticalLiveImage: ImageView? = null

    /**
     * Forced to false for this screen, overriding the value declared by AbsResourceFragment.
     */
    override var enableLoadingViews: Boolean = false

    private var currentProgram: Program? = null

    /**
     * Reports the full-screen flag kept by the base fragment, which enterFragmentFullScreen and
     * exitFragmentFullScreen update.
     */
    override fun isScreenInFullScreen(): Boolean {
        return isFragmentInFullScreen
    }

    /**
     * Lets the player, as host, read whether the fragment is really on screen, as tracked by the
     * base class.
     */
    override val videoPlayerHostVisibility: Boolean get() {
        return isReallyVisible
    }

    /**
     * The order matters: initVideoViews must set videoPlayer before prepareVideoPlayer runs, or
     * preparation silently does nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        keepScreenOnAndRefreshMenu()
        val view = inflater.inflate(R.layout.fragment_live_video_player, container, false)

        if (view != null) {
            initViews(view)
            initVideoViews(view)
            prepareVideoPlayer()
        }

        return view
    }

    /**
     * Padding is reapplied only outside full screen, so a rotation in full screen keeps the zero
     * padding set by removeLiveLateralPadding.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!isScreenInFullScreen()) {
            updateLiveLateralPadding()
        }
    }

    /**
     * Back is consumed only in full screen. The player is asked to leave full screen, and the
     * layout is restored later when it calls LiveVideoListener.onVideoFullScreenOff.
     */
    override fun onBackPressed(): Boolean {
        var consumed = false
        if (isFragmentInFullScreen) {
            consumed = true
            requestFullscreenOff()
        }
        return consumed
    }

    private fun requestFullscreenOff() {
        videoPlayer?.exitFullScreen()
    }

    /**
     * Scoped to this fragment, so the view model lasts as long as the fragment does.
     */
    override fun getResourceViewModelImpl(): LiveVideoPlayerViewModel {
        return ViewModelProviders.of(this).get<LiveVideoPlayerViewModel>(LiveVideoPlayerViewModel::class.java)
    }

    /**
     * Stores the program, refreshes the title, then calls play again on every data update, whether
     * or not the program changed.
     */
    override fun updateUiFromData(data: Program) {
        super.updateUiFromData(data)
        if (data != null) {
            currentProgram = data
            updateLiveProgram()
        }
        playVideo()
    }

    /**
     * Gives the player the whole width by hiding the title bar and the vertical live button and
     * dropping the side padding.
     */
    override fun enterFragmentFullScreen() {
        super.enterFragmentFullScreen()
        liveProgramTitleContainer?.visibility = View.GONE
        verticalLiveButton?.visibility = View.GONE
        removeLiveLateralPadding()
    }

    /**
     * The vertical live button comes back only when the feature is enabled, matching the
     * visibility it was given in initViews.
     */
    override fun exitFragmentFullScreen() {
        super.exitFragmentFullScreen()
        liveProgramTitleContainer?.visibility = View.VISIBLE
        if (FeatureDecisions.enableVerticalLiveVideo()) {
            verticalLiveButton?.visibility = View.VISIBLE
        }
        updateLiveLateralPadding()
    }

    /**
     * Becoming visible restarts playback. Becoming hidden runs handleFragmentShown's counterpart,
     * which currently does nothing.
     */
    override fun onRealVisibilityChanged(isNowVisible: Boolean) {
        super.onRealVisibilityChanged(isNowVisible)

        if (isNowVisible) {
            handleFragmentShown()
        } else {
            handleFragmentHidden()
        }
    }

    /**
     * Binds the title and vertical live views. When the feature is enabled, it wires the button
     * and may show a one-time onboarding anchored on the button image.
     */
    private fun initViews(rootView: View) {
        liveVideoPlayerContainer = rootView.findViewById(R.id.liveVideoPlayerContainer)
        livePlayerWrapper = rootView.findViewById(R.id.livePlayerWrapper)
        liveProgramTitleContainer = rootView.findViewById(R.id.liveProgramTitleContainer)

        verticalLiveButton = rootView.findViewById(R.id.verticalLiveButton)
        verticalLiveImage = rootView.findViewById(R.id.verticalLiveImage)

        if (FeatureDecisions.enableVerticalLiveVideo()) {
            verticalLiveButton?.let { verticalLiveButton ->
                verticalLiveButton.visibility = View.VISIBLE
                verticalLiveButton.setOnClickListener {
                    openVerticalLive()
                }
                verticalLiveImage?.let { verticalLiveImage ->
                    BitmapDownloader.loadDrawable(verticalLiveImage, R.drawable.vertical_live_button)
                    activity?.let { activity ->
                        if (OnBoardingHelper.shouldDisplayVerticalLiveOnBoarding(activity)) {
                            // Both onboarding callbacks tag the click and hide the onboarding.
                            // Only the discover callback also opens the vertical live screen.
                            OnBoardingHelper.showVerticalLiveOnBoarding(
                                    verticalLiveImage,
                                    activity,
                                    {
                                        TagHelper.tagVerticalLiveOnBoardingDiscoverClicked()
                                        OnBoardingHelper.hideVerticalLiveOnBoarding()
                                        openVerticalLive()
                                    },
                                    {
                                        TagHelper.tagVerticalLiveOnBoardingCloseClicked()
                                        OnBoardingHelper.hideVerticalLiveOnBoarding()
                                    })
                        }
                    }
                }
            }
        }

        // The title TextView is looked up inside its container, so it stays null if the container
        // is missing from the layout.
        liveProgramTitleContainer?.let { liveProgramTitleContainer ->
            liveProgramTitle = liveProgramTitleContainer.findViewById(R.id.programTitle)
        }
    }

    /**
     * Registers this fragment as the player's host and sizes the player to the media wrapper.
     */
    private fun initVideoViews(rootView: View) {
        videoPlayer = rootView.findViewById(R.id.videoPlayer)

        videoPlayer?.let { videoPlayer ->
            videoPlayer.setVideoPlayerHost(this@LiveVideoPlayerFragment)
        }

        val videoWrapper = rootView.findViewById<View>(R.id.mediaWrapper)
        videoWrapper?.let { videoWrapper ->
            videoPlayer?.autoFitParent(videoWrapper)
        }
    }

    /**
     * Tracks the opening with the program title when one is known, then starts the video player
     * activity for the current brand. Nothing opens if there is no context or no brand.
     */
    internal fun openVerticalLive() {
        currentProgram?.title?.let {
            BatchHelper.trackVerticalLive(it)
        }

        context?.let { context ->
            VideoHelper.getCurrentBrightcoveBrand(configProvider.appBrand)
                ?.let {
                    AbsVideoPlayerActivity.start(context, it, true)
                }
        }
    }

    private fun handleFragmentShown() {
        playVideo()
    }

    private fun handleFragmentHidden() {
    }

    /**
     * Applies the same dimension on the left and right and zero on the top and bottom. It reads
     * resources, so it needs the fragment attached.
     */
    private fun updateLiveLateralPadding() {
        livePlayerWrapper?.let {
            val padding = resources.getDimensionPixelSize(R.dimen.live_player_lateral_padding)
            it.setPadding(padding, 0, padding, 0)
        }
    }

    private fun removeLiveLateralPadding() {
        livePlayerWrapper?.let {
            it.setPadding(0, 0, 0, 0)
        }
    }

    // Keeps the screen on while the live is shown and refreshes the options menu.
    private fun keepScreenOnAndRefreshMenu() {
        activity?.let { activity ->
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            activity.invalidateOptionsMenu()
        }
    }

    /**
     * Every step is guarded: with no context, no brand, no live video id or no player, nothing is
     * prepared and no error is raised.
     */
    private fun configVideo() {
        context?.let { context ->
            VideoHelper.getCurrentBrightcoveBrand(configProvider.appBrand)?.let { brightcoveBrand ->
                brightcoveBrand.liveVideoId?.let { liveVideoId ->
                    videoPlayer?.let { videoPlayer ->
                        if (libsProvider.isFreeWheelEnabled) {
                            // The ad config is set before prepare, and prepare receives the same
                            // flag, so ads are only requested when that flag is on.
                            videoPlayer.setAdConfig(buildAdConfig(liveVideoId))
                        }
                        videoPlayer.prepare(
                                context,
                                this@LiveVideoPlayerFragment,
                                liveVideoId,
                                StreamType.LIVE,
                                brightcoveBrand.clientId,
                                brightcoveBrand.livePlayerPolicyKey,
                                brightcoveBrand.vodPlayerPolicyKey,
                                libsProvider.isFreeWheelEnabled,
                                VideoHelper.getBrightcoveAnalyticsPrefix(context),
                                configProvider.getVideoLiveAdConfBundle(context)
                        )
                    }
                }
            }
        }
    }

    /**
     * Fails fast when detached, although the config itself uses only the video id, the advertising
     * id, the live stream type and a zero value.
     */
    private fun buildAdConfig(videoId: String): VideoAdsConfig {
        if (context == null) throw IllegalStateException("Fragment has no context !")

        return VideoAdsConfig(videoId, DeviceIdHelper.getAdvertisingIdIfNoLimitedAdTracking(), StreamType.LIVE, 0L)
    }

    /**
     * Called from onRealVisibilityChanged and updateUiFromData, so playback can be requested
     * several times; the player decides how it handles repeats.
     */
    private fun playVideo() {
        videoPlayer?.play(true)
    }

    private fun updateLiveProgram() {
        updateLiveProgramTitle(currentProgram)
    }

    /**
     * Shows the program title only when configuration allows it and a program exists. Otherwise it
     * shows the generic live label. For example, with program null, the label from
     * R.string.le_direct is used.
     */
    @UiThread
    private fun updateLiveProgramTitle(program: Program?) {
        if (context != null
                && configProvider.useAudioProgramTitleInLiveScreen(context!!)
                && program != null) {
            liveProgramTitle?.text = program.title
            return
        }

        val text = getString(R.string.le_direct)

        // The text is written only when it differs, which avoids resetting the same label on every
        // data update.
        liveProgramTitle?.let { programTitle ->
            if (text != programTitle.text) {
                programTitle.text = text
            }
        }
    }

    /**
     * Needs both a context and the player; if either is missing, the player is never configured or
     * shown.
     */
    private fun prepareVideoPlayer() {
        val context = context
        videoPlayer?.let { videoPlayer ->
            if (context != null) {
                configVideo()

                val resources = resources
                // The measurement listener receives its level strings from resources. It is
                // registered as a lifecycle observer so it follows the fragment's lifecycle.
                val estatListener = VideoHelper.updateLivePlayerEstatListener(videoPlayer, context,
                        resources.getString(R.string.estat_level1),
                        resources.getString(R.string.estat_level2_live),
                        resources.getString(R.string.estat_level3_live),
                        resources.getString(R.string.estat_serial),
                        resources.getString(R.string.estat_net_measurement))
                estatListener?.let { registerFragmentLifecycleObserver(it) }

                // Listeners are added after configVideo, and the player is shown only once all of
                // them are attached.
                videoPlayer.previewEnabled = false
                videoPlayer.addVideoPlayerListener(AdjustVideoEventsListener(context))
                videoPlayer.addVideoPlayerListener(LiveVideoListener())
                videoPlayer.addVideoAudioSyncListener(VideoHelper.getVideoAudioSyncListener())

                crashlyticsProvider.registerToVideoPlayer(videoPlayer)

                FirebaseEventVideoListener.registerToVideoPlayer(videoPlayer)

                videoPlayer.show()
            }
        }
    }

    /**
     * Handles only the player's full-screen on and off events, turning them into this fragment's
     * layout changes. Every other callback does nothing.
     */
    private inner class LiveVideoListener : VideoPlayerListener {

        override fun onVideoPlayerError() {

        }

        override fun onVideoPlayerMediaStarted(streamType: StreamType, videoId: String) {

        }

        override fun onVideoPlayerMediaPause() {

        }

        override fun onVideoPlayerMediaStopRequest() {

        }

        override fun onVideoPlayerAdStarted(streamType: StreamType?, videoId: String?) {

        }


        override fun onVideoPlayerContentCompleted() {

        }

        override fun onVideoPlayerAdCompleted() {

        }

        override fun onVideoPlayerAdError() {

        }

        override fun onVideoPlayerAdSkipped() {

        }

        override fun onVideoPlayerAdClicked(uriStr: String?) {

        }

        override fun onVideoPlayerPrepared() {

        }

        override fun onVideoPlayerDestroyed() {

        }

        override fun onFullscreenButtonClick() {

        }

        override fun onPlayButtonClick() {

        }

        override fun onPauseButtonClick() {

        }

        override fun onMuteButtonClick() {

        }

        /**
         * Entered from the player side, so the fragment layout follows the player's own
         * full-screen state.
         */
        override fun onVideoFullScreenOn() {
            enterFragmentFullScreen()
        }

        override fun onVideoFullScreenOff() {
            exitFragmentFullScreen()
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }

        override fun onVideoPlayerPositionChanged(position: Int) {

        }

        override fun onVideoAdPaused() {

        }

        override fun onPlayPauseButtonClick() {

        }

        override fun onVideoAdPlayerStoppedAfterError() {

        }

        override fun onVideoRetrieved(durationMs: Int) {

        }
    }
}

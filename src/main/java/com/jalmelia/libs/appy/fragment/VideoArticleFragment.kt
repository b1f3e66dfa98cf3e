/*
 * Shows one video article: a video player in a header at the top, optional title, description and
 * date below it, and a list of related videos. The fragment's view model delivers `Resource`
 * objects to `updateUiFromData`, which keeps the main `Video` and the related list in fields. Once
 * both have arrived, it prepares the player, fills the text block, autoplays muted and rebuilds
 * the adapter items. The player's fullscreen callbacks drive `enterFragmentFullScreen` and
 * `exitFragmentFullScreen`. These rewire the header's constraints, saving the original ones in
 * fields and restoring them later. `onCreateView` must run before data arrives, since the data
 * path dereferences `recyclerView` with `!!`.
 */
package com.jalmelia.libs.appy.fragment

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.ArticleToolbarListener
import com.jalmelia.libs.appy.analytics.TagHelper
import com.jalmelia.libs.appy.analytics.adjust.AdjustVideoEventsListener
import com.jalmelia.libs.appy.analytics.firebase.FirebaseEventVideoListener
import com.jalmelia.libs.appy.article.ArticleDataLoader
import com.jalmelia.libs.appy.article.ArticleRecyclerItemFactory
import com.jalmelia.libs.appy.fragment.base.AbsMultipleDataSourceFragment
import com.jalmelia.libs.appy.fragment.host.ArticleFragmentHost
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.AppActionBarHelper.ToolbarType
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.helper.DeviceIdHelper
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.PreferencesHelper.getCurrentZoomRatio
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.helper.ShareHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.helper.VideoHelper
import com.jalmelia.libs.appy.listener.OnBackPressedListener
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.adapter.AbsArticleAdapter
import com.jalmelia.libs.appy.recycler.adapter.VideoArticleAdapter
import com.jalmelia.libs.appy.recycler.holder.ImageViewHolder
import com.jalmelia.libs.appy.recycler.holder.PollArticleViewHolder
import com.jalmelia.libs.appy.recycler.holder.VideoViewHolder
import com.jalmelia.libs.appy.view.AspectRatioRelativeLayout
import com.jalmelia.libs.appy.viewmodel.AbsMultipleDataSourceViewModel
import com.jalmelia.libs.appy.viewmodel.VideoArticleViewModel
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.movy.NextVideoPlayer
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPlayerListener
import com.jalmelia.libs.wavy.controller.FullscreenCapableScreen

import java.util.Date

/**
 * Serves as the adapter's host, the toolbar and back-press listener, and a fullscreen-capable
 * screen. Several host callbacks below are left empty, and only the ones with bodies have any
 * effect.
 */
class VideoArticleFragment : AbsMultipleDataSourceFragment(), AbsArticleAdapter.ArticleAdapterHost,
    ActionBarElevationModifier, OnBackPressedListener, ArticleToolbarListener,
    FullscreenCapableScreen {

    /**
     * Set only when the attaching context implements `ArticleFragmentHost`, otherwise it stays
     * null and every toolbar style update is skipped.
     */
    private var articleFragmentHost: ArticleFragmentHost? = null

    /**
     * The main video and related list arrive as separate resources, and null means that part has
     * not been delivered yet. An empty related list counts as delivered.
     */
    private var video: Video? = null
    private var relatedVideoList: List<Video>? = null
    private val articleDataLoader = ArticleDataLoader()

    /**
     * Bound in `onCreateView` and cleared in `onDestroyView`, so every use goes through a
     * null-safe call.
     */
    private var videoPlayer: NextVideoPlayer? = null

    /**
     * Original header constraint ids captured on entering fullscreen and written back on exit.
     * They hold 0 until the first entry.
     */
    private var topToTopConstraintId = 0
    private var leftToLeftConstraintId = 0
    private var rightToRightConstraintId = 0

    /**
     * Reads the base class's fullscreen state on every call, so it reflects the current mode.
     */
    override fun isScreenInFullScreen(): Boolean {
        return isFragmentInFullScreen()
    }

    private val isScreenInFullScreen = isFragmentInFullScreen()


    /**
     * Kept in a field so `onDestroyView` can unregister exactly the instance that was added.
     */
    private var adjustEventListener: AdjustVideoEventsListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // `attachToRoot` is false because the fragment framework attaches the returned view
        // itself.
        val v = inflater.inflate(R.layout.fragment_video_article, container, false)

        // `onAttach` has already run here, so the host is set if the activity implements it.
        articleFragmentHost?.updateToolbarStyle(ToolbarType.VIDEO_ARTICLE)

        // `getLong` yields 0 when the key is absent, and the whole expression is null when there
        // are no arguments.
        crashlyticsProvider.updateArticlePageKeys(201, arguments?.getLong("video_id"))

        //Set up the video player and the video header
        videoPlayer = v.findViewById(R.id.videoPlayer)
        videoContainerHeader = v.findViewById(R.id.videoContainerHeader)
        titleAndDescriptionLayout = v.findViewById(R.id.videoTitleAndDescriptionLayout)
        // All player wiring happens only if the layout contains the player view.
        videoPlayer?.let { videoPlayer ->

            videoPlayer.addVideoPlayerListener(videoPlayerListener)
            videoPlayer.addVideoAudioSyncListener(VideoHelper.getVideoAudioSyncListener())

            videoContainerHeader?.let(videoPlayer::autoFitParent)

            // The Adjust listener needs a context, so it is neither created nor registered while
            // the fragment is detached.
            context?.let {
                adjustEventListener = AdjustVideoEventsListener(it).also(videoPlayer::addVideoPlayerListener)
            }
            FirebaseEventVideoListener.registerToVideoPlayer(videoPlayer)
        }

        // Uses `!!` because `onCreateView` runs while the fragment is attached; a null context
        // here would throw.
        val adapter = VideoArticleAdapter(context!!, this)
        recyclerView = v.findViewById(R.id.recyclerView)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context)
        }
        recyclerView?.adapter = adapter
        //Hide the related videos overlay on the first scroll
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (adapter.isRelatedVideosOverlayVisible) {
                    recyclerView.removeOnScrollListener(this)
                    adapter.hideOverlay()
                }
            }
        })

        // The action bar colour can only be set through an `Activity`, so other context types
        // leave it unchanged.
        val context = context
        if (context is Activity) {
            AppActionBarHelper.setSupportActionBarBackgroundColor(
                context,
                R.color.video_page_background_color
            )
        }


        return v
    }

    /**
     * Unregisters both listeners, destroys the player and drops the reference. Later calls such as
     * `onBackPressed`, `shouldAutoPlayVideo` or a related-video click then do nothing with the
     * player.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        videoPlayer?.let {
            adjustEventListener?.let(it::removeVideoPlayerListener)
            it.removeVideoPlayerListener(videoPlayerListener)
            it.destroy()
        }
        videoPlayer = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ArticleFragmentHost) {
            articleFragmentHost = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        articleFragmentHost = null
    }

    /**
     * Picks the header's dominant measure from orientation and screen ratio. For example, in
     * landscape with screen ratio 2.0 and container aspect ratio 1.78 it selects 1. In landscape
     * with ratio 1.5 it leaves the current setting alone. Any portrait configuration selects 0.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        context?.let {
            val isLandscape = ScreenTypeHelper.isLandscape(it)

            val screenRatio = DimensionHelper.getScreenRatio(it)

            videoContainerHeader?.let { videoContainer ->
                if (isLandscape) {
                    if (screenRatio > videoContainer.aspectRatio) {
                        videoContainer.setDominantMeasure(1)
                    }
                }
                else {
                    videoContainer.setDominantMeasure(0)
                }
            }
        }
    }

    /**
     * `ViewModelProviders.of(this)` scopes the view model to this fragment, so the same instance
     * survives configuration changes.
     */
    override fun getMultipleDataSourceViewModelImpl(): AbsMultipleDataSourceViewModel {
        return ViewModelProviders.of(this)
            .get(VideoArticleViewModel::class.java)
    }

    /**
     * Consumes the back press only to leave fullscreen. Returning false lets the caller apply its
     * normal back behaviour.
     */
    override fun onBackPressed(): Boolean {
        videoPlayer?.let {
            if (isFragmentInFullScreen()) {
                it.exitFullScreen()
                return true
            }
        }
        return false
    }

    /**
     * Each successful resource updates one of the two fields, then the full setup runs once both
     * are present. For example, if the related list arrives first, nothing is shown until the
     * `Video` arrives. Because both fields stay filled, any later success re-runs the whole setup.
     */
    override fun updateUiFromData(data: Any?) {
        super.updateUiFromData(data)
        val context = getContext() ?: return
        if (data is Resource<*>) {
            if (data.status === Status.SUCCESS) {
                val retrievedData = data.data
                // Emptiness is checked first because reading element 0 of an empty list would
                // throw. A non-empty list whose first element is not a `Video` is ignored.
                if (retrievedData is List<*>) {
                    if (retrievedData.isEmpty()) {
                        relatedVideoList = emptyList()
                    }
                    else if (retrievedData[0] is Video) {
                        // The cast is unchecked and relies only on the first element's type.
                        relatedVideoList = retrievedData as List<Video>
                    }
                }
                else if (retrievedData is Video) {
                    TagHelper.tagVideoArticleFragment(context, retrievedData)
                    video = retrievedData
                }
                val relatedVideos = relatedVideoList
                val video = video
                if (relatedVideos != null && video != null) {
                    setupVideoPlayer(context, video)
                    setupVideoInformationIfNeeded(context, video)
                    // Autoplay is muted and skipped when the player is already playing, so a
                    // repeated delivery does not restart playback.
                    if (shouldAutoPlayVideo()) {
                        videoPlayer?.setVolume(0f)
                        videoPlayer?.play(true)
                    }

                    (recyclerView!!.adapter as VideoArticleAdapter).let { adapter ->
                        adapter.articleRecyclerItems = (
                            ArticleRecyclerItemFactory.createItemsForVideoArticle(
                                video,
                                relatedVideos,
                                configProvider.isVideoInformationInList(context)
                            )
                        )
                        adapter.notifyDataSetChanged()
                    }
                    // Signals the base class on every completed setup, not just the first.
                    onMandatoryDataLoaded()
                }
            }
        }
    }

    /**
     * The passed context is unused; loading is delegated to the shared `ArticleDataLoader`.
     */
    override fun onImageDisplayed(context: Context, imageView: ImageView, imageUrl: String) {
        articleDataLoader.loadImage(imageView, imageUrl)
    }

    /**
     * Does nothing until the main video has loaded. The message combines the video title, the app
     * name as origin and the video's long URL.
     */
    override fun onShareButtonClick() {
        val context = getContext() ?: return
        val video = video ?: return

        val shareDialogTitle = context.getString(R.string.share_video_title)
        val subject = context.getString(R.string.share_video_subject, context.getString(R.string.app_name))

        val videoTitle = video.title
        val videoTitleOrigin = context.getString(R.string.app_name)
        val videoWebUrl = video.longUrl
        val sharingMessage = context.getString(R.string.share_video_message, videoTitle, videoTitleOrigin, videoWebUrl)
        ShareHelper.startShareTextIntentChooser(
            context,
            shareDialogTitle,
            subject,
            sharingMessage
        )
    }

    /**
     * Recomputes text sizes as base dimension times the current zoom ratio, so a 20px title at
     * ratio 1.5 becomes 30px. The text block is resized only when information sits below the
     * player, but the list adapter is rebound in every case.
     */
    override fun onZoomButtonClick() {
        val context = context
        val view = view
        if (view != null && context != null && configProvider.isVideoInformationBelowPlayer(context)) {
            (view.findViewById<View>(R.id.title) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.article_video_title_text_size)
                        * getCurrentZoomRatio(context)
            )
            (view.findViewById<View>(R.id.description) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.article_video_description_text_size)
                        * getCurrentZoomRatio(context)
            )
            ((view.findViewById<View>(R.id.includableDateElement)
                .findViewById<View>(R.id.textView)) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.article_video_description_text_size)
                        * getCurrentZoomRatio(context)
            )
        }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * The callbacks from here through `onVideoWithPayloadDisplayed` are no-ops for this screen.
     */
    override fun onArticleVideoItemClick(video: Video) {
    }

    override fun onEmbedButtonClicked(urlToOpen: String) {
    }

    override fun onEmbeddedWebviewDisplayed(
        context: Context,
        containerView: ViewGroup,
        progressView: View,
        webviewContent: String,
        webViewListener: UrlHelper.WebViewListener?,
        forceReload: Boolean
    ) {
    }


    override fun onImageClick(articleId: Long) {
        //nothing to do yet
    }

    override fun onImageViewHolderDisplayed(imageViewHolder: ImageViewHolder, imageUrl: String) {
    }

    override fun onLiveClick(brandName: String) {
        //nothing to do yet
    }

    override fun onPollDisplayed(
        context: Context,
        pollArticleViewHolder: PollArticleViewHolder,
        questionId: Long
    ) {
        //nothing to do here
    }

    override fun onSlideshowImageClick(slideshow: Slideshow, imagePosition: Int) {
    }

    override fun onVideoDisplayed(
        context: Context,
        videoViewHolder: VideoViewHolder,
        video: Video
    ) {
        //nothing to do here
    }

    override fun onVideoDisplayed(
        recyclerItem: ArticleRecyclerItem,
        context: Context,
        videoViewHolder: VideoViewHolder,
        videoId: Long
    ) {
        //nothing to do here
    }

    override fun onVideoWithPayloadDisplayed(
        context: Context,
        recyclerItem: ArticleRecyclerItem,
        videoViewHolder: VideoViewHolder,
        video: Video
    ) {
        //nothing to do here
    }

    /**
     * Saves the header's top, left and right constraints before overwriting them. Saving
     * afterwards would store the parent id and make `exitFragmentFullScreen` restore the
     * fullscreen layout. Then it pins all four sides to the parent so the header fills it, and
     * hides the list and the text block.
     */
    override fun enterFragmentFullScreen() {
        super.enterFragmentFullScreen()
        articleFragmentHost?.updateToolbarStyle(ToolbarType.FULLSCREEN)
        view?.setBackgroundResource(android.R.color.black)
        this.recyclerView?.visibility = View.GONE
        videoContainerHeader?.let { container ->
            (container.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTopConstraintId = this.topToTop
                leftToLeftConstraintId = this.leftToLeft
                rightToRightConstraintId = this.rightToRight

                (container.parent as View).id.let {
                    this.bottomToBottom = it
                    this.rightToRight = it
                    this.leftToLeft = it
                    this.topToTop = it
                }
            }
        }
        titleAndDescriptionLayout?.visibility = View.GONE
    }

    /**
     * Undoes `enterFragmentFullScreen`. Bottom is reset to -1, ConstraintLayout's unset value,
     * rather than a saved id, so the layout expects the header to have no bottom constraint
     * outside fullscreen.
     */
    override fun exitFragmentFullScreen() {
        super.exitFragmentFullScreen()
        this.recyclerView?.visibility = View.VISIBLE
        view?.setBackgroundResource(R.color.video_page_background_color)
        videoContainerHeader?.let { container ->
            (container.layoutParams as ConstraintLayout.LayoutParams).apply {
                this.bottomToBottom = -1
                this.rightToRight = rightToRightConstraintId
                this.leftToLeft = leftToLeftConstraintId
                this.topToTop = topToTopConstraintId
            }
        }
        articleFragmentHost?.updateToolbarStyle(ToolbarType.VIDEO_ARTICLE)
        titleAndDescriptionLayout?.visibility = View.VISIBLE
    }

    /**
     * Shared by the initial load and related-video clicks. Ad configuration is applied only when
     * FreeWheel is enabled, while the eStat listener is always updated. `prepare` runs only when
     * the brand id maps to a Brightcove brand and the video has an external id; otherwise the
     * player is not re-prepared.
     */
    private fun setupVideoPlayer(context: Context, video: Video) {
        videoPlayer?.let { videoPlayer ->
            if (libsProvider.isFreeWheelEnabled) {
                VideoHelper.updateVideoPlayerAdConfig(videoPlayer, video, DeviceIdHelper.getAdvertisingIdIfNoLimitedAdTracking())
            }
            VideoHelper.updateVodPlayerEstatListener(
                videoPlayer,
                video,
                context,
                context.resources.getString(R.string.estat_level1),
                context.resources.getString(R.string.estat_serial),
                context.getString(R.string.estat_net_measurement)
            )
            val brightCoveBrand =
                VideoHelper.getBrightcoveBrandFromBrandId(video.brandId)
            val videoRefId = video.externalId
            if (brightCoveBrand != null && videoRefId != null) {
                videoPlayer.prepare(
                    context,
                    this,
                    videoRefId,
                    StreamType.VOD,
                    brightCoveBrand.clientId,
                    brightCoveBrand.livePlayerPolicyKey,
                    brightCoveBrand.vodPlayerPolicyKey,
                    libsProvider.isFreeWheelEnabled,
                    VideoHelper.getBrightcoveAnalyticsPrefix(context),
                    configProvider.getVideoVodAdConfBundle(context)
                )
            }
        }
    }

    /**
     * True only when a context and a player exist and the player is not already playing.
     */
    private fun shouldAutoPlayVideo(): Boolean {
        context?.let {
            videoPlayer?.run {
                return !isPlaying
            }
        }
        return false
    }

    /**
     * Fills the block under the player only when configuration places video information there, and
     * makes it visible only in that case. Text sizes use the same base-dimension-times-zoom rule
     * as `onZoomButtonClick`.
     */
    private fun setupVideoInformationIfNeeded(context: Context, video: Video) {
        if (configProvider.isVideoInformationBelowPlayer(context)) {
            titleAndDescriptionLayout?.let { textlayout ->
                (textlayout.findViewById<View>(R.id.title) as TextView).let { title ->
                    title.text = video.title
                    title.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.resources.getDimension(R.dimen.article_video_title_text_size)
                                * getCurrentZoomRatio(context)
                    )
                }
                (textlayout.findViewById<View>(R.id.description) as TextView).let { description ->
                    description.text = video.description
                    description.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.resources.getDimension(R.dimen.article_video_description_text_size)
                                * getCurrentZoomRatio(context)
                    )
                }
                // The clock icon and the date text share one colour. The date text is built from
                // the publish and edit timestamps using two format resources.
                textlayout.findViewById<View>(R.id.includableDateElement).let { dateElement ->
                    (dateElement.findViewById<View>(R.id.clock) as ImageView).setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.video_description_date_description_color
                        ),
                        PorterDuff.Mode.SRC_IN
                    )
                    (dateElement.findViewById<View>(R.id.textView) as TextView).let { dateTextView ->
                        dateTextView.text = DateHelper.getFormattedArticleDate(
                            context,
                            Date(video.dateInMs),
                            Date(video.editDateInMs),
                            R.string.article_date,
                            R.string.article_edit_date
                        )
                        dateTextView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.video_description_date_description_color
                            )
                        )
                        dateTextView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            context.resources.getDimension(R.dimen.article_video_description_text_size)
                                    * getCurrentZoomRatio(context)
                        )
                    }
                }
                textlayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Switches playback to the clicked video at full volume, unlike the muted autoplay. The
     * `video` field is not changed, so sharing and later data updates still use the first-loaded
     * video.
     */
    override fun onRelatedVideoClicked(relatedVideo: Video) {
        val context = context ?: return
        videoPlayer?.stop()
        setupVideoPlayer(context, relatedVideo)
        setupVideoInformationIfNeeded(context, relatedVideo)
        videoPlayer?.setVolume(1f)
        videoPlayer?.play(true)
    }

    /**
     * Zero elevation keeps the action bar flat on this screen.
     */
    override fun getElevation(): Float {
        return 0f
    }
    /**
     * Initialized with the instance, so it already exists when `onCreateView` registers it despite
     * being declared lower down. Only the fullscreen on/off callbacks act, keeping the fragment
     * layout in step with the player's fullscreen state.
     */
    private val videoPlayerListener = object :
        VideoPlayerListener {
        override fun onVideoRetrieved(durationMs: Int) {}
        override fun onVideoPlayerPositionChanged(position: Int) {}
        override fun onVideoPlayerPrepared() {}
        override fun onVideoPlayerMediaStarted(streamType: StreamType, videoId: String) {}
        override fun onVideoPlayerMediaPause() {}
        override fun onVideoPlayerMediaStopRequest() {}
        override fun onVideoPlayerAdStarted(streamType: StreamType?, videoId: String?) {}
        override fun onVideoPlayerAdClicked(uriStr: String?) {}
        override fun onVideoPlayerAdCompleted() {}
        override fun onVideoPlayerAdError() {}
        override fun onVideoAdPaused() {}
        override fun onVideoPlayerAdSkipped() {}
        override fun onVideoPlayerDestroyed() {}
        override fun onVideoPlayerContentCompleted() {}
        override fun onVideoPlayerError() {}
        override fun onVideoAdPlayerStoppedAfterError() {}
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
        override fun onPlayButtonClick() {

        }

        override fun onPauseButtonClick() {

        }

        override fun onVideoFullScreenOn() {
            enterFragmentFullScreen()
        }

        override fun onVideoFullScreenOff() {
            exitFragmentFullScreen()
        }

        override fun onPlayPauseButtonClick() {

        }

        override fun onFullscreenButtonClick() {

        }

        override fun onMuteButtonClick() {

        }
    }

    /**
     * These views are assigned in `onCreateView` and read by the data, zoom and fullscreen paths.
     */
    private var videoContainerHeader: AspectRatioRelativeLayout? = null
    private var titleAndDescriptionLayout: View? = null
    private var recyclerView: RecyclerView? = null


    companion object {

        /**
         * Builds the argument bundle read in `onCreateView`. `category_id` is stored only when
         * non-null, so `newInstance(42)` yields a bundle containing only `video_id` 42.
         */
        fun newInstance(
            videoId: Long,
            categoryId: Long? = null
        ): VideoArticleFragment {
            val fragment = VideoArticleFragment()
            val args = Bundle()
            args.putLong("video_id", videoId)
            categoryId?.let {
                args.putLong("category_id", it)
            }
            fragment.arguments = args
            return fragment
        }
    }


}

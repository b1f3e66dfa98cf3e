/*
 * Shows a detailed article whose header is a video player. A RecyclerView lists the article items,
 * while a title header and a video container sit over its top and are moved by hand as the list
 * scrolls. updateUiFromData builds the adapter and fills the header, then pads the first row after
 * the next layout so the content starts below the overlay. Once the summed scroll passes
 * headerHeight while the video plays or a play is requested, the container shrinks to half width,
 * and it grows back when scrolled back up. The player's full-screen callbacks rebuild the
 * constraints, and configuration changes that arrive in full screen are replayed on exit.
 */
package com.jalmelia.libs.appy.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsArticleDetailedImageActivity
import com.jalmelia.libs.appy.activity.common.AbsArticleSlideShowActivity
import com.jalmelia.libs.appy.activity.common.AbsVideoPlayerActivity
import com.jalmelia.libs.appy.activity.common.ArticleToolbarListener
import com.jalmelia.libs.appy.analytics.TagHelper
import com.jalmelia.libs.appy.analytics.adjust.AdjustVideoEventsListener
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper
import com.jalmelia.libs.appy.analytics.firebase.FirebaseEventVideoListener
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.article.ArticleDataLoader
import com.jalmelia.libs.appy.article.ArticleRecyclerItemFactory
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.fragment.host.ArticleFragmentHost
import com.jalmelia.libs.appy.helper.AnimationHelper
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.DeviceIdHelper
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.helper.ShareHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.helper.VideoHelper
import com.jalmelia.libs.appy.listener.OnBackPressedListener
import com.jalmelia.libs.appy.recycler.ArticleItemsFormatter
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.adapter.AbsArticleAdapter
import com.jalmelia.libs.appy.recycler.adapter.ArticleAdapter
import com.jalmelia.libs.appy.recycler.holder.ImageViewHolder
import com.jalmelia.libs.appy.recycler.holder.PollArticleViewHolder
import com.jalmelia.libs.appy.recycler.holder.VideoViewHolder
import com.jalmelia.libs.appy.view.AspectRatioRelativeLayout
import com.jalmelia.libs.appy.viewmodel.DetailedArticleViewModel
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.movy.NextVideoPlayer
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPlayerListener
import com.jalmelia.libs.wavy.controller.FullscreenCapableScreen

/**
 * The fragment is both the callback target and the coordinator: adapter, item factory, data
 * loader, back press and full-screen hosts all call back into it.
 */
class MediaArticleFragment : AbsResourceFragment<DetailedArticle>(), AbsArticleAdapter.ArticleAdapterHost,
    ActionBarElevationModifier, ArticleRecyclerItemFactory.MediaArticleHost,
    ArticleDataLoader.MediaVideoLoadingListener, OnBackPressedListener,
    ArticleToolbarListener, FullscreenCapableScreen {

    /**
     * Holds the latest configuration received while in full screen. exitFragmentFullScreen replays
     * it through view.post and then clears it, so only the last change is applied.
     */
    private var delayedConfigurationChange: Configuration? = null

    //Video player
    private var videoPlayer: NextVideoPlayer? = null
    /**
     * Container the player auto-fits into. Its ConstraintLayout params are rewritten by full
     * screen, minimize, maximize and the lateral margin updates.
     */
    private var videoContainerHeader: AspectRatioRelativeLayout? = null

    /**
     * Pixel height of the video area plus the title header, from getHeaderHeight. It is the scroll
     * threshold for minimizing, and plus 20dp it becomes the top padding of the first row.
     */
    private var headerHeight: Int = 0
    /**
     * Last value of computeVerticalScrollOffset; 0 means the list is at its top. maximize uses it
     * to put the container back where scrolling would have left it.
     */
    private var scrollOffset: Int = 0
    /**
     * Full container width, captured on the first minimize and reused by later ones; 0 means it
     * has not been captured yet.
     */
    private var initialVideoContainerWidth: Int = 0
    private var isMinimized: Boolean = false
    /**
     * Running sum of scroll dy, reset to 0 whenever the list returns to its top.
     */
    private var totalDy: Int = 0

    //Views
    private var recyclerView: RecyclerView? = null
    private var headerSectionText: TextView? = null
    private var headerTitleText: TextView? = null
    /**
     * Created only when a context exists in onCreateView; kept so onDestroyView can remove it from
     * the player.
     */
    private var adjustEventListener: AdjustVideoEventsListener? = null
    /**
     * Last article passed to updateUiFromData; share and header text read it and do nothing while
     * it is null.
     */
    private var article: DetailedArticle? = null
    private var titleHeaderContainer: View? = null
    /**
     * Set in onAttach only when the activity implements ArticleFragmentHost; while null, the
     * toolbar style calls are skipped.
     */
    private var articleFragmentHost: ArticleFragmentHost? = null

    override fun isScreenInFullScreen(): Boolean = isFragmentInFullScreen()

    /**
     * One loader per fragment; its async loads run in this fragment's lifecycleScope.
     */
    private val articleDataLoader = ArticleDataLoader()

    /**
     * Of all these callbacks only the two full-screen ones act: they turn the player's full-screen
     * toggle into the fragment layout switch.
     */
    private val videoPlayerListener = object : VideoPlayerListener {

        override fun onVideoPlayerMediaStopRequest() {}

        override fun onVideoPlayerDestroyed() {}

        override fun onVideoAdPaused() {
            //Nothing to do...
        }

        override fun onPlayPauseButtonClick() {
            //Nothing to do...
        }

        override fun onPauseButtonClick() {
            //Nothing to do...
        }

        override fun onPlayButtonClick() {
            //Nothing to do...
        }

        override fun onVideoFullScreenOn() {
            enterFragmentFullScreen()
        }

        override fun onVideoFullScreenOff() {
            exitFragmentFullScreen()
        }

        override fun onFullscreenButtonClick() {
            //Nothing to do...
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            //Nothing to do...
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            //Nothing to do...
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            //Nothing to do...
        }

        override fun onMuteButtonClick() {
            //Nothing to do...
        }

        override fun onVideoPlayerAdClicked(uriStr: String?) {
            //Nothing to do...
        }

        override fun onVideoPlayerAdCompleted() {
            //Nothing to do...
        }

        override fun onVideoPlayerAdError() {
            //Nothing to do...
        }

        override fun onVideoPlayerAdSkipped() {
            //Nothing to do...
        }

        override fun onVideoRetrieved(durationMs: Int) {
            //Nothing to do...
        }

        override fun onVideoPlayerAdStarted(streamType: StreamType?, videoId: String?) {
            //Nothing to do...
        }

        override fun onVideoPlayerError() {
            //Nothing to do...
        }

        override fun onVideoPlayerMediaStarted(streamType: StreamType, videoId: String) {
            //Nothing to do...
        }

        override fun onVideoPlayerMediaPause() {
            //Nothing to do...
        }

        override fun onVideoPlayerPrepared() {}

        override fun onVideoAdPlayerStoppedAfterError() {}

        override fun onVideoPlayerPositionChanged(position: Int) {}

        override fun onVideoPlayerContentCompleted() {}
    }

    /**
     * Finds the views and wires the player listeners; each listener added here that has a field is
     * removed again in onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_media_article, container, false)

        // onAttach runs before onCreateView, so a host that implements ArticleFragmentHost is
        // already known here.
        articleFragmentHost?.updateToolbarStyle(AppActionBarHelper.ToolbarType.MEDIA_ARTICLE)
        // Reports the article id from the arguments to the crash reporting provider; the value is
        // null when there are no arguments.
        AbsApplication.appInstance.crashlyticsProvider.updateArticlePageKeys(205, arguments?.getLong("article_id"))

        //Find views
        recyclerView = root.findViewById(R.id.recyclerView)
        // Vertical list; the header views are not items of it.
        recyclerView?.layoutManager = LinearLayoutManager(recyclerView?.context)

        videoPlayer = root.findViewById(R.id.videoPlayer)
        videoContainerHeader = root.findViewById(R.id.videoContainerHeader)
        headerSectionText = root.findViewById(R.id.sectionHeader)
        headerTitleText = root.findViewById(R.id.titleHeader)
        titleHeaderContainer = root.findViewById(R.id.titleHeaderContainer)

        // The player is wired only when both it and its container were found. The placeholder
        // drawable stays until preparePlayer loads the video's own image.
        videoPlayer?.let { player ->
            videoContainerHeader?.let {
                loadPreviewImage(R.drawable.placeholder_logo_dark)
                player.addVideoPlayerListener(videoPlayerListener)
                player.addVideoAudioSyncListener(VideoHelper.getVideoAudioSyncListener())
                player.autoFitParent(it)
            }

            // Without a context no event listener is created, and onDestroyView then has nothing
            // of it to remove.
            context?.let {
                adjustEventListener = AdjustVideoEventsListener(it)
                player.addVideoPlayerListener(adjustEventListener!!)
            }

            AbsApplication.appInstance.crashlyticsProvider.registerToVideoPlayer(player)

            FirebaseEventVideoListener.registerToVideoPlayer(player)
        }
        // Needs recyclerView assigned above, since the scroll listener is attached to it.
        setUpScrollAnimation()

        return root
    }

    /**
     * Removes the two listeners, destroys the player and nulls the field so later scroll, back and
     * prepare calls skip it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        videoPlayer?.let {
            adjustEventListener?.let(it::removeVideoPlayerListener)
            it.removeVideoPlayerListener(videoPlayerListener)
            it.destroy()
            videoPlayer = null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ArticleFragmentHost) articleFragmentHost = context
    }

    override fun onDetach() {
        super.onDetach()
        if (articleFragmentHost != null) articleFragmentHost = null
    }

    /**
     * Outside full screen, margins and header height are recomputed at once; in full screen the
     * configuration is stored and replayed on exit. The aspect ratio step below runs in both
     * cases.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!isFragmentInFullScreen) {
            context?.let {
                updateLateralMargins(it)
                headerHeight = getHeaderHeight(it)
                if (!isMinimized) {
                    // The first-row padding is only reset while not minimized. Example:
                    // headerHeight 600 and a density of 2 give 600 + 40 = 640 px of top padding.
                    val extraTopPadding = headerHeight + DimensionHelper.getPixelFromDp(recyclerView!!.context, 20f)
                    updateRecyclerFirstItemPadding(extraTopPadding)
                }
            }
        } else {
            delayedConfigurationChange = newConfig
        }
        context?.let {
            val ratio = DimensionHelper.getScreenRatio(it)
            val isLandscape = ScreenTypeHelper.isLandscape(it)
            videoContainerHeader?.apply {
                if (isLandscape) {
                    // In landscape the dominant measure switches to 1 only when the screen ratio
                    // exceeds the container's aspectRatio; otherwise it is left as it was.
                    // Portrait always sets 0.
                    if (ratio > aspectRatio) {
                        setDominantMeasure(1)
                    }
                } else {
                    setDominantMeasure(0)
                }
            }
        }
    }

    override fun getResourceViewModelImpl(): DetailedArticleViewModel {
        // The ViewModel is scoped to this fragment, not to its activity.
        return ViewModelProviders.of(this).get(DetailedArticleViewModel::class.java)
    }

    override fun getElevation(): Float = 0F

    /**
     * Consumes back only when a player exists and the fragment is in full screen, asking the
     * player to leave full screen; otherwise returns false so the host handles it.
     */
    override fun onBackPressed(): Boolean {
        videoPlayer?.let {
            if (isFragmentInFullScreen) {
                videoPlayer!!.exitFullScreen()
                return true
            }
        }
        return false
    }

    /**
     * Each delivery builds a fresh adapter. The factory gets this fragment as MediaArticleHost, so
     * item events such as video or poll binding come back to the overrides below.
     */
    override fun updateUiFromData(data: DetailedArticle) {
        super.updateUiFromData(data)
        article = data
        context?.apply {
            recyclerView?.let {
                val articleAdapter = ArticleAdapter(this, this@MediaArticleFragment)
                articleAdapter.detailedArticle = data
                articleAdapter.articleRecyclerItems = (
                    ArticleRecyclerItemFactory.createItemsForArticle(
                        this,
                        data,
                        true,
                        this@MediaArticleFragment,
                        configProvider.isArticleSectionEnabled(this),
                        AbsApplication.appInstance.libsProvider.isMelsadexEnabled
                    )
                )
                // The recommendations provider returns the adapter that is installed, so
                // recyclerView.adapter may differ from articleAdapter.
                it.adapter = AbsApplication.appInstance.outbrainProvider
                    .setupRecommendationsInjectionIfAny(it, 20, data.longUrl, articleAdapter)

                updateTitleAndSectionHeader()
                // The first row's holder only exists after a layout pass, so the padding waits for
                // the next layout change.
                updateHeaderHeightOnNextRecyclerLayoutChange()

                TagHelper.tagArticleFragment(this, data)
            }
        }
    }

    //region ArticleAdapter.ArticleAdapterHost methods implementation
    override fun onShareButtonClick() {
        // Does nothing until both a context and an article are present.
        context?.let { ctx ->
            article?.let {
                val chooserTitle = ctx.getString(R.string.share_article_title)
                val subject = ctx.getString(R.string.share_article_subject, ctx.getString(R.string.app_name))
                val shareMessage =
                    ctx.getString(R.string.share_article_message, it.title, ctx.getString(R.string.app_name), it.longUrl)
                ShareHelper.startShareTextIntentChooser(ctx, chooserTitle, subject, shareMessage)
            }
        }
    }

    override fun onEmbedButtonClicked(urlToOpen: String) {
        context?.let {
            UrlHelper.openUrlInCustomTabs(it, urlToOpen)
        }
    }

    /**
     * Zoom changes text size and so the header's height: the header is restyled, its height is
     * recomputed on the next layout, and notifyDataSetChanged rebinds the rows and triggers that
     * layout.
     */
    override fun onZoomButtonClick() {
        updateTitleAndSectionHeader()
        updateHeaderHeightOnNextRecyclerLayoutChange()
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Returns 0 when not attached to an activity. Otherwise it gives the display width in pixels
     * for the current orientation.
     */
    private fun getScreenWidth(): Int {
        var width = 0
        activity?.let {
            val metrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metrics)
            width = metrics.widthPixels
        }
        return width
    }

    /**
     * Pins the container to all four sides of its parent, hides the list and title header, paints
     * the root black and brings the container to the front so it draws over everything.
     */
    override fun enterFragmentFullScreen() {
        super.enterFragmentFullScreen()
        articleFragmentHost?.updateToolbarStyle(AppActionBarHelper.ToolbarType.FULLSCREEN)
        videoContainerHeader?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                val parent = it.parent as View
                val idParent = parent.id
                topToTop = idParent
                bottomToBottom = idParent
                rightToRight = idParent
                leftToLeft = idParent
                // Side margins are zeroed only when a left margin is set; the right margin follows
                // it.
                if (leftMargin > 0) {
                    leftMargin = 0
                    rightMargin = 0
                }
            }
            recyclerView?.visibility = View.GONE
            hideTitleHeader()
            view?.setBackgroundResource(android.R.color.black)
            it.bringToFront()
        }
    }

    /**
     * The delayed configuration is posted so it runs after this method has restored the normal
     * layout, and it is cleared only once applied.
     */
    override fun exitFragmentFullScreen() {
        super.exitFragmentFullScreen()
        delayedConfigurationChange?.let {
            view?.post {
                onConfigurationChanged(it)
                delayedConfigurationChange = null
            }
        }
        articleFragmentHost?.updateToolbarStyle(AppActionBarHelper.ToolbarType.MEDIA_ARTICLE)
        videoContainerHeader?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                // Drops the full-parent constraints and re-anchors the top below the title header;
                // leftToLeft stays pointing at the parent.
                bottomToBottom = ConstraintSet.UNSET
                rightToRight = ConstraintSet.UNSET
                topToTop = ConstraintSet.UNSET
                titleHeaderContainer?.let {
                    topToBottom = titleHeaderContainer!!.id
                }
            }
            // Restores the lateral margins that full screen zeroed.
            context?.let { context -> updateLateralMargins(context) }
            recyclerView?.visibility = View.VISIBLE
            // Also brings the title header in front of the container again.
            showTitleHeader()
            view?.setBackgroundResource(android.R.color.white)
        }
    }
    //endregion

    //region MediaArticleHost methods
    override fun onVideoLoaded(video: Video?) {
        // Both video load results go the same way: preview image first, then player preparation.
        preparePlayer(video)
    }

    override fun onMainVideoWithPayloadLoaded(video: Video?) {
        preparePlayer(video)
    }

    override fun onRelatedVideoClicked(relatedVideo: Video) {
    }

    /**
     * The main video is loaded in lifecycleScope with this fragment as the listener for its
     * result.
     */
    override fun onMainVideoLoadingRequested(videoId: Long) {
        articleDataLoader.loadVideoForMediaArticleAsync(this.lifecycleScope, this, videoId)
    }

    override fun onSlideshowImageClick(slideshow: Slideshow, imagePosition: Int) {
        activity?.let {
            AbsArticleSlideShowActivity.start(activity!!, Item.NonJsonItemFactory.createItemFromSlideshow(slideshow))
        }
    }

    override fun onImageClick(articleId: Long) {
        // Without a context no image activity is started.
        val ctx = context ?: return
        AbsArticleDetailedImageActivity.start(ctx, articleId)
    }

    override fun onArticleVideoItemClick(video: Video) {
        if (activity != null) {
            // If no brand matches the video's brandId, nothing starts and nothing is logged; the
            // error log is only for a missing activity.
            val brand = VideoHelper.getBrightcoveBrandFromBrandId(video.brandId)
            brand?.let { it ->
                AbsVideoPlayerActivity.start(activity!!, video, it)
            }
        } else {
            Log.e(logTag(), "Failed to start video player activity !")
        }
    }

    override fun onLiveClick(brandName: String) {
        activity?.let {
            // An unknown brand name starts nothing.
            val brand = VideoHelper.getBrightcoveBrandFromBrandName(brandName)
            brand?.let { it ->
                AbsVideoPlayerActivity.start(activity!!, it)
            }
        }
    }

    override fun onImageDisplayed(context: Context, imageView: ImageView, imageUrl: String) {
        articleDataLoader.loadImage(imageView, imageUrl)
    }

    override fun onImageViewHolderDisplayed(imageViewHolder: ImageViewHolder, imageUrl: String) {
        articleDataLoader.loadImageIntoImageViewHolder(imageViewHolder, imageUrl)
    }

    override fun onVideoDisplayed(recyclerItem: ArticleRecyclerItem, context: Context, videoViewHolder: VideoViewHolder, videoId: Long) {
        articleDataLoader.loadVideoForRecyclerItemAsync(this.lifecycleScope, recyclerItem, videoViewHolder, videoId)
    }

    override fun onVideoDisplayed(context: Context, videoViewHolder: VideoViewHolder, video: Video) {
        articleDataLoader.updateLoadedVideo(videoViewHolder, video)
    }

    /**
     * The video is already in hand, so nothing is fetched. It binds the image, stores the video on
     * the item for later rebinds, shows the play button, makes the image clickable and hides the
     * spinner.
     */
    override fun onVideoWithPayloadDisplayed(
        context: Context,
        recyclerItem: ArticleRecyclerItem,
        videoViewHolder: VideoViewHolder,
        video: Video
    ) {
        val imageUrl = video.availableImageUrl
        imageUrl?.let {
            articleDataLoader.loadImage(videoViewHolder.imageView, it)
        }
        recyclerItem.data = video
        videoViewHolder.playBtn.visibility = View.VISIBLE
        videoViewHolder.imageView.isClickable = true
        videoViewHolder.progressBar.visibility = View.GONE
    }

    override fun onEmbeddedWebviewDisplayed(
        context: Context, containerView: ViewGroup, progressView: View, webviewContent: String,
        webViewListener: UrlHelper.WebViewListener?, forceReload: Boolean
    ) {
        articleDataLoader.loadEmbeddedWebView(context, containerView, progressView, webviewContent, webViewListener,
            forceReload)
    }

    override fun onPollDisplayed(context: Context, pollArticleViewHolder: PollArticleViewHolder, questionId: Long) {
        articleDataLoader.loadPollAnswersAsync(context, this.lifecycleScope, pollArticleViewHolder, questionId)
    }
    //endregion

    companion object {

        /**
         * The minimized width is the initial width divided by this, e.g. 1000 px gives 500 px.
         */
        private const val MINIMIZED_RATIO = 2f

        /**
         * Companion fields, so they are shared by every instance; while false, minimize and
         * maximize move and resize without fades.
         */
        private var animateMinimize = false
        private var animateMaximize = false

        /**
         * The id stored under "article_id" is read back in onCreateView for crash reporting.
         */
        fun newInstance(articleId: Long): MediaArticleFragment {
            return MediaArticleFragment().apply {
                val args = Bundle()
                args.putLong("article_id", articleId)
                arguments = args
            }
        }
    }

    /**
     * A null video or a missing context does nothing. Otherwise the preview image is replaced by
     * the video's image when it has one, and the player is prepared.
     */
    private fun preparePlayer(video: Video?) {
        context?.let {
            if (video != null) {
                video.availableImageUrl?.let {
                    loadPreviewImage(it)
                }
                setupVideoPlayer(it, video)
            }
        }
    }

    /**
     * The dark placeholder logo is passed as the fallback image for the URL load.
     */
    private fun loadPreviewImage(url: String?) {
        context?.let { ctx ->
            url?.let { videoPlayer?.loadPreviewImageUrl(ctx, url, R.drawable.placeholder_logo_dark) }
        }
    }

    private fun loadPreviewImage(@DrawableRes imageSrc: Int) {
        videoPlayer?.loadPreviewImageUrl(imageSrc)
    }


    /**
     * The section is shown only when enabled in config and non-null; nothing here hides it again.
     * Both texts take the current zoom ratio, and a null title keeps the previous text.
     */
    private fun updateTitleAndSectionHeader() {
        context?.let { ctx ->
            if (headerSectionText != null && configProvider.isArticleSectionEnabled(ctx)) {
                val sectionHeader = article?.section
                sectionHeader?.let {
                    headerSectionText!!.text = it
                    ArticleItemsFormatter.applyStyleToSection(ctx, headerSectionText!!, PreferencesHelper.getCurrentZoomRatio(ctx))
                    headerSectionText!!.visibility = View.VISIBLE
                }
            }

            if (headerTitleText != null) {
                val titleHeader = article?.title
                titleHeader?.let {
                    headerTitleText!!.text = it
                    ArticleItemsFormatter.applyStyleToTitle(ctx, headerTitleText!!, PreferencesHelper.getCurrentZoomRatio(ctx))
                }
            }
        }
    }

    /**
     * The listener removes itself after the first call, so later layouts don't overwrite the
     * padding. It runs after layout, when the title header's measured height is known.
     */
    private fun updateHeaderHeightOnNextRecyclerLayoutChange() {
        recyclerView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                headerHeight = getHeaderHeight(v.context)
                updateRecyclerFirstItemPadding(
                    headerHeight + DimensionHelper.getPixelFromDp(recyclerView!!.context, 20f)
                ) //20dp extra offset below the header
                recyclerView!!.removeOnLayoutChangeListener(this)
            }
        })
    }

    /**
     * Pads only the holder at adapter position 0 and only while it is laid out; if that row is
     * scrolled off screen, nothing changes. The parameter shadows the field of the same name.
     */
    private fun updateRecyclerFirstItemPadding(headerHeight: Int) {
        recyclerView?.let {
            val adapter = recyclerView!!.adapter
            if (adapter != null && adapter.itemCount > 0) {
                val holder = recyclerView!!.findViewHolderForAdapterPosition(0)
                if (holder != null) {
                    holder.itemView.setPadding(
                        holder.itemView.paddingLeft, headerHeight, holder.itemView.paddingRight,
                        holder.itemView.paddingBottom
                    )
                }
            }
        }
    }

    /**
     * The width minus two lateral margins, divided by the video ratio and truncated, plus the
     * title header's measured height. Example: 1080 px width with 16 px margins gives 1048; at a
     * ratio of 1.778 that is 589, and a 120 px title makes 709.
     */
    private fun getHeaderHeight(context: Context): Int {
        var headerHeight = ((getScreenWidth() - DimensionHelper
            .getDimensionPixelSize(context, R.dimen.article_pages_lateral_margin) * 2) /
                configProvider.getVideoRatio(context)).toInt()
        if (titleHeaderContainer != null) {
            headerHeight += titleHeaderContainer!!.measuredHeight
        }
        return headerHeight
    }

    /**
     * The header views are not list items, so each scroll event shifts them by hand. This keeps
     * them in step with the content until the threshold decides between minimizing and scrolling
     * the video away.
     */
    private fun setUpScrollAnimation() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var dyAdjusted = dy
                totalDy += dy
                scrollOffset = recyclerView.computeVerticalScrollOffset()

                if (videoPlayer != null) {
                    // The player's fullscreen button is enabled only while the list is at its very
                    // top.
                    videoPlayer!!.enableFullscreenButton(scrollOffset == 0)
                }

                // Back at the top with some scroll recorded, the positions are reset to undo any
                // drift: title at 0, video just under it unless minimized. dyAdjusted becomes 0 so
                // this event moves nothing more.
                if (scrollOffset == 0 && totalDy != 0) {
                    totalDy = 0
                    dyAdjusted = 0

                    if (titleHeaderContainer != null && videoContainerHeader != null) {
                        titleHeaderContainer!!.y = 0f
                        if (!isMinimized) {
                            videoContainerHeader!!.y = titleHeaderContainer!!.height.toFloat()
                        }
                    }
                }

                // The title header always follows the scroll; the video container depends on the
                // threshold.
                forwardScrollToView(titleHeaderContainer, dyAdjusted)
                // Example: headerHeight 700 and playing; once totalDy reaches 750 the player
                // minimizes, and when scrolled back to 700 or less it maximizes. Beyond the
                // threshold a minimized container is left where it is.
                if (totalDy <= headerHeight) {
                    if (isMinimized) {
                        maximize()
                    } else {
                        forwardScrollToView(videoContainerHeader, dyAdjusted)
                    }
                } else if (!isMinimized) {
                    // A video that is neither playing nor requested just scrolls away with the
                    // content instead of minimizing.
                    if (isPlaying() || isPlayRequested()) {
                        minimize()
                    } else {
                        forwardScrollToView(videoContainerHeader, dyAdjusted)
                    }
                }
            }
        })
    }

    /**
     * Needs both the container and the player. The flag is set first so the scroll logic stops
     * moving the container, which is then pinned at the minimized top margin and shrunk.
     */
    private fun minimize() {
        if (videoContainerHeader == null || videoPlayer == null) return
        isMinimized = true
        FirebaseAnalyticsHelper.logEvent("minimize", null)
        if (animateMinimize) {
            AnimationHelper.fadeOut(videoContainerHeader!!, null)
        }
        videoContainerHeader!!.y =
            videoContainerHeader!!.resources.getDimensionPixelSize(R.dimen.article_video_minimized_top_margin).toFloat()
        videoPlayer!!.minimize()
        downSizePlayer()
        if (animateMinimize) {
            AnimationHelper.fadeIn(videoContainerHeader!!, null)
        }
    }

    /**
     * Places the container where the scroll would have put it: with offset 300 and a 120 px title,
     * y = -300 + 120 = -180.
     */
    private fun maximize() {
        if (videoContainerHeader == null || videoPlayer == null) return
        isMinimized = false
        if (animateMaximize) {
            AnimationHelper.fadeOut(videoContainerHeader!!, null)
        }
        videoContainerHeader!!.y = (-scrollOffset + (titleHeaderContainer?.measuredHeight ?: 0)).toFloat()
        videoPlayer!!.maximize()
        upSizePlayer()
        if (animateMaximize) {
            AnimationHelper.fadeIn(videoContainerHeader!!, null)
        }
    }

    /**
     * False when there is no player.
     */
    private fun isPlaying(): Boolean {
        return videoPlayer?.isPlaying ?: false
    }

    private fun isPlayRequested(): Boolean {
        return videoPlayer?.isPlayRequested ?: false
    }

    /**
     * Moves against the scroll: a dy of 30 lowers y by 30 so the view rises with the content.
     */
    private fun forwardScrollToView(view: View?, dy: Int) {
        if (view != null) {
            view.y = view.y - dy
        }
    }

    /**
     * The width is captured only once, so a 1048 px container becomes 524 px. requestLayout makes
     * the new params take effect.
     */
    private fun downSizePlayer() {
        if (videoContainerHeader == null) return
        if (initialVideoContainerWidth == 0) {
            initialVideoContainerWidth = videoContainerHeader!!.measuredWidth
        }
        val params = videoContainerHeader!!.layoutParams as ConstraintLayout.LayoutParams
        params.width = (initialVideoContainerWidth / MINIMIZED_RATIO).toInt()
        context?.let {
            params.leftMargin = it.resources.getDimensionPixelSize(R.dimen.article_video_minimized_left_margin)
        }
        videoContainerHeader!!.requestLayout()
    }

    /**
     * Reverses downSizePlayer: full width with the lateral margins; the top and bottom margins are
     * set to 0.
     */
    private fun upSizePlayer() {
        if (videoContainerHeader == null) return
        val params = videoContainerHeader!!.layoutParams as ConstraintLayout.LayoutParams
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        context?.let {
            val lateralMargin = DimensionHelper.getDimensionPixelSize(it, R.dimen.article_pages_lateral_margin)
            params.setMargins(lateralMargin, 0, lateralMargin, 0)
        }
        videoContainerHeader!!.requestLayout()
    }

    private fun showTitleHeader() {
        if (titleHeaderContainer != null) {
            titleHeaderContainer!!.visibility = View.VISIBLE
            titleHeaderContainer!!.bringToFront()
        }
    }

    private fun hideTitleHeader() {
        if (titleHeaderContainer != null) {
            titleHeaderContainer!!.visibility = View.GONE
        }
    }

    /**
     * The same lateral dimension drives the container margins, the list's side padding (its top
     * and bottom padding become 0) and the title header's side padding. The container and list are
     * updated only when both exist.
     */
    private fun updateLateralMargins(context: Context) {
        if (videoContainerHeader != null && recyclerView != null) {
            (videoContainerHeader!!.layoutParams as ConstraintLayout.LayoutParams).apply {
                leftMargin = DimensionHelper.getDimensionPixelSize(context, R.dimen.article_pages_lateral_margin)
                rightMargin = DimensionHelper.getDimensionPixelSize(context, R.dimen.article_pages_lateral_margin)
            }

            val margin = DimensionHelper.getDimensionPixelSize(context, R.dimen.article_pages_lateral_margin)
            recyclerView!!.setPadding(margin, 0, margin, 0)
        }

        if (titleHeaderContainer != null) {
            val headerMargin = DimensionHelper
                .getDimensionPixelSize(titleHeaderContainer!!.context, R.dimen.article_pages_lateral_margin)
            titleHeaderContainer!!.setPadding(
                headerMargin, titleHeaderContainer!!.paddingTop, headerMargin,
                titleHeaderContainer!!.paddingBottom
            )
        }
    }

    /**
     * Ad config is applied only when the ad flag is on. The measurement listener gets three string
     * resources. prepare runs only when both a brand and an externalId exist; otherwise the player
     * keeps showing the preview image.
     */
    private fun setupVideoPlayer(context: Context, video: Video) {
        videoPlayer?.let { player ->

            if (AbsApplication.appInstance.libsProvider.isFreeWheelEnabled) {
                VideoHelper.updateVideoPlayerAdConfig(
                    player, video, DeviceIdHelper.getAdvertisingIdIfNoLimitedAdTracking()
                )
            }

            val level1 = context.resources.getString(R.string.estat_level1)
            val serial = context.resources.getString(R.string.estat_serial)
            val site = context.getString(R.string.estat_net_measurement)
            VideoHelper.updateVodPlayerEstatListener(player, video, context, level1, serial, site)

            val brand = VideoHelper.getBrightcoveBrandFromBrandId(video.brandId)
            val videoId = video.externalId
            if (brand != null && videoId != null) {
                // Always a VOD stream, yet both the live and VOD policy keys of the brand are
                // passed on.
                player.prepare(
                    context,
                    this,
                    videoId,
                    StreamType.VOD,
                    brand.clientId,
                    brand.livePlayerPolicyKey,
                    brand.vodPlayerPolicyKey,
                    AbsApplication.appInstance.libsProvider.isFreeWheelEnabled,
                    VideoHelper.getBrightcoveAnalyticsPrefix(context), configProvider.getVideoVodAdConfBundle(context)
                )
            }
        }
    }
}

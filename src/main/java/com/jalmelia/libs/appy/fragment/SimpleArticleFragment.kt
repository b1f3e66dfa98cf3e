/*
 * Shows one detailed article as a recycler list and reacts to the adapter's callbacks as its host.
 * getResourceViewModelImpl supplies a fragment-scoped DetailedArticleViewModel, and
 * updateUiFromData takes each DetailedArticle it is given, keeps it and rebuilds the
 * ArticleAdapter items through ArticleRecyclerItemFactory. List setup, refresh and layout come
 * from the AdapterListFragment defaults, reached through qualified super calls. Display callbacks
 * pass video, image, webview and poll loading to one shared ArticleDataLoader, while click
 * callbacks start activities, share intents or custom tabs. An attached activity that implements
 * ArticleFragmentHost gets toolbar style updates when the view is created and when the
 * configuration changes.
 */
package com.jalmelia.libs.appy.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsArticleDetailedImageActivity
import com.jalmelia.libs.appy.activity.common.AbsArticleSlideShowActivity
import com.jalmelia.libs.appy.activity.common.AbsVideoPlayerActivity
import com.jalmelia.libs.appy.activity.common.ArticleToolbarListener
import com.jalmelia.libs.appy.analytics.TagHelper
import com.jalmelia.libs.appy.article.ArticleDataLoader
import com.jalmelia.libs.appy.article.ArticleRecyclerItemFactory
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.fragment.base.AdapterListFragment
import com.jalmelia.libs.appy.fragment.host.ArticleFragmentHost
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.helper.ShareHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.helper.VideoHelper
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.adapter.AbsArticleAdapter
import com.jalmelia.libs.appy.recycler.adapter.ArticleAdapter
import com.jalmelia.libs.appy.recycler.holder.ImageViewHolder
import com.jalmelia.libs.appy.recycler.holder.PollArticleViewHolder
import com.jalmelia.libs.appy.recycler.holder.VideoViewHolder
import com.jalmelia.libs.appy.viewmodel.DetailedArticleViewModel
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.itineris.model.video.BrightcoveBrand
import com.jalmelia.libs.itineris.model.video.Video

/**
 * This simple fragment is a simple single article fragment.
 * This class is also responsible for managing article fragment actionbar styles.
 */
class SimpleArticleFragment : AbsResourceFragment<DetailedArticle>(), AbsArticleAdapter.ArticleAdapterHost,
    ActionBarElevationModifier, ArticleToolbarListener, AdapterListFragment {

    companion object {
        /**
         * Static instance constructor
         *
         * @param itemId
         * Article Id
         */
        fun newInstance(itemId: Long): SimpleArticleFragment {
            // The id goes into the arguments bundle under "article_id", the same key onCreateView
            // reads back for the crash report keys. Arguments survive fragment recreation, unlike
            // constructor parameters.
            val fragment = SimpleArticleFragment()

            val arguments = Bundle()
            arguments.putLong("article_id", itemId)
            fragment.arguments = arguments
            return fragment
        }
    }

    /* **********************************************************************************************
     * Members
     * ********************************************************************************************* */

    @SuppressLint("StaticFieldLeak")
    private val articleDataLoader = ArticleDataLoader()

    /**
     * Null until the first updateUiFromData call, and onShareButtonClick does nothing while it is
     * null.
     */
    private var article: DetailedArticle? = null

    /**
     * Set only when the attached context implements ArticleFragmentHost and cleared in onDetach.
     * Toolbar updates go through a safe call, so they are skipped while it is null.
     */
    private var articleFragmentHost: ArticleFragmentHost? = null
    
    // #AdapterListFragment fields
    override lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * These lateinit members are required by AdapterListFragment. updateUiFromData and
     * onZoomButtonClick read recyclerView without a guard, so reading it before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var recyclerViewContainer: View
    override lateinit var recyclerView: RecyclerView
    override lateinit var inflater: LayoutInflater


    /* **********************************************************************************************
     * Overrides
     * ********************************************************************************************* */

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Make sure the toolbar is set accordingly
        updateToolbarStyle()

        // Update crashlytics article key
        crashlyticsProvider.updateArticlePageKeys(200, arguments?.getLong("article_id"))

        // Let the list fragment create the view
        return super<AdapterListFragment>.onCreateView(layoutInflater, container, savedInstanceState)
    }

    /**
     * The host must be captured here, before onCreateView, because updateToolbarStyle runs during
     * view creation and needs it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ArticleFragmentHost)
            articleFragmentHost = context
    }

    /**
     * Dropping the reference keeps the fragment from holding the activity after it is detached.
     */
    override fun onDetach() {
        super.onDetach()
        if (articleFragmentHost != null)
            articleFragmentHost = null
    }

    /**
     * Both supertypes declare onConfigurationChanged, and the AdapterListFragment variant takes no
     * argument. The list is adjusted first, then the resource base runs, and the toolbar is
     * re-chosen last because the tablet-landscape check depends on the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Let the list fragment handle the configuration change
        super<AdapterListFragment>.onConfigurationChanged()
        // The qualified call reaches AbsResourceFragment's version with the new configuration.
        super<AbsResourceFragment>.onConfigurationChanged(newConfig)

        // Make sure the toolbar is set accordingly
        updateToolbarStyle()
    }

    /**
     * context!! throws if the fragment is not attached. The adapter receives this fragment as its
     * ArticleAdapterHost, which routes all the click and display callbacks below back here.
     */
    override fun createAdapterImpl(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return ArticleAdapter(context!!, this)
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance is
     * returned across configuration changes.
     */
    override fun getResourceViewModelImpl(): DetailedArticleViewModel {
        return ViewModelProviders.of(this).get(DetailedArticleViewModel::class.java)
    }

    /**
     * The article is stored even when the fragment has no context, but the adapter and analytics
     * update only while attached.
     */
    override fun updateUiFromData(data: DetailedArticle) {
        // Make sure the super method is always called
        super.updateUiFromData(data)

        // Save the current article
        this.article = data

        // Manage content if we have a context only
        if (context != null) {
            // The cast relies on the adapter being the ArticleAdapter built by createAdapterImpl.
            val adapter = recyclerView.adapter as ArticleAdapter

            // Manage the recycler view adapter content & tags
            adapter.detailedArticle = data
            // The item list is rebuilt from the whole article on every update. The section and
            // Melsadex flags come from the config and libs providers for the current context.
            adapter.articleRecyclerItems = ArticleRecyclerItemFactory.createItemsForArticle(context!!, data, false, null, configProvider.isArticleSectionEnabled(context!!), libsProvider.isMelsadexEnabled)
            // The recycler gets whatever adapter the outbrain provider returns for this adapter,
            // with 20 and the article's long URL passed through.
            recyclerView.adapter = outbrainProvider.setupRecommendationsInjectionIfAny(recyclerView, 20, data.longUrl, adapter)
            TagHelper.tagArticleFragment(context!!, data)
        }
    }


    /* **********************************************************************************************
     * Fragment handling
     * ********************************************************************************************* */

    @SuppressLint("SourceLockedOrientationActivity")
    private fun updateToolbarStyle() {
        // Make sure the toolbar is set accordingly
        if (ScreenTypeHelper.isTabletLandscape(context!!))
            // A tablet in landscape gets TABLET_LANDSCAPE, and every other screen gets
            // SIMPLE_ARTICLE. context!! means this must only run while the fragment is attached,
            // as it does in onCreateView and onConfigurationChanged.
            articleFragmentHost?.updateToolbarStyle(AppActionBarHelper.ToolbarType.TABLET_LANDSCAPE)
        else
            articleFragmentHost?.updateToolbarStyle(AppActionBarHelper.ToolbarType.SIMPLE_ARTICLE)
    }

    /**
     * A zero elevation means no shadow under the action bar while this fragment is shown.
     */
    override fun getElevation(): Float =
        0f

    /* **********************************************************************************************
     * List parametrization
     * ********************************************************************************************* */

    override fun getRecyclerViewWidth(): Int? =
        super<AdapterListFragment>.getRecyclerViewWidth()
    /**
     * The pixel size is read from the article_pages_lateral_margin dimension resource for the
     * current context.
     */
    override fun getListLateralPadding(): Int =
        DimensionHelper.getDimensionPixelSize(context!!, R.dimen.article_pages_lateral_margin)

    override fun isSwipeToRefreshEnabled(): Boolean =
        super<AdapterListFragment>.isSwipeToRefreshEnabled()
    
    /**
     * This returns a color resource id, not a resolved color value.
     */
    override fun getListBackgroundColor(): Int =
        android.R.color.white

    /**
     * These members keep AdapterListFragment's default behaviour by forwarding to it through
     * qualified super calls.
     */
    override fun createLayoutManager() = super<AdapterListFragment>.createLayoutManager()

    override fun createItemDecoration(): RecyclerView.ItemDecoration? = 
        super<AdapterListFragment>.createItemDecoration()

    /**
     * The refresh indicator state is handled entirely by the AdapterListFragment default.
     */
    override fun setRefreshState(refreshing: Boolean) {
        super<AdapterListFragment>.setRefreshState(refreshing)
    }

    @CallSuper override fun onRefresh() {
        super<AdapterListFragment>.onRefresh()
    }

    @CallSuper override fun refreshRecycler() {
        super<AdapterListFragment>.refreshRecycler()
    }


    /* **********************************************************************************************
     * Article Callback handling
     * ********************************************************************************************* */

    override fun onZoomButtonClick() {
        // Every item is bound again so the views pick up the new zoom. Nothing happens if no
        // adapter is set.
        val adapter = recyclerView.adapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * Sharing happens only when both a context and a loaded article exist. The message combines
     * the article title, the app name and the article's long URL.
     */
    override fun onShareButtonClick() {
        if (context != null && article != null) {
            val subject = context!!.getString(R.string.share_article_title)
            val title = context!!.getString(R.string.share_article_subject, context!!.getString(R.string.app_name))
            val messageBody = context!!.getString(R.string.share_article_message, article!!.title, context!!.getString(R.string.app_name), article!!.longUrl)
            ShareHelper.startShareTextIntentChooser(context!!, subject, title, messageBody)
        }
    }

    override fun onEmbedButtonClicked(urlToOpen: String) {
        if(context != null) {
            UrlHelper.openUrlInCustomTabs(context!!, urlToOpen)
        }
    }

    /**
     * The slideshow is turned into an Item for the slideshow activity, which needs a non-null
     * activity to start.
     */
    override fun onSlideshowImageClick(slideshow: Slideshow, imagePosition: Int) {
        if (activity != null)
            AbsArticleSlideShowActivity.start(activity!!, Item.NonJsonItemFactory.createItemFromSlideshow(slideshow))
    }

    override fun onImageClick(articleId: Long) {
        if (context != null)
            AbsArticleDetailedImageActivity.start(context!!, articleId)
    }

    /**
     * With no activity only an error is logged. If no Brightcove brand matches the video's
     * brandId, nothing happens.
     */
    override fun onArticleVideoItemClick(video: Video) {
        if (activity == null) {
            Log.e(logTag(), "Failed to start video player activity !")
        } else {
            val brightcoveBrand: BrightcoveBrand? = VideoHelper.getBrightcoveBrandFromBrandId(video.brandId)
            if(brightcoveBrand != null) AbsVideoPlayerActivity.start(activity!!, video, brightcoveBrand)
        }
    }

    /**
     * If no brand matches the name, the click is silently ignored.
     */
    override fun onLiveClick(brandName: String) {
        if (activity != null) {
            val brightcoveBrand: BrightcoveBrand? = VideoHelper.getBrightcoveBrandFromBrandName(brandName)
            if(brightcoveBrand != null) AbsVideoPlayerActivity.start(activity!!, brightcoveBrand)
        }
    }

    /**
     * This callback does nothing in an article fragment.
     */
    override fun onRelatedVideoClicked(relatedVideo: Video) {
        // nothing to do on an article fragment !
    }

    /**
     * Loading runs in lifecycleScope, so it is cancelled when the fragment's lifecycle is
     * destroyed.
     */
    override fun onVideoDisplayed(recyclerItem: ArticleRecyclerItem, context: Context, videoViewHolder: VideoViewHolder, videoId: Long) {
        articleDataLoader.loadVideoForRecyclerItemAsync(lifecycleScope, recyclerItem, videoViewHolder, videoId)
    }

    /**
     * The video is already loaded, so the loader only refreshes the holder with it.
     */
    override fun onVideoDisplayed(context: Context, videoViewHolder: VideoViewHolder, video: Video) {
        articleDataLoader.updateLoadedVideo(videoViewHolder, video)
    }

    /**
     * The cover image loads only when the video has an available image URL.
     */
    override fun onVideoWithPayloadDisplayed(context: Context, recyclerItem: ArticleRecyclerItem, videoViewHolder: VideoViewHolder, video: Video) {
        video.availableImageUrl?.let {
            // TODO maybe use right size depending on videoViewHolder.imageView space
            articleDataLoader.loadImage(videoViewHolder.imageView, it)
        }
        // The video is stored on the item, then the holder switches from loading to playable: the
        // play button shows, the image becomes clickable and the progress bar is hidden.
        recyclerItem.data = video
        videoViewHolder.playBtn.visibility = View.VISIBLE
        videoViewHolder.imageView.isClickable = true
        videoViewHolder.progressBar.visibility = View.GONE
    }

    /**
     * Image loading is handed to the shared loader with the target view and URL.
     */
    override fun onImageDisplayed(context: Context, imageView: ImageView, imageUrl: String) {
        articleDataLoader.loadImage(imageView, imageUrl)
    }

    /**
     * The loader fills the whole image holder rather than just a single ImageView.
     */
    override fun onImageViewHolderDisplayed(imageViewHolder: ImageViewHolder, imageUrl: String) {
        articleDataLoader.loadImageIntoImageViewHolder(imageViewHolder, imageUrl)
    }

    override fun onEmbeddedWebviewDisplayed(
        context: Context, containerView: ViewGroup, progressView: View,
        webviewContent: String, webViewListener: UrlHelper.WebViewListener?, forceReload: Boolean
    ) {
        // All arguments, including forceReload and the optional listener, are passed to the loader
        // unchanged.
        articleDataLoader.loadEmbeddedWebView(context, containerView, progressView, webviewContent, webViewListener, forceReload)
    }

    /**
     * Poll answers load asynchronously in lifecycleScope, tied to this fragment's lifecycle.
     */
    override fun onPollDisplayed(context: Context, pollArticleViewHolder: PollArticleViewHolder, questionId: Long) {
        articleDataLoader.loadPollAnswersAsync(context, lifecycleScope, pollArticleViewHolder, questionId)
    }
}

/*
 * Wraps a list of article items and appends an optional block of recommendation items supplied by
 * a RecommendationsInjector. getItemCount is the article count plus the injector's count.
 * Positions at or past the article count are routed to the injector, and the rest go to the
 * abstract and open hooks that subclasses implement. View holders are created by view type instead
 * of position. Any type that ArticleRecyclerItem does not recognise as a page item type goes to
 * the injector whenever one is set. The window and recycle callbacks skip recommendation positions
 * entirely.
 */
package com.jalmelia.libs.appy.recycler.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.article.recommendations.RecommendationsInjector
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.holder.ImageViewHolder
import com.jalmelia.libs.appy.recycler.holder.PollArticleViewHolder
import com.jalmelia.libs.appy.recycler.holder.VideoViewHolder
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.video.Video

abstract class AbsArticleAdapter(internal val context: Context, internal val articleAdapterHost: ArticleAdapterHost) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Loggable {
    /**
     * A null list counts as zero article items, so every position then belongs to the injector if
     * one is set.
     */
    open var articleRecyclerItems: List<ArticleRecyclerItem>? = null
    /**
     * While this is null, no position or view type is treated as a recommendation, and the
     * recommendation count adds zero.
     */
    private var recommendationsInjector: RecommendationsInjector? = null

    /**
     * These are callbacks for displays and clicks that subclasses can hand off to the host, which
     * also supplies a lifecycle by extending LifecycleOwner.
     */
    interface ArticleAdapterHost : LifecycleOwner {
        fun onEmbeddedWebviewDisplayed(context: Context, containerView: ViewGroup, progressView: View, webviewContent: String, webViewListener: UrlHelper.WebViewListener?, forceReload: Boolean)
        fun onVideoDisplayed(context: Context, videoViewHolder: VideoViewHolder, video: Video)
        fun onVideoDisplayed(recyclerItem: ArticleRecyclerItem, context: Context, videoViewHolder: VideoViewHolder, videoId: Long)
        fun onVideoWithPayloadDisplayed(context: Context, recyclerItem: ArticleRecyclerItem, videoViewHolder: VideoViewHolder, video: Video)
        fun onArticleVideoItemClick(video: Video)
        fun onRelatedVideoClicked(relatedVideo: Video)
        fun onImageDisplayed(context: Context, imageView: ImageView, imageUrl: String)
        fun onImageViewHolderDisplayed(imageViewHolder: ImageViewHolder, imageUrl: String)
        fun onImageClick(articleId: Long)
        fun onEmbedButtonClicked(urlToOpen: String)
        fun onPollDisplayed(context: Context, pollArticleViewHolder: PollArticleViewHolder, questionId: Long)
        fun onLiveClick(brandName: String)
        fun onSlideshowImageClick(slideshow: Slideshow, imagePosition: Int)
        fun onShareButtonClick()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // For example, with 5 articles and an injector holding 3 items, positions 0–4 reach
        // onBindViewHolderImpl and positions 5–7 reach the injector along with the offset 5.
        if (isRecommendationPosition(position)) onBindRecommendationViewHolder(holder, position) else onBindViewHolderImpl(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // Payloads are dropped, so partial updates always cause a full rebind.
        onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Creation is decided by view type, so an article type that isAPageItemType rejects would
        // be sent to the injector whenever one is set.
        return if (isRecommendationViewType(viewType)) onCreateRecommendationViewHolder(parent, viewType) else onCreateViewHolderImpl(parent, viewType)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // A holder whose adapterPosition is -1 (no position) falls below the article count, so it
        // still reaches the subclass hook.
        if (!isRecommendationPosition(holder.adapterPosition)) onViewRecycledImpl(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (!isRecommendationPosition(holder.adapterPosition)) onViewAttachedToWindowImpl(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (!isRecommendationPosition(holder.adapterPosition)) onViewDetachedFromWindowImpl(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        // Returning false for a recommendation holder tells RecyclerView not to reuse a view it
        // could not recycle normally.
        return if (isRecommendationPosition(holder.adapterPosition)) false else super.onFailedToRecycleView(holder)
    }

    override fun getItemCount(): Int {
        return originalItemCount + recommendationItemCount
    }

    override fun getItemViewType(position: Int): Int {
        return if (isRecommendationPosition(position)) {
            assert(recommendationsInjector != null)
            // The article count is passed along so the injector can turn the adapter position into
            // its own index.
            recommendationsInjector!!.getItemViewType(position, originalItemCount)
        } else articleRecyclerItems?.get(position)?.type ?: 0
    }

    open fun onViewRecycledImpl(holder: RecyclerView.ViewHolder) {}
    open fun onViewAttachedToWindowImpl(holder: RecyclerView.ViewHolder) {}
    open fun onViewDetachedFromWindowImpl(holder: RecyclerView.ViewHolder) {}
    abstract fun onBindViewHolderImpl(viewHolder: RecyclerView.ViewHolder, position: Int)
    abstract fun onCreateViewHolderImpl(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    fun setRecommendationsInjector(recommendationsInjector: RecommendationsInjector?) {
        this.recommendationsInjector = recommendationsInjector
    }

    private fun isRecommendationPosition(position: Int): Boolean {
        // A position counts as a recommendation only when it is past the last article and an
        // injector is set.
        return position >= originalItemCount && recommendationsInjector != null
    }

    private fun isRecommendationViewType(viewType: Int): Boolean {
        // A view type counts as a recommendation only when it is not a page item type and an
        // injector is set.
        return !ArticleRecyclerItem.isAPageItemType(viewType) && recommendationsInjector != null
    }

    private fun onBindRecommendationViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (recommendationsInjector != null) recommendationsInjector!!.onBindViewHolder(holder, position, originalItemCount)
    }

    private fun onCreateRecommendationViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        assert(recommendationsInjector != null)
        return recommendationsInjector!!.onCreateViewHolder(parent, viewType)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so an item's id changes whenever items are inserted or
        // removed before it.
        return position.toLong()
    }

    private val originalItemCount: Int
        /**
         * Same null-as-zero rule as articleRecyclerItems.
         */
        private get() = if (articleRecyclerItems != null) articleRecyclerItems!!.size else 0
    private val recommendationItemCount: Int
        /**
         * Adds zero while no injector is set.
         */
        private get() = if (recommendationsInjector != null) recommendationsInjector!!.itemCount else 0
}

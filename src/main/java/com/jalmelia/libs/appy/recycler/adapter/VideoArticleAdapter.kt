/*
 * Turns a list of article items for a video page into three kinds of rows: a description of the
 * playing video, related-video entries, and paragraphs for any other type. The adapter holds
 * shared state across rows: currentlyPlayingVideo, a sparse map of ids of videos already played,
 * and the overlay flag that related-video holders read through OverlayVisibilityProvider. Setting
 * the item list takes the first item's data as the playing video. A click on a related row reports
 * it to the host, marks the previous video as played, switches the playing video, and then
 * refreshes the rows.
 */
package com.jalmelia.libs.appy.recycler.adapter

import android.content.Context
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.holder.AbsStylableViewHolder
import com.jalmelia.libs.appy.recycler.holder.RelatedVideoHolder
import com.jalmelia.libs.appy.recycler.holder.TextViewHolder
import com.jalmelia.libs.appy.recycler.holder.VideoDescriptionHolder
import com.jalmelia.libs.itineris.model.video.Video

import java.util.Date

class VideoArticleAdapter(context: Context, articleAdapterHost: AbsArticleAdapter.ArticleAdapterHost) :
    AbsArticleAdapter(context, articleAdapterHost) {

    private val videosPlayed = LongSparseArray<Boolean>()
    private var currentlyPlayingVideo: Video? = null
    var isRelatedVideosOverlayVisible = true
        private set

    override var articleRecyclerItems: List<ArticleRecyclerItem>?
        get() = super.articleRecyclerItems
        set(value) {
            super.articleRecyclerItems = value
            // The list is copied before it is read, so the check and the read at index 0 work on
            // one snapshot.
            val immutableRecyclerItems = super.articleRecyclerItems?.toList()
            if (immutableRecyclerItems?.isNotEmpty() == true) {
                // The field is assigned before updatePlayingVideoState runs, so that call records
                // this first video's id as played and keeps it as the current video.
                currentlyPlayingVideo = immutableRecyclerItems[0].data as Video?
                currentlyPlayingVideo?.let { updatePlayingVideoState(it) }
            }
        }

    override fun onCreateViewHolderImpl(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Only the last three digits choose the holder, so for example a viewType of 1129 gives
        // 129 and builds a RelatedVideoHolder.
        when (viewType % 1000) {
            130 -> {
                viewHolder = VideoDescriptionHolder(
                        LayoutInflater.from(context).inflate(R.layout.recycler_item_article_video_description, viewGroup, false))
            }
            129 -> {
                val overlayVisibilityProvider: OverlayVisibilityProvider = object : OverlayVisibilityProvider {
                    // The flag is read on each call rather than copied, so holders see a later
                    // hideOverlay without being rebuilt.
                    override fun isOverlayVisible(): Boolean = isRelatedVideosOverlayVisible
                }
                viewHolder = RelatedVideoHolder(
                        LayoutInflater.from(context).inflate(R.layout.recycler_item_article_related_video, viewGroup, false),
                        overlayVisibilityProvider)
            }
            else -> {
                viewHolder = TextViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.recycler_item_article_paragraph, viewGroup, false))
            }
        }
        return viewHolder
    }

    override fun onBindViewHolderImpl(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // When there is no list the item is null, so no branch matches and the styling step below
        // is skipped.
        val recyclerItem = articleRecyclerItems?.toList()?.get(position)
        val recyclerItemType = recyclerItem?.type
        when (recyclerItemType) {
            129 -> {
                val relatedVideo = recyclerItem!!.data as? Video
                if (relatedVideo != null) with(viewHolder as RelatedVideoHolder) {
                    titleTextView.text = relatedVideo.title
                    durationTextView.text = DateHelper.getFormattedDurationMs(relatedVideo.videoDuration)

                    // The sparse array returns null for an id never stored, and that case counts
                    // as not played.
                    val hasBeenPlayed = videosPlayed[relatedVideo.id]
                    when {
                        hasBeenPlayed == null -> setHasBeenPlayed(false)
                        else -> setHasBeenPlayed(hasBeenPlayed)
                    }
                    setIsPlaying(currentlyPlayingVideo?.id == relatedVideo.id)

                    val imageUrl = relatedVideo.availableImageUrl
                    // The host is only asked to load the image when the holder shows a different
                    // URL, so rebinding the same row does not reload it.
                    if (imageUrl != null && imageUrl != currentImageUrl) {
                        imageView.let {
                            this@VideoArticleAdapter.articleAdapterHost.onImageDisplayed(context, it, imageUrl)
                            currentImageUrl = imageUrl
                        }
                    }

                    // The listener is set again on each bind, so it always uses the video bound to
                    // this row.
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            articleAdapterHost.onRelatedVideoClicked(relatedVideo)
                            updatePlayingVideoState(relatedVideo)
                            // hideOverlay already refreshes the whole data set, so a range refresh
                            // is needed only when the overlay is already hidden.
                            if (isRelatedVideosOverlayVisible) {
                                hideOverlay()
                            } else {
                                notifyItemRangeChanged(0, itemCount)
                            }
                        }
                    })
                }
            }
            130 -> {
                val videoData = recyclerItem!!.data as? Video
                if (videoData != null) {
                    // The item's video is used only when nothing is playing; otherwise the
                    // description shows the current video, so it follows clicks on related rows.
                    if (currentlyPlayingVideo == null) {
                        currentlyPlayingVideo = videoData
                    }
                    with(viewHolder as VideoDescriptionHolder) {
                        title.text = currentlyPlayingVideo!!.title
                        description.text = currentlyPlayingVideo!!.description
                        dateText.text = DateHelper.getFormattedArticleDate(context,
                                Date(currentlyPlayingVideo!!.dateInMs),
                                Date(currentlyPlayingVideo!!.editDateInMs),
                                R.string.article_date, R.string.article_edit_date)
                    }
                }
            }
        }
        // Styling runs after binding for any holder that supports it, whatever its item type.
        if (viewHolder is AbsStylableViewHolder && recyclerItem != null) {
            viewHolder.applyStyle(context, recyclerItem.type,
                201, PreferencesHelper.getCurrentZoomRatio(context))
        }
    }

    fun hideOverlay() {
        isRelatedVideosOverlayVisible = false
        notifyDataSetChanged()
    }

    /**
     * Example: with A playing, clicking B stores A's id as played and makes B current.
     */
    private fun updatePlayingVideoState(newPlayingVideo: Video) {
        currentlyPlayingVideo?.let { videosPlayed.put(it.id, true) }
        currentlyPlayingVideo = newPlayingVideo
    }

    interface OverlayVisibilityProvider {
        fun isOverlayVisible(): Boolean
    }
}

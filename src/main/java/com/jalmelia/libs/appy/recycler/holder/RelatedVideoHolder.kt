/*
 * Holds the views of a related-video cell and two flags, playing and has-been-played, which its
 * owner sets through the setters. On each `applyStyle` call, the flags, the zoom ratio and the
 * overlay state read from the provider are passed to `ArticleItemsFormatter`. A change to a flag
 * shows only after the next `applyStyle`. Taps on the overlay are forwarded to the item view's own
 * click listener, which is wired once in `init`.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleItemsFormatter
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.adapter.VideoArticleAdapter

class RelatedVideoHolder(itemView: View, private val mOverlayVisibilityProvider: VideoArticleAdapter.OverlayVisibilityProvider)
    : AbsStylableViewHolder(itemView) {
    private var mIsPlaying: Boolean = false
    private var mHasBeenPlayed: Boolean = false
    val imageView: ImageView = itemView.findViewById(R.id.relatedVideoImage)
    val titleTextView: TextView = itemView.findViewById(R.id.relatedVideoTitle)
    val durationTextView: TextView = itemView.findViewById(R.id.relatedVideoDuration)
    val playingTextView: TextView = itemView.findViewById(R.id.relatedVideoPlayingText)
    val overlay: View = itemView.findViewById(R.id.relatedVideoOverlay)
    var currentImageUrl: String? = null

    init {
        bindOverlayClickListener()
    }

    override fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        if (cellType != ArticleRecyclerItem.TYPE_RELATED_VIDEO) {
            // The provider is asked on every styling pass, so the overlay follows its current
            // state rather than a value cached in the holder.
            ArticleItemsFormatter.applyStyleToRelatedVideoContent(context, this, zoomRatio, mIsPlaying, mHasBeenPlayed, mOverlayVisibilityProvider.isOverlayVisible())
        } else {
            ArticleItemsFormatter.applyStyleToRelatedVideoContent(context, this, zoomRatio, mIsPlaying, mHasBeenPlayed, mOverlayVisibilityProvider.isOverlayVisible())
        }
    }

    fun setIsPlaying(isPlaying: Boolean) {
        mIsPlaying = isPlaying
    }

    fun setHasBeenPlayed(hasBeenPlayed: Boolean) {
        mHasBeenPlayed = hasBeenPlayed
    }

    // region >> Click management

    private fun bindOverlayClickListener() {
        overlay.setOnClickListener {
            // Runs whatever listener `itemView` has at tap time; if none is set, the tap does
            // nothing.
            itemView.callOnClick()
        }
    }
    // endregion
}

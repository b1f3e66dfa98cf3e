/*
 * Holds the image, progress view and play button of a video item. When styled, it runs the base
 * styling and then sets the item's bottom margin from a dimension resource.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.R

class VideoViewHolder(itemView: View) : AbsStylableViewHolder(itemView) {
    //region Attributes
    val imageView: ImageView = itemView.findViewById(R.id.videoItemImageView)
    val progressBar: View = itemView.findViewById(R.id.videoProgressBar)
    val playBtn: View = itemView.findViewById(R.id.videoItemPlayBtn)
    //endregion Attributes

    //region Overriden methods
    override fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        val bottomMargin = context.resources.getDimensionPixelSize(R.dimen.article_video_bottom_margin)
        // The cast throws unless the item view already has RecyclerView.LayoutParams. Reassigning
        // layoutParams afterwards makes the new margin take effect.
        val itemViewParams = itemView.layoutParams as RecyclerView.LayoutParams
        itemViewParams.apply {
            this.bottomMargin = bottomMargin
            itemView.layoutParams = this
        }
    }
    //endregion Overriden methods
}

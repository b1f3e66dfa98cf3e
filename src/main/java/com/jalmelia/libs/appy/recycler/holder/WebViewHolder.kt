/*
 * Hosts child views in a container, with a progress bar, for article items. The container is
 * emptied whenever the holder is recycled or its view is detached from the window. Styling adds a
 * fixed minimum height and bottom margin only for external-video and embed cells.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.holder.base.RecyclableViewHolder

class WebViewHolder(itemView: View) : AbsStylableViewHolder(itemView), RecyclableViewHolder {
    //region Attributes
    var webviewContainer: RelativeLayout = itemView.findViewById(R.id.webviewContainer)
    var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    //endregion Attributes

    override fun onViewRecycled() {
        // Both lifecycle callbacks share clearViews, so a bind after detach or recycle must add
        // the container's content again.
        clearViews()
    }

    override fun onViewDetachedFromWindow() {
        clearViews()
    }

    private fun clearViews() {
        webviewContainer.removeAllViews()
    }

    override fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        // Apply specific style based on the cell type
        when (cellType) {
            // Other cell types get only the base styling. These two take their minimum height and
            // bottom margin from dimension resources.
            ArticleRecyclerItem.TYPE_EXTERNAL_VIDEO, ArticleRecyclerItem.TYPE_EMBED -> {
                val videoHeight = context.resources.getDimensionPixelSize(R.dimen.article_external_video_height)
                val videoMarginBottom = context.resources.getDimensionPixelSize(R.dimen.article_external_video_margin_bottom)
                itemView.minimumHeight = videoHeight

                val itemViewParams = itemView.layoutParams as RecyclerView.LayoutParams
                itemViewParams.apply {
                    bottomMargin = videoMarginBottom
                    itemView.layoutParams = this
                }

                // Requests a new layout so that the changed minimum height is measured.
                itemView.requestLayout()
            }
        }
    }
}

/*
 * Holds a slideshow cell's title and aspect-ratio image. For the slideshow cell type, it replaces
 * the parent's spacing with article margins and no padding.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.daly.view.AspectRatioImageView

class ArticleSlideshowViewHolder (itemView: View) : AbsStylableViewHolder(itemView) {

    var title: TextView = itemView.findViewById(R.id.title)
    var image: AspectRatioImageView = itemView.findViewById(R.id.image)

    override fun applyStyle(context: Context, @CellType cellType: Int, @PageType pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        if (cellType == ArticleRecyclerItem.TYPE_ARTICLE_SLIDESHOW) {
            val leftMargin = context.resources.getDimensionPixelSize(R.dimen.article_margin_left)
            val rightMargin = context.resources.getDimensionPixelSize(R.dimen.article_margin_right)
            val bottomMargin = context.resources.getDimensionPixelSize(R.dimen.article_slideshow_margin_bottom)
            // The cast requires the item view to carry RecyclerView layout params. Reassigning
            // them below makes the margin change take effect.
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            params.leftMargin = leftMargin
            params.rightMargin = rightMargin
            params.bottomMargin = bottomMargin
            itemView.layoutParams = params
            // Clears any padding from the layout or the parent styling, so only the margins space
            // the cell.
            itemView.setPadding(0, 0, 0, 0)
        }
    }

}

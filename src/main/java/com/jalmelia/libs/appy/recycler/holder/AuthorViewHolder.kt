/*
 * Adds author styling through ArticleItemsFormatter on top of the parent styling, only for
 * TYPE_AUTHOR cells. Other cell types get the parent styling alone.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View

import com.jalmelia.libs.appy.recycler.ArticleItemsFormatter
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem

class AuthorViewHolder(itemView: View) : TextViewHolder(itemView) {

    override fun applyStyle(context: Context, @CellType cellType: Int, @PageType pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        if (cellType == ArticleRecyclerItem.TYPE_AUTHOR) {
            ArticleItemsFormatter.applyStyleToAuthor(context, textView, zoomRatio)
        }
    }

}

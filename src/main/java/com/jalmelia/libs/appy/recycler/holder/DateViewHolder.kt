/*
 * Adds date styling through ArticleItemsFormatter on top of the parent styling, only for TYPE_DATE
 * cells, and passes zoomRatio through. Other cell types get the parent styling alone.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View

import com.jalmelia.libs.appy.recycler.ArticleItemsFormatter
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem

class DateViewHolder(itemView: View) : TextViewHolder(itemView) {

    override fun applyStyle(context: Context, @CellType cellType: Int, @PageType pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        if (cellType == ArticleRecyclerItem.TYPE_DATE) {
            ArticleItemsFormatter.applyStyleToDate(context, textView, zoomRatio)
        }
    }

}

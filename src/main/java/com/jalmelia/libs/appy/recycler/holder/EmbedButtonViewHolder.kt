/*
 * Adds embed-button styling with the ArticleEmbedButtonFontFlavor style through
 * ArticleItemsFormatter. This runs after the parent styling and only for TYPE_EMBED_BUTTON cells;
 * other cell types get the parent styling alone.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleItemsFormatter
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem

class EmbedButtonViewHolder(itemView: View) : TextViewHolder(itemView) {

    override fun applyStyle(context: Context, @CellType cellType: Int, @PageType pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        if (cellType == ArticleRecyclerItem.TYPE_EMBED_BUTTON) {
            ArticleItemsFormatter.applyStyleToEmbedButton(context, textView, R.style.ArticleEmbedButtonFontFlavor, zoomRatio)
        }
    }

}

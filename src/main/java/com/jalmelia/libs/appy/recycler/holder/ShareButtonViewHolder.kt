/*
 * Styles the share button cell of an article. It first applies the generic TextViewHolder styling
 * for the cell type. Then, only for share-button cells, it applies the share button font style
 * scaled by zoomRatio.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleItemsFormatter
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem

class ShareButtonViewHolder(itemView: View) : TextViewHolder(itemView) {
    override fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)
        if (cellType == ArticleRecyclerItem.TYPE_SHARE_BUTTON) {
            ArticleItemsFormatter.applyStyleToShareButton(context, textView, R.style.ArticleShareButtonFontFlavor, zoomRatio)
        }
    }
}

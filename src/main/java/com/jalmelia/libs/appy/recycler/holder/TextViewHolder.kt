/*
 * Base holder for text cells of an article page. It looks up a single TextView. On applyStyle, it
 * runs the parent styling and then applies the ArticleItemsFormatter style that matches the cell
 * type, scaled by zoomRatio. Subclasses such as ShareButtonViewHolder call this first and then add
 * their own style.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleItemsFormatter
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem

open class TextViewHolder(itemView: View) : AbsStylableViewHolder(itemView) {

    /**
     * This is public so subclasses can style it. The layout must contain R.id.textView, or
     * building the holder fails on the null.
     */
    val textView: TextView = itemView.findViewById(R.id.textView)

    override fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)
        // Cell types with no branch here, such as the share button, get only the parent styling
        // and are left to subclasses.
        when (cellType) {
            ArticleRecyclerItem.TYPE_TITLE -> {
                ArticleItemsFormatter.applyStyleToTitle(context, textView, zoomRatio)
            }
            ArticleRecyclerItem.TYPE_CHAPO -> {
                ArticleItemsFormatter.applyStyleToChapo(context, textView, zoomRatio)
            }
            ArticleRecyclerItem.TYPE_PARAGRAPH -> {
                ArticleItemsFormatter.applyStyleToParagraph(context, textView, zoomRatio)
            }
            ArticleRecyclerItem.TYPE_INTER_TITRE -> {
                ArticleItemsFormatter.applyStyleToIntertitre(context, textView, zoomRatio)
            }
            ArticleRecyclerItem.TYPE_BIG_SECTION -> {
                ArticleItemsFormatter.applyStyleToBigSection(context, textView, zoomRatio)
            }
            ArticleRecyclerItem.TYPE_SECTION -> {
                ArticleItemsFormatter.applyStyleToSection(context, textView, zoomRatio)
            }
        }
    }

    /**
     * Clears focusability and text selection on the view, so it takes no focus and shows no
     * selection handles.
     */
    private fun makeTextSelectable() {
        textView.let {
            it.isFocusableInTouchMode = false
            it.isFocusable = false
            it.setTextIsSelectable(false)
        }
    }
}

/*
 * Styles a separator line with color, width, height and margins read from resources, but only for
 * the section-separator cell type. Any other cell type receives just the base styling from the
 * superclass.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem

class SectionSeparatorViewHolder(itemView: View) : AbsStylableViewHolder(itemView) {
    private val view = itemView.findViewById<View>(R.id.view)

    override fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        if (cellType == ArticleRecyclerItem.TYPE_SECTION_SEPARATOR) {
            val topMargin = context.resources.getDimensionPixelSize(R.dimen.article_section_separator_top_margin)
            val bottomMargin = context.resources.getDimensionPixelSize(R.dimen.article_section_separator_bottom_margin)
            val color = ContextCompat.getColor(context, R.color.separator_color)
            val width =  context.resources.getDimensionPixelSize(R.dimen.article_section_separator_width)
            val height =  context.resources.getDimensionPixelSize(R.dimen.article_section_separator_height)

            view.setBackgroundColor(color)
            // The cast requires the view's parent to be a RelativeLayout; any other parent throws
            // ClassCastException.
            val layoutParams = (view.layoutParams as RelativeLayout.LayoutParams).apply {
                this.topMargin = topMargin
                this.bottomMargin = bottomMargin
                this.width = width
                this.height = height
            }
            // Setting the params back, not just mutating them, makes the view request a new layout
            // so the new size and margins take effect.
            view.layoutParams = layoutParams
        }
    }
}

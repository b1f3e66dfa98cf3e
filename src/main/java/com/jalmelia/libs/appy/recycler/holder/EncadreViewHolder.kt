/*
 * Styles an encadre cell in an article list: after the base styling, and only when the cell type
 * is TYPE_ENCADRE, it reads colours, sizes, padding and fonts from resources and applies them to
 * the row, its title and its text.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem

/**
 * @param itemView : Sa vue
 * @see AbsStylableViewHolder
 */
class EncadreViewHolder(itemView: View) : AbsStylableViewHolder(itemView) {
    /**
     * Both views are looked up once, when the holder is built, so the layout must contain both ids
     * or construction fails on these non-null properties.
     */
    val titleView: TextView = itemView.findViewById(R.id.titleView)
    val textView: TextView = itemView.findViewById(R.id.textView)

    /**
     * Other cell types get only the base styling, so these views keep whatever style they already
     * had.
     */
    override fun applyStyle(context: Context, cellType: Int, pageType :Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        // 121 : cellule de type encadre
        if(cellType == ArticleRecyclerItem.TYPE_ENCADRE) {
            val backgroundColor = ContextCompat.getColor(context, R.color.article_encadre_background_color)
            val fontColor = ContextCompat.getColor(context, R.color.article_encadre_font_color)
            val bottomMargin = context.resources.getDimensionPixelSize(R.dimen.article_encadre_bottom_margin)
            val titleBottomMargin = context.resources.getDimensionPixelSize(R.dimen.article_encadre_title_bottom_margin)
            val encadrePadding = context.resources.getDimensionPixelSize(R.dimen.article_encadre_padding)
            val boldTypeFace = ResourcesCompat.getFont(context, R.font.robotoregular)
            val mediumTypeFace = ResourcesCompat.getFont(context, R.font.robotoregular)
            // The default font size is read in pixels and multiplied by zoomRatio: for example, 16
            // px at a zoom of 1.5 gives 24 px, which is set with COMPLEX_UNIT_PX so it is not
            // scaled by density again.
            val textSize = context.resources.getDimensionPixelSize(R.dimen.article_default_font_size).toFloat()

            itemView.setBackgroundColor(backgroundColor)

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * zoomRatio)
            titleView.typeface = boldTypeFace
            titleView.setTextColor(fontColor)

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * zoomRatio)
            textView.typeface = mediumTypeFace
            textView.setTextColor(fontColor)

            itemView.setPadding(encadrePadding, encadrePadding, encadrePadding, encadrePadding)

            // The cast assumes the title sits directly in a ConstraintLayout, and assigning
            // layoutParams back makes the new margin take effect.
            titleView.layoutParams = (titleView.layoutParams as ConstraintLayout.LayoutParams).also {
                it.bottomMargin = titleBottomMargin
            }

            // The cast assumes the row is attached straight to a RecyclerView; the bottom margin
            // spaces this cell from the next one.
            itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).also {
                it.bottomMargin = bottomMargin
            }
        }
    }
}

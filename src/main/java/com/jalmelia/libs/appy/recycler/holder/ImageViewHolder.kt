/*
 * Styles the caption of an image cell and shows or hides that caption from the result of the image
 * load. applyStyle runs the base styling first; only for TYPE_IMAGE does it set the caption's
 * font, its zoom-scaled size, its colours, its padding and its top margin. resourceLoadListener is
 * the callback handed to the BitmapDownloader load: on success it shows the caption only if it has
 * text, and on failure it hides it. The caption text should be set before the load finishes,
 * because the success callback reads it at that moment.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.daly.BitmapDownloader

/**
 * @param itemView : Sa vue
 * @see AbsStylableViewHolder
 */
class ImageViewHolder(itemView: View): AbsStylableViewHolder(itemView) {
    /**
     * The layout must provide both ids, since these properties are non-null and resolved at
     * construction.
     */
    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val textView: TextView = itemView.findViewById(R.id.textView)

    override fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        super.applyStyle(context, cellType, pageType, zoomRatio)

        // 108 : cellule de type image
        if(cellType == ArticleRecyclerItem.TYPE_IMAGE) {
            val typeFace = ResourcesCompat.getFont(context, R.font.robotoregular)
            val captionFontSize = context.resources.getDimensionPixelSize(R.dimen.article_image_caption_font_size)
            val captionPaddingLeft = context.resources.getDimensionPixelSize(R.dimen.article_image_caption_padding_left)
            val captionPaddingRight = context.resources.getDimensionPixelSize(R.dimen.article_image_caption_padding_right)
            val captionPaddingTop = context.resources.getDimensionPixelSize(R.dimen.article_image_caption_padding_top)
            val captionPaddingBottom = context.resources.getDimensionPixelSize(R.dimen.article_image_caption_padding_bottom)
            val captionBackgroundColor = ContextCompat.getColor(context, R.color.article_image_caption_background_color)
            val captionFontColor = ContextCompat.getColor(context, R.color.article_image_caption_font_color)
            val captionMarginTop = context.resources.getDimensionPixelSize(R.dimen.article_image_caption_margin_top)

            textView.setTextColor(captionFontColor)
            // The caption size is an Int pixel value turned into a Float by the zoom: for example,
            // 12 px × 1.25 gives 15 px, applied as raw pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionFontSize * zoomRatio)
            textView.setBackgroundColor(captionBackgroundColor)
            textView.setPadding(captionPaddingLeft, captionPaddingTop, captionPaddingRight, captionPaddingBottom)
            textView.typeface = typeFace
            // The cast requires a ConstraintLayout parent; reassigning the params applies the top
            // margin that separates the caption from the image.
            textView.layoutParams = (textView.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = captionMarginTop
            }
        }
    }

    // Ecouteur de chargement de l'image, affiche ou cache la legende
    val resourceLoadListener = object: BitmapDownloader.ResourceLoadListener {
        override fun onResourceReady() {
            // When the caption is empty or null, its visibility is left as it was, neither shown
            // nor hidden.
            if(!TextUtils.isEmpty(textView.text)) {
                showCaption()
            }
        }

        override fun onException() {
            // A failed load hides the caption whatever text it holds.
            hideCaption()
        }
    }

    // cache la legende
    private fun hideCaption() {
        textView.visibility = View.GONE
    }

    // affiche la legende
    private fun showCaption() {
        textView.visibility = View.VISIBLE
    }
}

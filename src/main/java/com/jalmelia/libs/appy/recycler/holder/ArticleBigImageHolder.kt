/*
 * Article image holder that, in grid mode, restyles the title after the parent binding: a grid
 * text size, tighter lines, and a grid top margin with no side margins.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.base.NimApiItem

class ArticleBigImageHolder @JvmOverloads constructor(view: View, ratio: Float, recyclerEventListener: RecyclerEventListener?, private val isGridMode: Boolean = false, applyRoundedCornerTransformation: Boolean = false) : ArticleImageHolder(view, ratio, recyclerEventListener, applyRoundedCornerTransformation) {


    override fun update(businessObject: NimApiItem, isSelected: Boolean, payloads: List<Any>?) {
        super.update(businessObject, isSelected, payloads)
        // The activity check guards the activity!! dereference below; without an activity, or
        // outside grid mode, the parent's title styling is left as is.
        if (activity != null) {
            if (isGridMode && title != null) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity!!.resources.getDimension(R.dimen.article_big_image_grid_title_size))
                // No extra spacing is added and line height is multiplied by 0.9.
                title.setLineSpacing(0f, 0.9f)
                (title.layoutParams as ConstraintLayout.LayoutParams).topMargin = title.context.resources
                        .getDimensionPixelSize(R.dimen.article_big_image_grid_top_margin)
                (title.layoutParams as ConstraintLayout.LayoutParams).leftMargin = 0
                (title.layoutParams as ConstraintLayout.LayoutParams).rightMargin = 0
            }
        }
    }

}

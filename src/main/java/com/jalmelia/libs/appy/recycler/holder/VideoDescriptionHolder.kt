/*
 * Shows a video's title, description and date row, and lets the user open or close the description
 * and date with an animated drop-down arrow. The click listener is set once in the constructor. It
 * reads the description's visibility as the open or closed state and calls the show or hide
 * helper. Each helper animates the arrow and both views together.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.AnimationHelper
import com.jalmelia.libs.appy.recycler.ArticleItemsFormatter

class VideoDescriptionHolder(itemView: View) : AbsStylableViewHolder(itemView) {
    //region Attributes
    val title: TextView = itemView.findViewById(R.id.title)
    val description: TextView = itemView.findViewById(R.id.description)
    val dateText: TextView = itemView.findViewById(R.id.textView)
    private val dateContainer: View = itemView.findViewById(R.id.includable_update_text)
    private val clock: ImageView = itemView.findViewById(R.id.clock)
    private val dropDownArrow: ImageView = itemView.findViewById(R.id.dropDownArrow)
    //endregion Attributes

    //region Initializers
    init {
        // The listener is registered once per holder, so it survives rebinding. Any visibility
        // other than VISIBLE, including INVISIBLE, counts as closed.
        dropDownArrow.setOnClickListener {
            if (description.visibility != View.VISIBLE) {
                displayVideoInformationWithAnimation()
            } else {
                hideVideoInformationWithAnimation()
            }
        }
    }
    //endregion Initializers

    //region Overridden methods
    override fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        // Base styling runs first. Then every cell type falls into the else branch and gets the
        // same video-description formatting, with zoomRatio passed through.
        super.applyStyle(context, cellType, pageType, zoomRatio)

        // Apply specific style based on the cell type
        when (cellType) {
            else -> ArticleItemsFormatter.applyStyleToVideoDescription(context, title,
                    description, dateText, clock, zoomRatio)
        }
    }
    //endregion Overriden methods

    //region Helpers
    private fun displayVideoInformationWithAnimation() {
        // The arrow's rotation target is 180 here and 0 on hide, over 250 ms, while the
        // description and date fade in over 400 ms.
        AnimationHelper.rotateView(dropDownArrow, 180.0f, DROPDOWN_ROTATION_ANIMATION_DURATION_MS)
        AnimationHelper.fadeIn(description, null, FADE_IN_ANIMATION_DURATION_MS)
        AnimationHelper.fadeIn(dateContainer, null, FADE_IN_ANIMATION_DURATION_MS)
    }

    private fun hideVideoInformationWithAnimation() {
        AnimationHelper.rotateView(dropDownArrow, 0.0f, DROPDOWN_ROTATION_ANIMATION_DURATION_MS)
        // Hiding shrinks the views' height over 250 ms instead of fading them, matching the
        // arrow's 250 ms rotation.
        AnimationHelper.resizeHeightToHide(description, null, FADE_OUT_ANIMATION_DURATION_MS)
        AnimationHelper.resizeHeightToHide(dateContainer, null, FADE_OUT_ANIMATION_DURATION_MS)
    }
    //endregion Helpers

    //region Companion
    companion object {
        private const val FADE_IN_ANIMATION_DURATION_MS = 400L
        private const val FADE_OUT_ANIMATION_DURATION_MS = 250L
        private const val DROPDOWN_ROTATION_ANIMATION_DURATION_MS = 250L
    }
    //endregion Companion
}

/*
 * Replaces the InFeed binding with fixed content: whatever item is bound, it shows the group with
 * a constant white title on a bright blue background, and it skips the validity check, the
 * listeners, the image and the source.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View

import androidx.core.content.ContextCompat

import com.jalmelia.libs.itineris.model.recommendation.InFeed

@SuppressLint("SetTextI18n")
class InFeedHolderTest(view: View): InFeedHolder(view) {
    override fun updateViewsFromInFeed(inFeed: InFeed) {
        titleText.text = "Item Outbrain"
        inFeedGroup.visibility = View.VISIBLE
        titleText.visibility = View.VISIBLE
        // Passing the current typeface keeps its family and only adds bold.
        titleText.setTypeface(titleText.typeface, Typeface.BOLD)
        titleText.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                android.R.color.white
            )
        )
        rootLayout.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                android.R.color.holo_blue_bright
            )
        )
    }
}

/*
 * Extends the article image cell for slider items. After the base binding, it shows a formatted
 * duration badge when the item has a video duration and hides the badge otherwise.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View

import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.base.NimApiItem

class SliderItemHolder(view: View, ratio: Float, recyclerEventListener: RecyclerEventListener?) : ArticleImageHolder(view, ratio, recyclerEventListener) {

    override fun update(businessObject: NimApiItem, isSelected: Boolean, payloads: List<Any>?) {
        super.update(businessObject, isSelected, payloads)
        if (businessObject.videoDuration != 0L)
        {
            // videoDuration is taken as milliseconds and divided down to whole seconds, so 95000
            // becomes 95 before formatting.
            val duration = businessObject.videoDuration.toInt() / 1000
            this.time?.let {
                it.text = DateHelper.getFormattedDurationSeconds(duration)
            }
            this@SliderItemHolder.time?.let {
                it.visibility = View.VISIBLE
            }
        }
        else
        {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so cells with and
            // without video line up.
            this@SliderItemHolder.time?.let {
                it.visibility = View.INVISIBLE
            }
        }
    }

}

/*
 * Shows a podcast channel's title in a row and passes row taps to itemClickLambda with that
 * channel.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.PodcastChannel

class PodcastChannelHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<PodcastChannel>(view, recyclerEventListener) {

    private val title : TextView = view.findViewById(R.id.title)

    override fun update(businessObject: PodcastChannel, isSelected: Boolean, payloads: List<Any>?) {
        title.setText(businessObject.title)

        // Reassigned on each bind so the captured channel matches the row's current data.
        itemView.setOnClickListener { itemClickLambda(businessObject) }
    }
}

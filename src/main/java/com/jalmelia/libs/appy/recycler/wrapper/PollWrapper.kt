/*
 * Wraps a NimApiItem for the item_poll layout and builds a PollHolder for it.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.PollHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.base.NimApiItem

/**
 * The second value given to AbsWrapper depends on isGridMode. PollWrapper(item) passes 31, and
 * PollWrapper(item, true) passes 110. The layout and holder are the same either way.
 */
class PollWrapper(businessObject: NimApiItem, isGridMode: Boolean = false): AbsWrapper<NimApiItem>(businessObject, if (isGridMode) 110 else 31, R.layout.item_poll) {

    override fun extractHolder(view: View): AbsHolder<NimApiItem>? {
        return PollHolder(view, recyclerEventsListener)
    }
}

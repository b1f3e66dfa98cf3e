/*
 * Wraps a list of other AbsWrapper instances, of any data type, as a single business object for
 * the item_slider layout. The list may be null. extractHolder builds a SliderHolder with the
 * wrapper's recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.SliderHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class SliderWrapper (businessObject: List<AbsWrapper<*>>?): AbsWrapper<List<AbsWrapper<*>>>(businessObject, 70, R.layout.item_slider) {

    override fun extractHolder(view: View): AbsHolder<List<AbsWrapper<*>>>? {
        return SliderHolder(view, recyclerEventsListener)
    }
}

/*
 * Wraps a Show, which may be null, for the item_slider_show layout and passes 71, as
 * SliderItemWrapper does. extractHolder builds a SliderShowItemHolder with the wrapper's
 * recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.SliderShowItemHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.Show

class SliderShowItemWrapper(
    businessObject: Show?
) : AbsWrapper<Show>(businessObject, 71, R.layout.item_slider_show) {

    override fun extractHolder(view: View): AbsHolder<Show>? {
        return SliderShowItemHolder(view, recyclerEventsListener)
    }
}

/*
 * Wraps a NimApiItem, which may be null, for the item_slider_item layout. The holder receives an
 * image ratio read from configProvider.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.SliderItemHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.base.NimApiItem

/**
 * Passes 71, the same value SliderShowItemWrapper passes, but with a different layout and holder.
 */
class SliderItemWrapper(businessObject: NimApiItem?): AbsWrapper<NimApiItem>(
    businessObject,
    71,
    R.layout.item_slider_item) {

    /**
     * getSliderItemImageRatio is called with the view's context on every holder creation, not once
     * per wrapper.
     */
    override fun extractHolder(view: View): AbsHolder<NimApiItem>? {
        return SliderItemHolder(view, configProvider.getSliderItemImageRatio(view.context), recyclerEventsListener)
    }
}

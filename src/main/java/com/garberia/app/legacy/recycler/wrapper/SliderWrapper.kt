/*
 * Wraps a list of wrappers as a single slider row with the item_slider layout, bound by
 * SliderHolder.
 */
package com.garberia.app.legacy.recycler.wrapper

import android.view.View
import com.garberia.R
import com.garberia.app.legacy.recycler.holder.SliderHolder
import com.garberia.app.legacy.recycler.holder.base.AbsHolder
import com.garberia.app.legacy.recycler.wrapper.base.AbsWrapper

class SliderWrapper(businessObject: List<AbsWrapper<*>>?) : AbsWrapper<List<AbsWrapper<*>>>(
    businessObject,
    70,
    R.layout.item_slider
) {
    /**
     * SliderHolder is typed on lists of AbsWrapper<Any>, so this cast is unchecked. Generic types
     * are erased at runtime, so the cast itself never fails.
     */
    @Suppress("UNCHECKED_CAST")
    override fun extractHolderImpl(view: View): AbsHolder<List<AbsWrapper<*>>>? {
        return SliderHolder(view, recyclerEventsListener) as AbsHolder<List<AbsWrapper<*>>>
    }
}

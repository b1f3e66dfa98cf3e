/*
 * Shows a list of wrappers in a nested horizontal RecyclerView. On each update, after the base
 * update and only when a context is available, it installs a new left-to-right LinearLayoutManager
 * and a new WrapperAdapter. With no context, the nested list is left as it was.
 */
package com.garberia.app.legacy.recycler.holder

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberia.R
import com.garberia.app.legacy.recycler.adapter.WrapperAdapter
import com.garberia.app.legacy.recycler.holder.base.AbsHolder
import com.garberia.app.legacy.recycler.listener.RecyclerEventListener
import com.garberia.app.legacy.recycler.wrapper.base.AbsWrapper

class SliderHolder(
    view: View,
    recyclerEventListener: RecyclerEventListener?
) : AbsHolder<List<AbsWrapper<Any>>>(view, recyclerEventListener) {

    private val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)

    override fun update(
        businessObject: List<AbsWrapper<Any>>,
        isSelected: Boolean,
        payloads: List<Any>?
    ) {
        super.update(businessObject, isSelected, payloads)
        if (context != null) {
            recyclerView.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerView.layoutManager = layoutManager
            val inflater = LayoutInflater.from(context)
            val adapter = WrapperAdapter(inflater, false)
            // The listener is set before the wrappers, so events from inner items go to the same
            // listener as the outer list.
            adapter.setRecyclerEventsListener(recyclerEventsListener)
            adapter.setWrappers(businessObject)
            recyclerView.adapter = adapter
        }
    }
}

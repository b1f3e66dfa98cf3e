/*
 * Hosts a horizontal nested RecyclerView for a slider row. Each bind builds a fresh WrapperAdapter
 * over the list of wrappers and passes it the holder's event listener, so events from inner items
 * reach the same listener as the outer list.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class SliderHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<List<AbsWrapper<Any?>>>(view, recyclerEventListener) {
    private val recyclerView:RecyclerView = view.findViewById(R.id.recyclerView)

    override fun update(businessObject:List<AbsWrapper<Any?>>, isSelected:Boolean, payloads:List<Any>?) {
        super.update(businessObject, isSelected, payloads)
        // With no context, nothing is set up and the inner list keeps whatever adapter it already
        // had.
        if (context != null) {
            recyclerView.setHasFixedSize(true)
            // A new layout manager and adapter are made on every bind, so the inner scroll
            // position starts again at the first item after each rebind.
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerView.layoutManager = layoutManager
            val inflater = LayoutInflater.from(context)
            val adapter = WrapperAdapter<Any?>(inflater)
            adapter.setRecyclerEventsListener(recyclerEventsListener)
            adapter.setWrappers(businessObject)
            recyclerView.adapter = adapter
        }
    }
}

/*
 * Builds a grid-based list on ListFragment backed by a plain WrapperAdapter. A 360-span
 * GridLayoutManager is sized per item by CustomSpanSizeLookup, and an item decoration takes view
 * types from wrapperAdapter. createLayoutManager fills gridLayoutManager and
 * customSpanSizeCustomizer, and createAdapterImpl fills wrapperAdapter, so both must have run
 * before the decoration, the adapter listener or refreshRecycler use them. After each wrapper
 * update, the adapter's item types are passed to the span lookup.
 */
package com.jalmelia.libs.appy.fragment.base

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.recycler.CustomSpanSizeLookup
import com.jalmelia.libs.appy.recycler.ItemOffsetsCustomizer
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter
import com.jalmelia.libs.appy.recycler.listener.AdapterListener
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

interface WrapperAdapterListFragment<T> : ListFragment {

    var gridLayoutManager: GridLayoutManager

    fun getRecyclerEventsListener(): RecyclerEventListener?

    var customSpanSizeCustomizer: CustomSpanSizeLookup

    /**
     * Implementers map one data value of type T to the wrappers that represent it.
     */
    fun createWrappersImpl(data: T): List<AbsWrapper<*>>

    var wrapperAdapter: WrapperAdapter<T>

    override fun createLayoutManager(): LinearLayoutManager? {
        // 360 spans per row; each item's share comes from CustomSpanSizeLookup
        gridLayoutManager = GridLayoutManager(recyclerView.context, 360)
        // As an example, an item given 180 of the 360 spans takes half a row, so two such items
        // sit side by side.
        customSpanSizeCustomizer = CustomSpanSizeLookup(recyclerView.context, this)
        gridLayoutManager.spanSizeLookup = customSpanSizeCustomizer
        return gridLayoutManager
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION) {
                    try {
                        // The view type picks the offsets that ItemOffsetsCustomizer applies to
                        // this view.
                        val viewType = wrapperAdapter.getItemViewType(position)
                        ItemOffsetsCustomizer.applyOffsets(outRect, viewType, view, position)
                    } catch (e: IndexOutOfBoundsException) {
                        // A stale position makes the type lookup fail; the error is logged and the
                        // view keeps empty offsets.
                        Log.e(logTag(), "Incorrect position, cannot find wrapper type", e)
                    }
                }
            }
        }
    }

    override fun createAdapterImpl(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        wrapperAdapter = WrapperAdapter(inflater)
        // The listener may be null, since getRecyclerEventsListener is nullable.
        wrapperAdapter.setRecyclerEventsListener(getRecyclerEventsListener())
        wrapperAdapter.setAdapterListener(object : AdapterListener {
            override fun onWrappersUpdated() {
                customSpanSizeCustomizer.setItemTypes(wrapperAdapter.itemTypes)
            }
        })
        return wrapperAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    @CallSuper
    override fun refreshRecycler() {
        super.refreshRecycler()
        // Captured before the adapter and layout manager are cleared, so the scroll spot can be
        // restored afterwards.
        val position = gridLayoutManager.findFirstVisibleItemPosition()

        recyclerView.adapter = null
        recyclerView.layoutManager = null

        recyclerView.adapter = wrapperAdapter
        recyclerView.layoutManager = gridLayoutManager

        // After reattaching, every item is rebound before scrolling back to the saved position.
        wrapperAdapter.notifyDataSetChanged()

        recyclerView.scrollToPosition(position)
    }

}

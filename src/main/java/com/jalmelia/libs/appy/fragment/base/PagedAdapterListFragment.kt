/*
 * Builds a paged, grid-based list on top of ListFragment. A 360-span GridLayoutManager takes its
 * per-item widths from CustomSpanSizeLookup, and a PagedWrapperAdapter diffs items through
 * areItemIdentical and areContentIdentical. Implementers store the var properties.
 * createLayoutManager fills gridLayoutManager and customSpanSizeCustomizer, and createAdapterImpl
 * fills pagedAdapter, so both must run before the decoration, wrapper updates or refreshRecycler
 * read them.
 */
package com.jalmelia.libs.appy.fragment.base

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.recycler.CustomSpanSizeLookup
import com.jalmelia.libs.appy.recycler.ItemOffsetsCustomizer
import com.jalmelia.libs.appy.recycler.adapter.PagedWrapperAdapter
import com.jalmelia.libs.appy.recycler.listener.AdapterListener
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

interface PagedAdapterListFragment<T : Any> : ListFragment {

    fun getRecyclerEventsListener(): RecyclerEventListener?

    val wrapperProvider: PagedWrapperAdapter.WrapperProvider<T>

    /**
     * Every read of this getter builds a new callback, which only forwards identity checks to
     * areItemIdentical and content checks to areContentIdentical.
     */
    val diffCallback: DiffUtil.ItemCallback<T>
        get() = object : DiffUtil.ItemCallback<T>() {

            override fun areItemsTheSame(old: T, new: T): Boolean {
                return areItemIdentical(old, new)
            }

            override fun areContentsTheSame(old: T, new: T): Boolean {
                return areContentIdentical(old, new)
            }

        }

    fun areItemIdentical(old: T, new: T): Boolean

    fun areContentIdentical(old: T, new: T): Boolean

    var pagedAdapter: PagedWrapperAdapter<T>

    var gridLayoutManager: GridLayoutManager

    var customSpanSizeCustomizer: CustomSpanSizeLookup

    override fun isSwipeToRefreshEnabled(): Boolean = true

    override fun createLayoutManager(): LinearLayoutManager? {
        // 360 spans per row; each item's share comes from CustomSpanSizeLookup
        gridLayoutManager = GridLayoutManager(recyclerView.context, 360)
        // With 360 spans, an item given 120 fills a third of a row and one given 360 fills it all.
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
                // Views being removed or not yet bound report NO_POSITION and get no offsets from
                // this decoration.
                if (position != RecyclerView.NO_POSITION) {
                    try {
                        val viewType = pagedAdapter.getItemViewType(position)
                        ItemOffsetsCustomizer.applyOffsets(outRect, viewType, view, position)
                    } catch (e: IndexOutOfBoundsException) {
                        Log.e(logTag(), "Incorrect position, cannot find wrapper type", e)
                    }
                }
            }
        }
    }

    override fun createAdapterImpl(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        pagedAdapter = PagedWrapperAdapter(wrapperProvider, inflater, diffCallback)
        pagedAdapter.setEventsListener(getRecyclerEventsListener())
        pagedAdapter.setAdapterListener(object : AdapterListener {
            override fun onWrappersUpdated() {
                // The lookup is handed the new item types each time, so span widths follow the
                // current wrappers.
                customSpanSizeCustomizer.setItemTypes(pagedAdapter.itemTypes)
            }
        })
        return pagedAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    @CallSuper
    override fun refreshRecycler() {
        super.refreshRecycler()
        // Read before detaching, while views are still laid out; with nothing visible this is
        // NO_POSITION.
        val position = gridLayoutManager.findFirstVisibleItemPosition()

        // Clearing and reattaching the same instances makes the RecyclerView drop its views and
        // lay out again.
        recyclerView.adapter = null
        recyclerView.layoutManager = null

        recyclerView.adapter = pagedAdapter
        recyclerView.layoutManager = gridLayoutManager

        pagedAdapter.notifyDataSetChanged()

        recyclerView.scrollToPosition(position)
    }

}

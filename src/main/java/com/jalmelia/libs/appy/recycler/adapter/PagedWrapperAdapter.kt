package com.jalmelia.libs.appy.recycler.adapter

import android.util.Log
import android.util.SparseArray
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.holder.base.RecyclableViewHolder
import com.jalmelia.libs.appy.recycler.listener.AdapterListener
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.utils.Loggable

/**
 * Loaded items come from the paged differ, while per-position view types and bound objects come
 * from the wrappers list, which grows in onInserted and shrinks in onRemoved.
 */
class PagedWrapperAdapter<T>(private val wrapperProvider: WrapperProvider<T>, private val inflater: LayoutInflater, private val diffCallback: DiffUtil.ItemCallback<T>, private val animationEnabled: Boolean = false) : RecyclerView.Adapter<AbsHolder<T>>(), Loggable, ListUpdateCallback {
    private var differ: AsyncPagedListDiffer<T> = AsyncPagedListDiffer(this, AsyncDifferConfig.Builder(diffCallback).build())
    private val wrapperTypesDictionary = SparseArray<AbsWrapper<T>>()
    private val wrappers = ArrayList<AbsWrapper<T>>()
    private var recyclerEventListener: RecyclerEventListener? = null
    private var adapterListener: AdapterListener? = null
    private var selectedPositionItem = Int.MIN_VALUE // We use the absolute min value for 'no item selected'
    private var lastPosition = Int.MIN_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsHolder<T> {
        // A view type with no registered wrapper returns null here and fails on the next line.
        val wrapper: AbsWrapper<T> = wrapperTypesDictionary[viewType]
        return try {
            val convertView = inflater.inflate(wrapper.layoutResourceId, parent, false)
            val holder = wrapper.extractHolder(convertView) as AbsHolder<T>
            convertView.tag = holder
            holder
        } catch (e: InflateException) {
            Log.e(logTag(), "Failed to inflate the view !", e)
            // An InflateException is logged and then rethrown as a null-pointer failure, so no
            // null holder ever reaches RecyclerView.
            null
        }!!
    }

    override fun onBindViewHolder(holder: AbsHolder<T>, position: Int) {
        doBind(holder, position, ArrayList(0))
    }

    override fun onBindViewHolder(holder: AbsHolder<T>, position: Int, payloads: List<Any>) {
        doBind(holder, position, payloads)
    }

    override fun getItemCount(): Int {
        return differ.itemCount
    }

    override fun getItemViewType(position: Int): Int {
        // Assumes wrappers holds an entry for every position the differ reports; moves do not
        // reorder it.
        return wrappers[position].type
    }

    val itemTypes: List<Int>
        get() {
            val itemTypes: MutableList<Int> = ArrayList()
            for (wrapper in wrappers) {
                itemTypes.add(wrapper.type)
            }
            return itemTypes
        }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        notifyItemRangeChanged(position, count, payload)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onInserted(position: Int, count: Int) {
        // The provider receives the whole current list with the insert start index and returns the
        // entries from there to the end; the first count of them are placed in wrappers at that index.
        addWrappers(position, wrapperProvider.getWrappersFromData(differ.currentList, position).take(count))
        notifyItemRangeInserted(position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        wrappers.subList(position, position + count).clear()
        if (adapterListener != null) adapterListener!!.onWrappersUpdated()
        notifyItemRangeRemoved(position, count)
    }

    override fun onViewDetachedFromWindow(holder: AbsHolder<T>) {
        super.onViewDetachedFromWindow(holder)
        if (animationEnabled) holder.itemView.clearAnimation()
        if (holder is RecyclableViewHolder) holder.onViewDetachedFromWindow()
    }

    override fun onViewRecycled(holder: AbsHolder<T>) {
        super.onViewRecycled(holder)
        if (holder is RecyclableViewHolder) holder.onViewRecycled()
    }

    fun submitList(pagedList: PagedList<T>?) {
        differ.submitList(pagedList)
    }

    fun reset() {
        // A new differ is built instead of submitting null, and the wrapper lists and markers are
        // cleared before notifying, so the next bind sees no stale data.
        differ = AsyncPagedListDiffer(this, AsyncDifferConfig.Builder(diffCallback).build())
        wrapperTypesDictionary.clear()
        wrappers.clear()
        lastPosition = Int.MIN_VALUE
        selectedPositionItem = Int.MIN_VALUE
        notifyDataSetChanged()
    }

    private fun addWrappers(position: Int, wrappersToAdd: List<AbsWrapper<T>>) {
        // Try to find new wrappers to add
        for (wrapper in wrappersToAdd) {
            // Setting the event listener, if not done already
            if (wrapper.recyclerEventsListener == null) wrapper.recyclerEventsListener = recyclerEventListener
            val type = wrapper.type

            // Adding the wrapper if not yet found
            if (wrapperTypesDictionary[type] == null) {
                // We don't keep track of wrappers to remove !
                wrapperTypesDictionary.append(type, wrapper)
            }
        }

        // Adding the wrappers
        wrappers.addAll(position, wrappersToAdd)
        if (adapterListener != null) adapterListener!!.onWrappersUpdated()
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Items animate only when they show up beyond the furthest position animated so far, so
        // scrolling back up does not replay the animation.
        if (position > lastPosition) {
            viewToAnimate.startAnimation(AnimationUtils.loadAnimation(viewToAnimate.context, R.anim.enter_from_bottom))
            lastPosition = position
        }
    }

    fun setAdapterListener(adapterListener: AdapterListener?) {
        this.adapterListener = adapterListener
    }

    fun setEventsListener(recyclerEventListener: RecyclerEventListener?) {
        this.recyclerEventListener = recyclerEventListener
    }

    private fun doBind(holder: AbsHolder<T>, position: Int, payloads: List<Any>) {

        // Accessing the item lets the differ load more data when needed
        try {
            // The result is discarded; the call only signals the paged list to load around this
            // position, and its failure does not stop the bind.
            differ.getItem(position)
        } catch (e: Exception) {
            Log.e(logTag(), "Failed when calling differ.getItem, cannot load more data", e)
        }
        val businessObject = wrappers[position].businessObject
        if (businessObject != null) {
            // Selection is matched by position; with Int.MIN_VALUE no position is ever selected.
            holder.update(businessObject, selectedPositionItem == position, payloads)
            if (animationEnabled) setAnimation(holder.itemView, position)
        }
    }

    interface WrapperProvider<T> {
        fun getWrappersFromData(list: List<T>?, fromIndex: Int): List<AbsWrapper<T>>
    }
}

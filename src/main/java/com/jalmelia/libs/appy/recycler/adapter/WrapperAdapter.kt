/*
 * A generic RecyclerView adapter in which each row is an AbsWrapper that supplies its view type,
 * id, layout, holder factory and business object. setWrappers must run before rows are created. It
 * fills the row list and registers one wrapper per view type, and onCreateViewHolder uses that
 * wrapper to inflate the layout and build the holder. Each bind goes through doBind, which hands
 * the holder its payloads, its selection state and its business object, and can start an enter
 * animation. Click events from the wrappers pass through an internal listener. That listener can
 * update the selection and then forwards the event to the outside listener.
 */
package com.jalmelia.libs.appy.recycler.adapter

import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.WrapperTypesHelper
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.holder.base.RecyclableViewHolder
import com.jalmelia.libs.appy.recycler.listener.AdapterListener
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.utils.Loggable

import java.util.ArrayList

class WrapperAdapter<T> @JvmOverloads constructor(private val layoutInflater: LayoutInflater, private val animationEnabled: Boolean = false) :
    RecyclerView.Adapter<AbsHolder<T>>(), Loggable {

    var enableOnClickSelection = false // False by default
    private val wrapperTypesDictionary: SparseArray<AbsWrapper<T>> = SparseArray()
    private val wrappers: MutableList<AbsWrapper<T>> = ArrayList()
    var selectedPosition: Int? = null // Is @Nullable
        private set

    private var adapterEventListener: RecyclerEventListener? = null
    private var mAdapterListener: AdapterListener? = null
    /**
     * The highest position animated so far. It starts at Int.MIN_VALUE so the first row bound is
     * always animated.
     */
    private var lastPosition = Int.MIN_VALUE

    override fun logTag(): String = super.logTag()

    val itemTypes: List<Int>
        get() = WrapperTypesHelper.getItemTypesFromWrappers(this.wrappers)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AbsHolder<T> {
        // The first wrapper registered for a type supplies the layout and the holder for every row
        // of that type.
        val wrapper = wrapperTypesDictionary[viewType]
        val layoutToInflate = wrapper.layoutResourceId
        try {
            val view = layoutInflater.inflate(layoutToInflate, viewGroup, false)
            val holder = wrapper.extractHolder(view)
            // The holder is also stored as the view's tag, so code that has only the view can
            // reach it.
            view.tag = holder
            return holder!!
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to inflate the view !", e)
            throw e
        }
    }

    override fun onBindViewHolder(absHolder: AbsHolder<T>, position: Int) {
        doBind(absHolder, position, null)
    }

    override fun onBindViewHolder(absHolder: AbsHolder<T>, position: Int, payloads: List<Any>) {
        doBind(absHolder, position, payloads)
    }

    /**
     * RecyclerView uses this id only when stable ids are enabled with setHasStableIds.
     */
    override fun getItemId(position: Int): Long = wrappers[position].id

    override fun getItemCount(): Int = wrappers.size

    override fun getItemViewType(position: Int): Int = wrappers[position].type

    override fun onViewDetachedFromWindow(holder: AbsHolder<T>) {
        super.onViewDetachedFromWindow(holder)
        // Clearing the animation on detach stops a running enter animation from carrying over when
        // the view is reused.
        if (animationEnabled) {
            holder.itemView.clearAnimation()
        }

        if (holder is RecyclableViewHolder) {
            holder.onViewDetachedFromWindow()
        }
    }

    override fun onViewRecycled(holder: AbsHolder<T>) {
        super.onViewRecycled(holder)
        if (holder is RecyclableViewHolder) {
            holder.onViewRecycled()
        }
    }

    /**
     * Method that sets the wrappers to the adapter.
     *
     * @param wrappers The [List] of [AbsWrapper] to set the data.
     */
    fun setWrappers(wrappers: List<AbsWrapper<T>>) {
        this.wrappers.clear()
        this.wrappers.addAll(wrappers)
        // An event listener is attached only to wrappers that have none. The type dictionary is
        // never cleared, so a type registered by an earlier call keeps its first wrapper.
        for (currentWrapper in this.wrappers) {
            if (currentWrapper.recyclerEventsListener == null) {
                currentWrapper.recyclerEventsListener = wrappersEventListener
            }
            if (null == wrapperTypesDictionary[currentWrapper.type]) {
                wrapperTypesDictionary.append(currentWrapper.type, currentWrapper)
            }
        }
        // Notify the listener that the wrappers changed
        mAdapterListener?.onWrappersUpdated()
    }

    /**
     * Updates the selected position in the adapter.
     *
     * @param position A [Int] representing the position to select in the adapter.
     */
    fun updateSelectedPosition(position: Int, shouldNotifyItemChanged: Boolean = true, payloads: Any? = null) {
        // Example: with row 2 selected, calling this with 5 rebinds row 5 with the payloads and
        // row 2 without them. Selecting the same row again notifies it twice.
        val previousOne = selectedPosition
        selectedPosition = position

        // Update the RecyclerView content
        if (shouldNotifyItemChanged) {
            notifyItemChanged(position, payloads)
            previousOne?.let { notifyItemChanged(it) }
        }
    }

    fun setAdapterListener(adapterListener: AdapterListener?) {
        mAdapterListener = adapterListener
    }

    fun setRecyclerEventsListener(recyclerEventListener: RecyclerEventListener?) {
        adapterEventListener = recyclerEventListener
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(viewToAnimate.context, R.anim.enter_from_bottom)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    private fun doBind(absHolder: AbsHolder<T>, position: Int, payloads: List<Any>?) {
        // Payloads are set even when the business object is null, and in that case the holder is
        // not updated.
        absHolder.payloads = payloads

        val businessObject = wrappers[position].businessObject
        if (businessObject != null) {
            val selectedPos = this@WrapperAdapter.selectedPosition
            // Selection is matched by bind position, so it follows a position and not a particular
            // object.
            val isSelected = selectedPos != null && selectedPos == position
            absHolder.update(businessObject, isSelected, payloads)

            if (animationEnabled) {
                // Inject animation
                setAnimation(absHolder.itemView, position)
            }
        }
    }

    private val wrappersEventListener: RecyclerEventListener = object : RecyclerEventListener {
        override fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?) {
            if (this@WrapperAdapter.enableOnClickSelection && caller is AbsHolder<*>) {
                // The click selects the holder's current layout position, which is then rebound
                // through updateSelectedPosition.
                val position = caller.layoutPosition
                this@WrapperAdapter.updateSelectedPosition(position)
            }
            // The click is always forwarded, whether or not selection on click is enabled.
            this@WrapperAdapter.adapterEventListener?.onRecyclerItemClick(caller, businessObject, extraBundle)
        }
    }
}

package com.jalmelia.libs.appy.recycler.holder.base

/**
 * Implemented by a ViewHolder that releases its views.
 * [onViewRecycled] is called when the ViewHolder is recycled.
 * [onViewDetachedFromWindow] is called when its view is detached from the window.
 */
interface RecyclableViewHolder {
    /**
     * This is called when the holder is recycled, before it is rebound to new data.
     */
    fun onViewRecycled()
    /**
     * This may run without recycling, so the holder must stay reusable afterwards.
     */
    fun onViewDetachedFromWindow()
}

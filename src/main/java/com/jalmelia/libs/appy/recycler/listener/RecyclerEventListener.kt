package com.jalmelia.libs.appy.recycler.listener

import android.os.Bundle

/**
 * Listener representing an Adapter item event.
 */
interface RecyclerEventListener {

    /**
     * Recycler item click event.
     *
     * @param caller         the object that triggered the click
     * @param businessObject the item instance
     * @param extraBundle    a [Bundle] with custom params that can be used for action handling
     */
    fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?)
}

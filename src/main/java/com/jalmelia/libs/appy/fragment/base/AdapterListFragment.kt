/*
 * Gives list fragments a vertical LinearLayoutManager built from the recycler's context, and no
 * item decoration.
 */
package com.jalmelia.libs.appy.fragment.base

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

interface AdapterListFragment : ListFragment {
    override fun createItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(recyclerView.context)
}

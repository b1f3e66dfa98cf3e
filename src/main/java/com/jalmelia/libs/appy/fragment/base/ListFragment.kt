/*
 * Describes a list screen as an interface whose default onCreateView builds the whole view. It
 * inflates the layout, stores the inflater, the swipe layout, the recycler and its container in
 * the implementer's properties, and then asks the implementer for the adapter, layout manager and
 * decoration. onRefresh, refreshRecycler and getRecyclerViewWidth read those properties, so
 * onCreateView has to run first. Implementers may override the background color, the lateral
 * padding and the swipe-to-refresh switch.
 */
package com.jalmelia.libs.appy.fragment.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.CustomSpanSizeLookup
import com.jalmelia.libs.appy.utils.Loggable

interface ListFragment : CustomSpanSizeLookup.RecyclerSizeProvider, SwipeRefreshLayout.OnRefreshListener, Loggable {
    var inflater: LayoutInflater
    var swipeRefreshLayout: SwipeRefreshLayout
    var recyclerView: RecyclerView
    var recyclerViewContainer: View

    fun getListBackgroundColor() = R.color.list_background_color_light_grey
    fun getListLateralPadding() = 0

    fun isSwipeToRefreshEnabled() = false

    fun createAdapterImpl(): RecyclerView.Adapter<RecyclerView.ViewHolder>

    fun createLayoutManager(): LinearLayoutManager?

    fun onConfigurationChanged() {
        refreshRecycler()
    }

    @CallSuper
    fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.fragment_list, container, false)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // The fragment itself is the refresh listener, so a swipe calls onRefresh below.
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isEnabled = isSwipeToRefreshEnabled()
        recyclerView = view.findViewById(R.id.listFragmentRecyclerView)
        recyclerView.adapter = createAdapterImpl()
        recyclerView.layoutManager = createLayoutManager()
        createItemDecoration()?.let { recyclerView.addItemDecoration(it) }
        recyclerViewContainer = view.findViewById(R.id.listFragmentRecyclerViewContainer)
        recyclerViewContainer.setBackgroundResource(getListBackgroundColor())
        // Only the left and right sides are padded, and refreshRecycler applies the same padding
        // again later.
        recyclerViewContainer.setPadding(getListLateralPadding(), 0, getListLateralPadding(), 0)
        return view
    }

    fun createItemDecoration(): RecyclerView.ItemDecoration?

    // Hides the refresh indicator after a short delay
    @CallSuper
    override fun onRefresh() {
        // Overrides must call super, or nothing here resets the refresh spinner after 1000 ms.
        swipeRefreshLayout.postDelayed({
            setRefreshState(false)
        }, 1000L)
    }

    fun setRefreshState(isRefreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = isRefreshing
    }

    @CallSuper
    fun refreshRecycler() {
        // Reads the padding again, so a configuration change can change it.
        recyclerViewContainer.setPadding(getListLateralPadding(), 0, getListLateralPadding(), 0)
    }

    /**
     * This is 0 until the recycler has been laid out.
     */
    override fun getRecyclerViewWidth(): Int? = recyclerView.width
}

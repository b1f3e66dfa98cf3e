/*
 * Builds an abstract list screen by joining AbsResourceFragment's handling of data of type T with
 * the default list behaviour in WrapperAdapterListFragment. Where both supertypes supply a member,
 * Kotlin needs an explicit override, so most members here just forward to one chosen parent
 * through a qualified super call. When data arrives, updateUiFromData turns it into wrappers for
 * the RecyclerView's adapter.
 */
package com.jalmelia.libs.appy.fragment.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.CustomSpanSizeLookup
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

abstract class AbsAdapterListResourceFragment<T> : AbsResourceFragment<T>(),
    WrapperAdapterListFragment<T> {

    override fun getBackgroundColorResId(): Int? = R.color.background_color_default
    /**
     * Reading any of these lateinit properties before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override lateinit var recyclerViewContainer: View

    @CallSuper
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The qualified call picks the interface's view setup over the one AbsResourceFragment
        // inherits from Fragment.
        return super<WrapperAdapterListFragment>.onCreateView(layoutInflater, container, savedInstanceState)
    }

    override fun createLayoutManager(): LinearLayoutManager? {
        return super<WrapperAdapterListFragment>.createLayoutManager()
    }

    override lateinit var recyclerView: RecyclerView
    override lateinit var wrapperAdapter: WrapperAdapter<T>

    @CallSuper
    override fun updateUiFromData(data: T) {
        super.updateUiFromData(data)
        // The cast needs the RecyclerView's current adapter to be a WrapperAdapter, or it throws
        // ClassCastException. The unchecked cast of the wrapper list is only checked when the
        // adapter uses the elements.
        @Suppress("UNCHECKED_CAST")
        (recyclerView.adapter as WrapperAdapter<Any>).setWrappers(createWrappersImpl(data) as List<AbsWrapper<Any>>)
        // The whole list is redrawn, since setWrappers may replace every item.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override lateinit var gridLayoutManager: GridLayoutManager
    override lateinit var customSpanSizeCustomizer: CustomSpanSizeLookup
    override lateinit var inflater: LayoutInflater

    override fun createAdapterImpl(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return super<WrapperAdapterListFragment>.createAdapterImpl()
    }

    override fun getListBackgroundColor(): Int {
        return super<WrapperAdapterListFragment>.getListBackgroundColor()
    }

    override fun getRecyclerViewWidth(): Int? {
        return super<WrapperAdapterListFragment>.getRecyclerViewWidth()
    }

    override fun getListLateralPadding(): Int {
        return super<WrapperAdapterListFragment>.getListLateralPadding()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The fragment's own handler runs before the interface's no-argument one, so both see the
        // new configuration.
        super<AbsResourceFragment>.onConfigurationChanged(newConfig)
        super<WrapperAdapterListFragment>.onConfigurationChanged()
    }

    override fun onRefresh() {
        // refreshImpl runs first, before the interface's refresh handling.
        refreshImpl()
        super<WrapperAdapterListFragment>.onRefresh()
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return super<WrapperAdapterListFragment>.createItemDecoration()
    }

    @CallSuper
    override fun refreshRecycler() {
        super<WrapperAdapterListFragment>.refreshRecycler()
    }

    override fun setRefreshState(isRefreshing: Boolean) {
        super<WrapperAdapterListFragment>.setRefreshState(isRefreshing)
    }

    override fun isSwipeToRefreshEnabled(): Boolean {
        return super<WrapperAdapterListFragment>.isSwipeToRefreshEnabled()
    }
}

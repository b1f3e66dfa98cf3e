/*
 * Paged list fragment that shows a view model's NetworkPagedList in a RecyclerView through a
 * PagedWrapperAdapter. The fragment acts as the adapter's WrapperProvider, so subclasses must
 * implement that interface's members. Each data update from AbsPagedFragment submits the paged
 * list to pagedAdapter. View creation, configuration changes and refresh are split between
 * AbsPagedFragment and the PagedAdapterListFragment interface. Pending ads load once the fragment
 * becomes visible.
 */
package com.jalmelia.libs.appy.fragment.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalmelia.libs.appy.recycler.CustomSpanSizeLookup
import com.jalmelia.libs.appy.recycler.ListAdsAndInFeedsComponent
import com.jalmelia.libs.appy.recycler.adapter.PagedWrapperAdapter
import com.jalmelia.libs.appy.vo.NetworkPagedList

abstract class AbsPagedListFragment<T : Any> : AbsPagedFragment<T>(), PagedAdapterListFragment<T>,
    PagedWrapperAdapter.WrapperProvider<T> {

    /**
     * Lateinit members required by PagedAdapterListFragment; reading one before assignment throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var inflater: LayoutInflater
    override lateinit var pagedAdapter: PagedWrapperAdapter<T>
    override lateinit var customSpanSizeCustomizer: CustomSpanSizeLookup
    override lateinit var gridLayoutManager: GridLayoutManager
    override lateinit var recyclerView: RecyclerView
    override lateinit var recyclerViewContainer: View
    /**
     * Returns this fragment, so it acts as the wrapper provider for its own adapter.
     */
    override val wrapperProvider: PagedWrapperAdapter.WrapperProvider<T>
        get() = this
    override lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Built with the fragment's lifecycle, so it outlives individual views.
     */
    protected val listAdsManager = ListAdsAndInFeedsComponent(lifecycle)

    private var useRoundedCorner = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read once per attach from the config provider.
        useRoundedCorner = configProvider.useImageRoundedCorner(context)
    }

    @CallSuper
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The interface default is chosen by name over AbsPagedFragment's inherited onCreateView.
        return super<PagedAdapterListFragment>.onCreateView(layoutInflater, container, savedInstanceState)
    }

    @CallSuper
    override fun updateUiFromData(data: NetworkPagedList<T>) {
        super.updateUiFromData(data)
        // When called from AbsPagedFragment, pagedList is never null here; an empty list is
        // submitted as well.
        pagedAdapter.submitList(data.pagedList)
    }


    @CallSuper
    override fun onConfigurationChanged(newConfig: Configuration) {
        super<AbsPagedFragment>.onConfigurationChanged(newConfig)
        // Fragment-side handling runs first, then the list adjusts to the new configuration.
        super<PagedAdapterListFragment>.onConfigurationChanged()
    }

    override fun onRefresh() {
        // refreshImpl sets LOADING and asks the view model to refresh before the interface's
        // refresh step.
        refreshImpl()
        super<PagedAdapterListFragment>.onRefresh()
    }

    @CallSuper
    override fun onRealVisibilityChanged(isNowVisible: Boolean) {
        super.onRealVisibilityChanged(isNowVisible)
        if (isNowVisible) {
            // Deferred ad loading starts only when the fragment is really visible.
            listAdsManager.loadPendingAdsAndInFeeds()
        }
    }

    /**
     * Grid mode is used either on every list, or only on lists outside a multi-pane screen,
     * as the config provider decides.
     */
    protected fun useGridMode(): Boolean {
        // A detached fragment never uses grid mode; the later context!! calls rely on this.
        if (context == null) return false
        // A null flag does not block grid mode; only true does.
        if (isNonGridFragment == true) return false

        // Example: all-lists true gives grid mode even inside a multi-pane screen; otherwise a
        // multi-pane fragment gets a list.
        return (configProvider.useGridModeOnAllLists(context!!)
                || ((isInMultiPaneFragment != true) && configProvider.useGridModeOnNonDualPaneLists(context!!)))
    }
}

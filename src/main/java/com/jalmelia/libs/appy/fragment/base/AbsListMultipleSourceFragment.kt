/*
 * Base fragment that pairs several data sources with a RecyclerView list fed by a wrapper adapter.
 * It implements the WrapperAdapterListFragment members through lateinit properties, which must be
 * assigned before they are read. View creation, configuration changes and refresh are passed on to
 * both supertypes. When the fragment becomes visible, pending ads and in-feeds are loaded.
 */
package com.jalmelia.libs.appy.fragment.base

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
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter

abstract class AbsListMultipleSourceFragment : AbsMultipleDataSourceFragment(), WrapperAdapterListFragment<Any?> {

    /**
     * These lateinit properties fill the interface's abstract members; reading one before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    override lateinit var inflater: LayoutInflater

    override lateinit var wrapperAdapter: WrapperAdapter<Any?>

    override lateinit var customSpanSizeCustomizer: CustomSpanSizeLookup

    override lateinit var gridLayoutManager: GridLayoutManager

    override lateinit var recyclerView: RecyclerView

    override lateinit var recyclerViewContainer: View

    /**
     * Built at construction from the fragment's lifecycle, not the view lifecycle, so it lives as
     * long as the fragment object.
     */
    protected val listAdsManager = ListAdsAndInFeedsComponent(lifecycle)

    override lateinit var swipeRefreshLayout: SwipeRefreshLayout

    @CallSuper
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both supertypes supply onCreateView, so the interface default is chosen by name;
        // AbsMultipleDataSourceFragment's version is not run here.
        return super<WrapperAdapterListFragment>.onCreateView(layoutInflater, container, savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<AbsMultipleDataSourceFragment>.onConfigurationChanged(newConfig)
        // Runs after the Fragment-side handler, so the list reacts to the new configuration
        // second.
        super<WrapperAdapterListFragment>.onConfigurationChanged()
    }

    @CallSuper
    override fun onRealVisibilityChanged(isNowVisible: Boolean) {
        super.onRealVisibilityChanged(isNowVisible)
        if (isNowVisible) {
            // Ads and in-feeds wait until the fragment is really visible, not just created.
            listAdsManager.loadPendingAdsAndInFeeds()
        }
    }

    override fun onRefresh() {
        // The data reload starts before the interface's own refresh handling runs.
        refreshImpl()
        super<WrapperAdapterListFragment>.onRefresh()
    }

    /**
     * Grid mode is used either on every list, or only on lists outside a multi-pane screen,
     * as the config provider decides.
     */
    protected fun useGridMode(): Boolean {
        // A detached fragment gets false; the later context!! calls rely on this check.
        if (context == null) return false
        // Only an explicit true opts out; a null isNonGridFragment still allows grid mode.
        if (isNonGridFragment == true) return false

        // Example: all-lists off, non-dual-pane on, isInMultiPaneFragment null gives true; the
        // same fragment with isInMultiPaneFragment true gives false.
        return (configProvider.useGridModeOnAllLists(context!!)
                || ((isInMultiPaneFragment != true) && configProvider.useGridModeOnNonDualPaneLists(context!!)))
    }

}

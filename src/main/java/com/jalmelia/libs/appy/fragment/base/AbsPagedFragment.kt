/*
 * Drives a paged screen from a view model that a subclass supplies. In onActivityCreated it
 * observes that view model's data and turns each NetworkPagedList into a loading status plus a
 * data update. Refresh sets LOADING and asks the view model to reload. Without arguments no view
 * model is created and nothing is observed.
 */
package com.jalmelia.libs.appy.fragment.base

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import com.jalmelia.libs.appy.viewmodel.AbsPagedViewModel
import com.jalmelia.libs.appy.vo.NetworkPagedList
import com.jalmelia.libs.appy.vo.Status

abstract class AbsPagedFragment<T> : AbsFragment() {

    /**
     * Stays null when arguments are missing, so refreshImpl then only shows LOADING.
     */
    private var viewModel: AbsPagedViewModel<T>? = null

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            viewModel = getPagedViewModelImpl()
            // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
            viewModel?.getData(it)?.observe(
                /* owner = */ viewLifecycleOwner,
                /* observer = */ Observer(){ networkPagedList ->
                    updateUiFromPagedList(networkPagedList)
                }
            )
        }

    }

    abstract fun getPagedViewModelImpl(): AbsPagedViewModel<T>?

    override fun refreshImpl() {
        // Refresh is ignored while detached.
        if (context == null) return

        updateLoadingStatus(Status.LOADING)
        viewModel?.refresh()
    }

    private fun updateUiFromPagedList(networkPagedList: NetworkPagedList<T>?) {
        if (context == null) return

        when {
            (networkPagedList == null) -> {
                // A null emission is treated as a retryable error.
                updateLoadingStatus(Status.ERROR_CAN_RETRY)
            }
            else -> {
                // A non-empty list sets SUCCESS. An empty list is still passed to
                // updateUiFromData, but the status is left as it was.
                networkPagedList.pagedList?.let { pagedList ->
                    if (!pagedList.isEmpty()) {
                        updateLoadingStatus(Status.SUCCESS)
                    }
                    updateUiFromData(networkPagedList)
                }

                // Applied after the data step, so a network status such as an error replaces the
                // SUCCESS set above. LOADING is skipped here.
                networkPagedList.networkStatus?.let { status ->
                    if (status != Status.LOADING) {
                        updateLoadingStatus(status)
                    }
                }
            }
        }
    }

    /**
     * Empty hook that subclasses extend to render each non-null paged list.
     */
    @CallSuper
    open fun updateUiFromData(data: NetworkPagedList<T>) {

    }

}

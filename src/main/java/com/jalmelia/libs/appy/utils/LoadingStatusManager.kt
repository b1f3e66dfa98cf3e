package com.jalmelia.libs.appy.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jalmelia.libs.appy.vo.Status

/**
 * Contract for a screen part that shows loading, error and content states driven by a Status
 * LiveData, and that can merge the loading state of other managers into its own.
 */
interface LoadingStatusManager {

    fun getLoadingStatus(): MutableLiveData<Status>
    val loadingManagerLifeCycleOwner: LifecycleOwner
    val loadingStrategy: LoadingStrategy
        get() = LoadingStrategy.SHOW_THIS_STATUS

    fun showLoading() {}
    fun showOverlayLoading() {}
    fun hideLoading() {}

    fun bindLoadingAndErrorViewToStatus() {}
    fun enableLoadingViews(value: Boolean)

    fun showError(showRetry: Boolean) {}
    fun hideError() {}

    fun showContent() {}
    fun hideContent() {}

    fun updateLoadingStatus(status: Status)

    /**
     * Called once per set of managers. Each call adds new observers, so calling it again for the
     * same managers reports their changes twice.
     */
    fun bindToOtherLoadingStatusManagers(managers: List<LoadingStatusManager>) {
        // with SHOW_OTHERS_STATUS this loading manager is not bound to any
        // other loading status manager and simply reports success;
        // with SHOW_THIS_STATUS it reports loading while any of the other
        // managers is still loading
        when (loadingStrategy) {
            LoadingStrategy.SHOW_OTHERS_STATUS -> {
                updateLoadingStatus(Status.SUCCESS)
            }
            LoadingStrategy.SHOW_THIS_STATUS -> {
                // observe the loading status of the other managers
                val loadingStatuses = HashSet<LoadingStatusManager>()
                for (otherLoadingStatusManager in managers) {
                    otherLoadingStatusManager.getLoadingStatus().observe(
                        otherLoadingStatusManager.loadingManagerLifeCycleOwner,
                        object : Observer<Status?> {
                            override fun onChanged(status: Status?) {
                                if (status != null) {
                                    when (status) {
                                        // add returns false when this manager is already loading,
                                        // so repeated LOADING values do not report LOADING again.
                                        Status.LOADING -> if (loadingStatuses.add(otherLoadingStatusManager)) {
                                            updateLoadingStatus(Status.LOADING)
                                        }
                                        // Errors are folded into SUCCESS here. An error from one
                                        // manager does not end loading while another is still in
                                        // the set.
                                        Status.ERROR_CAN_RETRY, Status.ERROR_BLOCKING, Status.SUCCESS ->
                                            // do not allow to be error in case any list is still loading (shimmering)
                                            if (loadingStatuses.remove(
                                                    otherLoadingStatusManager
                                                ) && loadingStatuses.isEmpty()
                                            ) {
                                                updateLoadingStatus(Status.SUCCESS)
                                            }
                                    }
                                }
                            }
                        }
                    )
                    // Turned off for every bound manager so only this manager shows loading views
                    // while it tracks the combined state.
                    otherLoadingStatusManager.enableLoadingViews(false)
                }
            }
        }
    }

    enum class LoadingStrategy {
        SHOW_THIS_STATUS, // show this loading status
        SHOW_OTHERS_STATUS // show others loading status
    }
}

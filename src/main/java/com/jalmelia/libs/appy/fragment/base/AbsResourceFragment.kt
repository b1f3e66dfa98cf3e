package com.jalmelia.libs.appy.fragment.base

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import com.jalmelia.libs.appy.viewmodel.AbsResourceViewModel
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status

/**
 * Base for fragments that observe one resource from a view model built from the fragment
 * arguments: the resource's status drives the loading views and its data the UI.
 */
abstract class AbsResourceFragment<T> : AbsFragment() {

    private var resourceViewModel: AbsResourceViewModel<T>? = null

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A screen whose mandatory arguments are not there yet loads later, through observeData.
        arguments?.takeIf { hasMandatoryArguments(it) }?.let { observeData(it) }
    }

    abstract fun getResourceViewModelImpl(): AbsResourceViewModel<T>?

    open fun hasMandatoryArguments(bundle: Bundle): Boolean = true

    /**
     * Needs a view, because viewLifecycleOwner throws before onCreateView or after onDestroyView.
     * It replaces the view model that refresh uses.
     */
    fun observeData(bundle: Bundle) {
        resourceViewModel = getResourceViewModelImpl()
        resourceViewModel?.getData(bundle)?.observe(viewLifecycleOwner, Observer { updateUiFromResource(it) })
    }

    override fun refreshImpl() {
        if (context == null) return
        updateLoadingStatus(Status.LOADING)
        resourceViewModel?.refresh()
    }

    private fun updateUiFromResource(resource: Resource<T>?) {
        if (context == null) return
        // A null resource or SUCCESS without data counts as a retryable error. LOADING and error
        // statuses pass on without their data.
        when (resource?.status) {
            null -> updateLoadingStatus(Status.ERROR_CAN_RETRY)
            Status.SUCCESS -> {
                val data = resource.data
                if (data == null) {
                    updateLoadingStatus(Status.ERROR_CAN_RETRY)
                } else {
                    // Status is set before the data, and updateUiFromData only ever gets non-null
                    // data.
                    updateLoadingStatus(Status.SUCCESS)
                    updateUiFromData(data)
                }
            }
            else -> updateLoadingStatus(resource.status)
        }
    }

    @CallSuper
    open fun updateUiFromData(data: T) {

    }
}

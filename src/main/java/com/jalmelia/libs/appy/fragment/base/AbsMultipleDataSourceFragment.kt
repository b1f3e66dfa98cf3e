package com.jalmelia.libs.appy.fragment.base

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import com.jalmelia.libs.appy.viewmodel.AbsMultipleDataSourceViewModel
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status

/**
 * Base for fragments fed by several sources merged in one view model: each value reaches
 * updateUiFromData; the screen is loaded once the subclass says its mandatory data is there.
 */
abstract class AbsMultipleDataSourceFragment : AbsFragment() {

    private var multipleDataSourceViewModel: AbsMultipleDataSourceViewModel? = null

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments the view model gets an empty bundle, never null.
        val bundle = arguments ?: Bundle()
        multipleDataSourceViewModel = getMultipleDataSourceViewModelImpl()
        // Tied to the view lifecycle, so the observer goes with the view and is added again with a
        // new one.
        multipleDataSourceViewModel?.getDataList(bundle)?.observe(viewLifecycleOwner, Observer { updateUiFromData(it) })
    }

    abstract fun getMultipleDataSourceViewModelImpl(): AbsMultipleDataSourceViewModel

    override fun refreshImpl() {
        if (context == null) return
        updateLoadingStatus(Status.LOADING)
        multipleDataSourceViewModel?.refresh()
    }

    /**
     * Error resources are shown here; loaded data is the subclass's to use.
     */
    @CallSuper
    open fun updateUiFromData(data: Any?) {
        if (context == null) return
        // Only error statuses are shown here; the loading view stays until the subclass calls
        // onMandatoryDataLoaded.
        if (data is Resource<*> && (data.status == Status.ERROR_CAN_RETRY || data.status == Status.ERROR_BLOCKING)) {
            updateLoadingStatus(data.status)
        }
    }

    @CallSuper
    open fun onMandatoryDataLoaded() {
        updateLoadingStatus(Status.SUCCESS)
    }
}

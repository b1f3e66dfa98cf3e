package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.jalmelia.libs.appy.repository.GetPageRepository
import com.jalmelia.libs.appy.repository.ProgramRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.page.Page

/**
 * Concrete [AbsMultipleDataSourceViewModel] which provides a page and,
 * optionally, the current program, loading these two resources
 * under the same [LiveData]
 */
class GetPageViewModel : AbsMultipleDataSourceViewModel() {
    /**
     * Replaced on every bind; the earlier instance is detached through listOfLiveDataProviders,
     * not through this field.
     */
    private lateinit var pageLiveData : LiveData<Resource<Page>>
    /**
     * Set only when "load_programs" is true, so reading it otherwise would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentProgramLiveData : LiveData<Resource<Program>>

    /**
     * Trigger the repository load of the page and fetch it from the network or the local database
     */
    override fun bindSourcesToMediator(
        mediatorLiveData: MediatorLiveData<Any>,
        bundle: Bundle,
        forceNetwork: Boolean
    ) {
        // Both strings may be null when the extras are missing and are passed on as is.
        val adTarget = bundle.getString("ad_target", null)
        val pageUrl = bundle.getString("page_url", null)
        pageLiveData =
            GetPageRepository.getPage(pageUrl, bundle.getBoolean("enable_recommendations"), adTarget, bundle.getBoolean("is_home_page"))

        // Page and program results share one mediator, so its value is whichever arrived last.
        mediatorLiveData.addSource(pageLiveData) {
            mediatorLiveData.value = it
        }

        // Registered so the next load or refresh detaches it; an unregistered source would throw
        // when added again.
        listOfLiveDataProviders.add(pageLiveData)

        // The "load_programs" flag is read again on every bind, so a refresh with the same bundle
        // repeats the same choice.
        if (bundle.getBoolean("load_programs")) {
            currentProgramLiveData = ProgramRepository.loadCurrentProgram()

            mediatorLiveData.addSource(currentProgramLiveData) {
                mediatorLiveData.value = it
            }

            listOfLiveDataProviders.add(currentProgramLiveData)
        }
    }
}

package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.repository.FrequenciesRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.Frequency

/**
 * ViewModel for the Radio Frequencies module
 *
 * @see AbsResourceViewModel
 */
class FrequenciesViewModel : AbsResourceViewModel<List<Frequency>>() {
    /**
     * Triggers the retrieve of the frequencies list
     */
    override fun loadResourceFromRepo(
        bundle: Bundle,
        forceNetwork: Boolean
    ): LiveData<Resource<List<Frequency>>> {
        // Bundle and forceNetwork are both ignored, so every call, refresh included, asks the
        // repository for the full list the same way.
        return FrequenciesRepository.getFrequencies()
    }
}

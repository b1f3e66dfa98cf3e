package com.jalmelia.libs.appy.repository

import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.Frequency
import com.jalmelia.libs.itineris.repo.RemoteDataSource

/**
 * Repository containing the list of frequencies for this radio
 */
object FrequenciesRepository {

    /**
     * Loads the list of frequencies from the server
     *
     * @return a LiveData object with a list of frequencies
     */
    fun getFrequencies(): LiveData<Resource<List<Frequency>>> {
        // Loads the frequencies through ResourceCall, so loading and error states reach observers
        // in the same way as the other repositories.
        return object : ResourceCall<List<Frequency>>() {
            override fun callImpl(): List<Frequency> {
                // Passes false as the only argument, whereas ArticleRepository lets callers choose
                // this flag.
                return RemoteDataSource.apiGetFrequencies(false)
            }
        }.call()
    }
}

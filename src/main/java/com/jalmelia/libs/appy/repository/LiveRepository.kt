package com.jalmelia.libs.appy.repository

import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.repo.RemoteDataSource

/**
 * Repository used to retrieve the audio live URL
 */
object LiveRepository {

    /**
     * Retrieves the audio live URL
     *
     * @return a LiveData object with a URL to the current audio live
     */
    fun loadAudioLiveUrl(): LiveData<Resource<String>> {
        // Emits the live URL string as a Resource, so failures reach observers rather than being
        // thrown.
        return object : ResourceCall<String>() {
            override fun callImpl(): String {
                // Passes false as the only argument, the same fixed flag used by the frequency
                // fetch.
                return RemoteDataSource.apiGetAudioLiveUrl(false)
            }
        }.call()
    }

}

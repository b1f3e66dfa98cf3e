package com.jalmelia.libs.appy.repository

import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.DirectStudioMessage
import com.jalmelia.libs.itineris.model.DirectStudioResponse
import com.jalmelia.libs.itineris.repo.RemoteDataSource

/**
 * Repository used to post Direct Studio messages
 */
object DirectStudioRepository {

    /**
     * Posts a new Direct Studio Message
     *
     * @param directsStudioMessageMessage The Message with all data
     *
     * @return a LiveData object with a direct studio response
     */
    fun postMessage(directsStudioMessageMessage: DirectStudioMessage): LiveData<Resource<DirectStudioResponse>> {
        // Each field of the message is passed separately, in the order pseudo, uuid, email, phone,
        // message. Reordering the fields here would send values under the wrong parameters.
        return object : ResourceCall<DirectStudioResponse>() {
            override fun callImpl(): DirectStudioResponse {
                // This is a post, so each time the LiveData is created the message may be
                // submitted again.
                return RemoteDataSource.apiPostDirectStudioMessage(
                    directsStudioMessageMessage.pseudo,
                    directsStudioMessageMessage.uuid,
                    directsStudioMessageMessage.email,
                    directsStudioMessageMessage.phone,
                    directsStudioMessageMessage.message
                )
            }
        }.call()
    }
}

/*
 * Sends a chat message through DirectStudioRepository and exposes the server response as a
 * Resource, reusing AbsResourceViewModel's single-source mediator and refresh handling.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.repository.DirectStudioRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.DirectStudioMessage
import com.jalmelia.libs.itineris.model.DirectStudioResponse

class DirectStudioViewModel : AbsResourceViewModel<DirectStudioResponse>() {
    /**
     * Uses the Repository to communicate with the server side
     */
    override fun loadResourceFromRepo(
        bundle: Bundle,
        forceNetwork: Boolean
    ): LiveData<Resource<DirectStudioResponse>> {
        // forceNetwork is ignored, so refresh() posts the stored bundle's message again; a missing
        // or differently typed "msg" entry makes the cast throw.
        return DirectStudioRepository.postMessage(bundle.get("msg") as DirectStudioMessage)
    }
}

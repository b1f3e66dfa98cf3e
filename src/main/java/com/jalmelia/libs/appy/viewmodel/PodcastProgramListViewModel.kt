/*
 * Supplies the podcast program list to the shared resource-loading base view model.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.repository.PodcastRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.PodcastProgram

class PodcastProgramListViewModel : AbsResourceViewModel<List<PodcastProgram>>() {

    /**
     * The bundle is ignored, and only forceNetwork is passed on to the repository.
     */
    override fun loadResourceFromRepo(bundle: Bundle, forceNetwork: Boolean): LiveData<Resource<List<PodcastProgram>>> {

        return PodcastRepository.loadPodcastProgramList(forceNetwork)

    }

}

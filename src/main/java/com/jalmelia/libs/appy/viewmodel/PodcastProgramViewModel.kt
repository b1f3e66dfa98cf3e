/*
 * Supplies a single podcast program, chosen by title from the bundle, to the shared
 * resource-loading base view model.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.repository.PodcastRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.PodcastProgram

class PodcastProgramViewModel : AbsResourceViewModel<PodcastProgram>() {

    override fun loadResourceFromRepo(bundle: Bundle, forceNetwork: Boolean): LiveData<Resource<PodcastProgram>> {

        // A missing program_title entry throws NullPointerException here.
        return PodcastRepository.loadPodcastProgram(bundle.getString("program_title")!!, forceNetwork)

    }

}

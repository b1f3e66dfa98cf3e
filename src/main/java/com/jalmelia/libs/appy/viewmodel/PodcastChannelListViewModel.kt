/*
 * Loads the podcast channels of the program named in the bundle and passes forceNetwork through to
 * the repository.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.repository.PodcastRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.PodcastChannel

class PodcastChannelListViewModel : AbsResourceViewModel<List<PodcastChannel>>() {

    override fun loadResourceFromRepo(bundle: Bundle, forceNetwork: Boolean): LiveData<Resource<List<PodcastChannel>>> {
        // A bundle without "program_title" makes !! throw a NullPointerException.
        return PodcastRepository.loadPodcastChannelList(bundle.getString("program_title")!!, forceNetwork)
    }
}

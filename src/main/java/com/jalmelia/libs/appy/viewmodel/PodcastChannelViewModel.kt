/*
 * Loads a single podcast channel, identified by its channel title and program title, and honors
 * forceNetwork.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.repository.PodcastRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.PodcastChannel

class PodcastChannelViewModel : AbsResourceViewModel<PodcastChannel>() {

    override fun loadResourceFromRepo(bundle: Bundle, forceNetwork: Boolean): LiveData<Resource<PodcastChannel>> {
        // Both titles are required, and either one missing throws at !!; the repository takes the
        // channel title first.
        return PodcastRepository.loadPodcastChannelFromProgram(bundle.getString("channel_title")!!, bundle.getString("program_title")!!, forceNetwork)
    }
}

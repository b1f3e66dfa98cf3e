/*
 * Binds the channel item list and four playback sources (state, track, buffer position, play
 * position) to one mediator for the player screen. All five forward their values into the same
 * MediatorLiveData<Any>, so observers see whichever source emitted last and must tell the value
 * types apart. Unlike in the item-list view model, the channel source stays attached after it
 * loads.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.jalmelia.libs.appy.repository.PodcastRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.wavy.AudioHelper

class PodcastPlayerViewModel : AbsMultipleDataSourceViewModel() {

    private lateinit var channelDataLiveData: LiveData<Resource<PodcastChannel>>

    @MainThread
    override fun bindSourcesToMediator(
        mediatorLiveData: MediatorLiveData<Any>,
        bundle: Bundle,
        forceNetwork: Boolean
    ) {

        // A null from the repository fails here with NullPointerException instead of leaving the
        // lateinit field unset.
        channelDataLiveData =
                PodcastRepository.loadPodcastChannelItemList(bundle.getString("channel_title")!!, bundle.getString("program_title")!!, 100, forceNetwork)
                    ?: throw NullPointerException()

        mediatorLiveData.addSource(channelDataLiveData) { mediatorLiveData.value = it }
        listOfLiveDataProviders.add(channelDataLiveData)

        // Nothing here removes these sources, so they keep feeding the mediator for as long as it
        // is active.
        mediatorLiveData.addSource(AudioHelper.getPodcastStateLiveData()) { mediatorLiveData.value = it }
        listOfLiveDataProviders.add(AudioHelper.getPodcastStateLiveData())
        mediatorLiveData.addSource(AudioHelper.getPodcastTrackLiveData()) { mediatorLiveData.value = it }
        listOfLiveDataProviders.add(AudioHelper.getPodcastTrackLiveData())
        mediatorLiveData.addSource(AudioHelper.getBufferPositionLiveData()) { mediatorLiveData.value = it }
        listOfLiveDataProviders.add(AudioHelper.getBufferPositionLiveData())
        mediatorLiveData.addSource(AudioHelper.getPlayPositionLiveData()) { mediatorLiveData.value = it }
        listOfLiveDataProviders.add(AudioHelper.getPlayPositionLiveData())

    }

}

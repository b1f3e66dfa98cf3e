/*
 * Loads a channel's item list into a shared mediator, then switches to following playback once the
 * load succeeds. Each source's emissions are copied straight into the mediator, and
 * listOfLiveDataProviders is kept in step as sources are attached and removed. On SUCCESS the
 * channel source is replaced by the track source, and the first track update attaches the
 * playback-state source. On an error status the channel source is dropped with nothing in its
 * place.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.jalmelia.libs.appy.repository.PodcastRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.wavy.AudioHelper

class PodcastItemListViewModel : AbsMultipleDataSourceViewModel() {

    private var channelDataLiveData: LiveData<Resource<PodcastChannel>>? = null

    /**
     * Set on the first track emission and never reset, so a later bind on the same instance does
     * not attach the state source again.
     */
    var didAddPodcastStateSource = false

    @MainThread
    override fun bindSourcesToMediator(
        mediatorLiveData: MediatorLiveData<Any>,
        bundle: Bundle,
        forceNetwork: Boolean
    ) {

        channelDataLiveData =
                PodcastRepository.loadPodcastChannelItemList(bundle.getString("channel_title")!!, bundle.getString("program_title")!!, 100, forceNetwork)

        // If the repository returns null, no source is attached at all.
        channelDataLiveData?.let { data ->

            mediatorLiveData.addSource(data) {

                // Forwarded before the status check, so observers also receive the SUCCESS or
                // error resource itself.
                mediatorLiveData.value = it

                // Once the channel has loaded, stop observing it and follow the playing track instead
                if (it?.status == Status.SUCCESS) {

                    mediatorLiveData.removeSource(data)
                    listOfLiveDataProviders.remove(data)

                    mediatorLiveData.addSource(AudioHelper.getPodcastTrackLiveData()) {

                        mediatorLiveData.value = it

                        // The playback state source is only attached on the first track update
                        if (!didAddPodcastStateSource) {
                            didAddPodcastStateSource = true
                            mediatorLiveData.addSource(AudioHelper.getPodcastStateLiveData()) { mediatorLiveData.value = it }
                            listOfLiveDataProviders.add(AudioHelper.getPodcastStateLiveData())
                        }

                    }

                    listOfLiveDataProviders.add(AudioHelper.getPodcastTrackLiveData())

                } else if (it?.status == Status.ERROR_CAN_RETRY || it?.status == Status.ERROR_BLOCKING) {

                    mediatorLiveData.removeSource(data)
                    listOfLiveDataProviders.remove(data)

                }

            }

            listOfLiveDataProviders.add(data)

        }

    }

}

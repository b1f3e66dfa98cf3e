/*
 * Gathers radio screen data (flash podcasts, the live audio URL, the current program) and the
 * podcast and live player states and tracks from AudioHelper into one MediatorLiveData. Every
 * source forwards its raw value unchanged, so the mediator holds whichever value arrived last,
 * typed only as Any, and its observer has to tell them apart by type. Each source is also appended
 * to the inherited listOfLiveDataProviders right after it is attached.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.appy.repository.LiveRepository
import com.jalmelia.libs.appy.repository.ProgramRepository
import com.jalmelia.libs.appy.repository.RadioRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.live.LiveAudioState
import com.jalmelia.libs.wavy.model.live.LiveAudioTrack
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioState
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioTrack

/**
 * Load multiple sources to populate fragment view
 */
class RadioFragmentViewModel : AbsMultipleDataSourceViewModel() {

    /**
     * Fields keep the repository LiveData so the same instance is both attached to the mediator
     * and recorded in listOfLiveDataProviders; they stay null until bindSourcesToMediator runs.
     */
    private var flashesLiveData : LiveData<Resource<List<PodcastItem?>>>? = null
    private var liveUrlLiveData : LiveData<Resource<String>>? = null
    private var currentProgramLiveData : LiveData<Resource<Program>>? = null

    override fun bindSourcesToMediator(mediatorLiveData: MediatorLiveData<Any> , bundle: Bundle, forceNetwork : Boolean) {

        // A null radio category id skips only the flashes source; the live URL, program and player
        // sources below are still bound.
        val radioCategoryId = RemoteConfigValuesHelper.radio

        // add source
        radioCategoryId?.let {
            // Flashes are loaded by the radio category id, so their list is tied to whatever id
            // RemoteConfigValuesHelper.radio currently holds.
            flashesLiveData = RadioRepository.loadFlashs(it)
            mediatorLiveData.addSource(flashesLiveData!!) { t : Resource<List<PodcastItem?>>? ->
                mediatorLiveData.value = t
            }
            listOfLiveDataProviders.add(flashesLiveData!!)
        }

        // The live URL and current program need no bundle data; bundle and forceNetwork are not
        // read anywhere in this method.
        liveUrlLiveData = LiveRepository.loadAudioLiveUrl()
        mediatorLiveData.addSource(liveUrlLiveData!!) { t : Resource<String>? ->
            mediatorLiveData.value = t
        }
        listOfLiveDataProviders.add(liveUrlLiveData!!)

        currentProgramLiveData = ProgramRepository.loadCurrentProgram()
        mediatorLiveData.addSource(currentProgramLiveData!!) { t : Resource<Program>? ->
            mediatorLiveData.value = t
        }
        listOfLiveDataProviders.add(currentProgramLiveData!!)

        // Observe podcast player state
        mediatorLiveData.addSource(AudioHelper.getPodcastStateLiveData()) { state: PodcastAudioState? ->
            mediatorLiveData.value = state
        }
        // AudioHelper is queried again here rather than reusing the value passed to addSource, so
        // both calls must hand back the same LiveData for the recorded provider to match the
        // attached source.
        listOfLiveDataProviders.add(AudioHelper.getPodcastStateLiveData())

        // Observe live player state
        mediatorLiveData.addSource(AudioHelper.getLiveStateLiveData()) { state: LiveAudioState? ->
            mediatorLiveData.value = state
        }
        listOfLiveDataProviders.add(AudioHelper.getLiveStateLiveData())

        // Observe podcast track LiveData,
        // notifying the UI any time a track change happen.
        mediatorLiveData.addSource(AudioHelper.getPodcastTrackLiveData()) { track: PodcastAudioTrack? ->
            mediatorLiveData.value = track
        }
        listOfLiveDataProviders.add(AudioHelper.getPodcastTrackLiveData())

        // Observe live track LiveData.
        mediatorLiveData.addSource(AudioHelper.getLiveTrackLiveData()) { track: LiveAudioTrack? ->
            mediatorLiveData.value = track
        }
        listOfLiveDataProviders.add(AudioHelper.getLiveTrackLiveData())

    }
}

/*
 * Merges five live sources (shows, the current program, the live audio URL, the audio player's
 * live state and the live audio poll) into one mediator. Each source's emissions are written
 * straight into it, so observers receive values of mixed types and must tell them apart. Each
 * source is also appended to the base class's listOfLiveDataProviders. Because the observers call
 * setValue, binding must run on the main thread.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.jalmelia.libs.appy.repository.LiveRepository
import com.jalmelia.libs.appy.repository.PollRepository
import com.jalmelia.libs.appy.repository.ProgramRepository
import com.jalmelia.libs.appy.repository.ShowRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.Show
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.wavy.AudioHelper

class LiveAudioViewModel : AbsMultipleDataSourceViewModel() {

    /**
     * Each repository LiveData is kept in a field so the same instance goes to both addSource and
     * the provider list; the fields stay null until binding runs.
     */
    private var showsLiveData: LiveData<Resource<List<Show>>>? = null
    private var currentProgramLiveData: LiveData<Resource<Program>>? = null
    private var audioLiveUrlLiveData: LiveData<Resource<String>>? = null
    private var liveAudioPollLiveData: LiveData<Resource<Item>>? = null

    @MainThread
    override fun bindSourcesToMediator(mediatorLiveData: MediatorLiveData<Any>, bundle: Bundle, forceNetwork: Boolean) {
        showsLiveData = ShowRepository.loadShows()
        // The field is declared nullable, so it is read back with !! right after being assigned.
        mediatorLiveData.addSource(showsLiveData!!, Observer { t -> mediatorLiveData.setValue(t as Any?) })
        listOfLiveDataProviders.add(showsLiveData)

        currentProgramLiveData = ProgramRepository.loadCurrentProgram()
        mediatorLiveData.addSource(currentProgramLiveData!!, Observer { t -> mediatorLiveData.setValue(t as Any?) })
        listOfLiveDataProviders.add(currentProgramLiveData)

        audioLiveUrlLiveData = LiveRepository.loadAudioLiveUrl()
        mediatorLiveData.addSource(audioLiveUrlLiveData!!, Observer { t -> mediatorLiveData.setValue(t as Any?) })
        listOfLiveDataProviders.add(audioLiveUrlLiveData)

        mediatorLiveData.addSource(AudioHelper.getLiveStateLiveData(), Observer { t -> mediatorLiveData.setValue(t) })
        listOfLiveDataProviders.add(AudioHelper.getLiveStateLiveData())

        liveAudioPollLiveData = PollRepository.loadLiveAudioPoll()
        mediatorLiveData.addSource(liveAudioPollLiveData!!, Observer {t -> mediatorLiveData.setValue(t)})
        listOfLiveDataProviders.add(liveAudioPollLiveData)
    }
}

/*
 * Resolves a deep-link bundle into either a podcast channel or a whole podcast program and
 * publishes the result through one mediator. getData chooses the target: a program title plus a
 * channel title loads the channel, a program title alone loads the program, and a missing or empty
 * program title publishes null. If the channel load fails, it falls back to loading the program,
 * and a failure there publishes null. Loading states are ignored, so observers see only a finished
 * object or null.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.jalmelia.libs.appy.repository.PodcastRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.model.PodcastProgram

class PodcastDeeplinkViewModel : ViewModel() {

    private val _podcastLiveData = MediatorLiveData<Any>()
    /**
     * Exposes the mediator as read-only LiveData so callers cannot set values themselves.
     */
    val podcastLiveData: LiveData<Any> by lazy {
        _podcastLiveData
    }

    fun getData(extras: Bundle) {
        val programTitle = extras.getString("program_title")
        val channelTitle = extras.getString("channel_title")

        // An empty title counts the same as a missing one.
        if(programTitle != null && programTitle.isNotEmpty()) {
            if(channelTitle != null && channelTitle.isNotEmpty())
                getPodcastChannel(programTitle, channelTitle)
            else
                getPodcastProgram(programTitle)
        }
        else {
            // Publishing null lets observers handle a bad deep link the same way as a failed load.
            _podcastLiveData.value = null
        }
    }

    private fun getPodcastProgram(programTitle: String) {
        _podcastLiveData.addSource(PodcastRepository.loadPodcastProgram(programTitle, false), object : Observer<Resource<PodcastProgram>> {
            override fun onChanged(t: Resource<PodcastProgram>?) {
                // A null Resource falls to the else branch together with the non-final states and
                // is ignored.
                when(t?.status) {
                    Status.SUCCESS -> _podcastLiveData.value = t.data
                    Status.ERROR_CAN_RETRY, Status.ERROR_BLOCKING -> _podcastLiveData.value = null
                    else -> {}
                }
            }

        })
    }

    private fun getPodcastChannel(programTitle: String, channelTitle: String) {
        _podcastLiveData.addSource(PodcastRepository.loadPodcastChannelFromProgram(channelTitle, programTitle, false), object : Observer<Resource<PodcastChannel>> {
            override fun onChanged(t: Resource<PodcastChannel>?) {
                when(t?.status) {
                    Status.SUCCESS -> _podcastLiveData.value = t.data
                    // the channel could not be loaded, fall back to the whole program
                    Status.ERROR_CAN_RETRY, Status.ERROR_BLOCKING -> getPodcastProgram(programTitle)
                    else -> {}
                }
            }

        })
    }
}

/*
 * Each load function wraps one RemoteDataSource fetch in an anonymous ResourceCall whose callImpl
 * does the fetch, then returns what call() produces, a LiveData of Resource holding the result.
 * The forceNetwork flag and the titles are passed through unchanged. Only the two program loads do
 * more: after fetching, they call ShowRepository.syncShowsAndPodcastPrograms before returning the
 * fetched model.
 */
package com.jalmelia.libs.appy.repository

import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.model.PodcastProgram
import com.jalmelia.libs.itineris.repo.RemoteDataSource

object PodcastRepository {

    fun loadPodcastChannelList(programTitle: String, forceNetwork: Boolean): LiveData<Resource<List<PodcastChannel>>> {
        return object : ResourceCall<List<PodcastChannel>>() {
            override fun callImpl(): List<PodcastChannel> {
                return RemoteDataSource.apiGetPodcastChannelList(programTitle, forceNetwork)
            }
        }.call()
    }

    fun loadPodcastChannelFromProgram(channelTitle: String, programTitle: String, forceNetwork: Boolean): LiveData<Resource<PodcastChannel>> {
        return object : ResourceCall<PodcastChannel>() {
            override fun callImpl(): PodcastChannel {
                return RemoteDataSource.apiGetPodcastChannelFromProgram(channelTitle, programTitle, forceNetwork)
            }
        }.call()
    }

    fun loadPodcastProgram(programTitle: String, forceNetwork: Boolean): LiveData<Resource<PodcastProgram>> {
        return object : ResourceCall<PodcastProgram>() {
            override fun callImpl(): PodcastProgram {
                val model = RemoteDataSource.apiGetPodcastProgram(programTitle, forceNetwork)
                // The sync runs after the fetch and before the model is returned, so the result is
                // delivered only once the sync returns. If the fetch throws, the sync is skipped.
                ShowRepository.syncShowsAndPodcastPrograms()
                return model
            }
        }.call()
    }

    fun loadPodcastProgramList(forceNetwork: Boolean): LiveData<Resource<List<PodcastProgram>>> {
        return object : ResourceCall<List<PodcastProgram>>() {
            override fun callImpl(): List<PodcastProgram> {
                val model = RemoteDataSource.apiGetPodcastProgramList(forceNetwork)
                // Same order as loadPodcastProgram: fetch the list, then sync, then return the
                // list.
                ShowRepository.syncShowsAndPodcastPrograms()
                return model
            }
        }.call()
    }

    fun loadPodcastChannelItemList(channelTitle: String, programTitle: String, maxItems: Int, forceNetwork: Boolean): LiveData<Resource<PodcastChannel>> {
        return object : ResourceCall<PodcastChannel>() {
            override fun callImpl(): PodcastChannel {
                // The remote call takes forceNetwork before maxItems, the reverse of this
                // function's parameter order.
                return RemoteDataSource.apiGetPodcastItemListAsChannel(channelTitle, programTitle, forceNetwork, maxItems)
            }
        }.call()
    }
}

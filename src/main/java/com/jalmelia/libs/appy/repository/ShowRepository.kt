/*
 * Serves shows read from remote config, kept in an in-memory cache, and wraps lookups in
 * ResourceCall so callers get LiveData. The first successful getShows reads the config, caches the
 * list and enriches each show that has podcasts with data fetched per program; later calls return
 * that same list. Lookup by program title falls back to building a show from the podcast API when
 * no configured show matches.
 */
package com.jalmelia.libs.appy.repository

import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.model.PodcastProgram
import com.jalmelia.libs.itineris.model.Show
import com.jalmelia.libs.itineris.repo.RemoteDataSource

object ShowRepository: Loggable {
    /**
     * Stays null while config yields no list, so each getShows call then reads config again.
     */
    private var showsCache: List<Show>? = null

    fun loadShows(): LiveData<Resource<List<Show>>> {
        return object : ResourceCall<List<Show>>() {
            override fun callImpl(): List<Show> = getShows()
        }.call()
    }

    fun loadShow(id: Int): LiveData<Resource<Show>> {
        return object : ResourceCall<Show>() {
            override fun callImpl(): Show = getShowById(id)
        }.call()
    }

    fun loadShow(programTitle: String): LiveData<Resource<Show>> {
        return object : ResourceCall<Show>() {
            override fun callImpl(): Show = getShowByProgramTitle(programTitle)
        }.call()
    }


    @WorkerThread
    fun syncShowsAndPodcastPrograms() {
        val shows : List<Show> = getShows()
        // Each show is synced on its own: a failed API call, or a program with no channels at
        // index 0, is logged and the loop moves on.
        shows.filter { it.hasPodcasts }.forEach {show ->
            try {
                val newPodcastProgram: PodcastProgram = RemoteDataSource.apiGetPodcastProgram(
                    show.programTitle,
                    false
                )
                if (newPodcastProgram.hasSingleChannel()) {
                    show.programSingleChannelTitle = newPodcastProgram.singleChannelTitle
                    show.programSingleChannelUrl = newPodcastProgram.singleChannelUrl
                }

				newPodcastProgram.showId = show.id

                // Writes into the show objects held by showsCache, so the summary is seen by every
                // later getShows caller.
                show.programSummary = (newPodcastProgram.channels[0] as PodcastChannel).summary
            } catch (ex: Exception) {
				Log.e(logTag(), "ShowRepository : sync With Podcast Program failed", ex)
            }
		}
    }

    @WorkerThread
    internal fun getShows(): List<Show> {
        if (showsCache != null) {
            return showsCache!!
        }

        val result = RemoteConfigValuesHelper.shows
        // Cached before the sync runs, so the getShows call inside syncShowsAndPodcastPrograms
        // returns this list instead of reading config again.
        showsCache = result
        if (result != null) {
            //Sync Shows data with automatic Podcast Program data
			syncShowsAndPodcastPrograms()
            return result
        }

        //If there are no Shows defined in the RemoteConfigHelper -> return empty list
        return emptyList()
    }

    @WorkerThread
    internal fun getShowById(id: Int): Show {
        return getShows().firstOrNull { it.id == id } ?: throw Exception("Show object not found")
    }

    @WorkerThread
    internal fun getShowByProgramTitle(programTitle: String): Show {
        return getShows().firstOrNull { it.programTitle == programTitle }
            ?: try {
                RemoteDataSource.apiGetPodcastProgram(programTitle, false).asShow()
            } catch (ex: Exception) {
                throw Exception("Podcast program not found")
            }
    }
}

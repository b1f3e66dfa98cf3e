/*
 * Builds video feeds: a paged list driven by VideoListDataSource.Factory, plus single loads of one
 * video or one page through ResourceCall. The paged path merges the page list and the factory's
 * network status into one LiveData of NetworkPagedList, so observers see both list changes and
 * loading state.
 */
package com.jalmelia.libs.appy.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.jalmelia.libs.appy.repository.paging.VideoListDataSource
import com.jalmelia.libs.appy.vo.NetworkPagedList
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.itineris.repo.RemoteDataSource

object VideoRepository {

    @MainThread
    fun loadVideoPagedList(category: String, enableRecommendations: Boolean, adTarget: String?): LiveData<NetworkPagedList<Video>> {
        val boundaryCallback =
            VideoListDataSource.Factory(category, enableRecommendations, adTarget)
        // Pages of 20, with the next page requested when within 5 items of the end; with
        // placeholders off the list only counts loaded items.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPrefetchDistance(5)
            .setPageSize(20)
            .setInitialLoadSizeHint(20)
            .build()

        val livePagedList =
            LivePagedListBuilder(boundaryCallback, config).build()

        val listLiveData = MediatorLiveData<NetworkPagedList<Video>>()
        listLiveData.addSource(livePagedList) {
            // Pairs each new paged list with whatever network status the factory holds at that
            // moment.
            val newList =
                NetworkPagedList<Video>(
                    it,
                    boundaryCallback.networkStatus.value
                )
            // Sources are observed on the main thread, so the value is set directly and each
            // update is delivered in order.
            listLiveData.value = newList
        }
        listLiveData.addSource(boundaryCallback.networkStatus) {
            // A status change emits with a null list, so this emission carries only the status and
            // not the current pages.
            val newList = NetworkPagedList<Video>(
                null,
                it
            )
            listLiveData.value = newList
        }
        return listLiveData
    }

    fun loadVideo(id: Long): LiveData<Resource<Video>> {
        return object : ResourceCall<Video>() {
            override fun callImpl(): Video {
				return RemoteDataSource.apiGetVideo(true, id)
            }
        }.call()
    }

    fun loadVideoList(category: String, page: Int): LiveData<Resource<List<Video>>> {
        return object : ResourceCall<List<Video>>() {
            override fun callImpl(): List<Video> {
				return RemoteDataSource.apiGetVideoList(
                    true,
                    category,
                    page
                )
            }
        }.call()
    }
}

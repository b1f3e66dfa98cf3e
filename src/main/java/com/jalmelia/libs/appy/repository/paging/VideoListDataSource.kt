/*
 * Supplies the Android paging library with videos, fetched from RemoteDataSource one page at a
 * time, moving forward from page 1. loadVideoListForPage is the single route to the network: the
 * category string "0" selects the latest-videos request, and any other value selects the request
 * by category. The Factory makes a fresh data source on each create() call, and each of them
 * writes to the factory's one networkStatus LiveData. Only the initial load posts LOADING, then
 * SUCCESS or ERROR_CAN_RETRY. receivedItemCount builds up across loads, leaves out InjectedItem
 * entries and goes out with every request.
 */
package com.jalmelia.libs.appy.repository.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.itineris.repo.RemoteDataSource

class VideoListDataSource(private val category: String, private val enableRecommendations: Boolean, private val adTarget: String?, private var outNetworkStatus: MutableLiveData<Status>): PageKeyedDataSource<Int, Video>(), Loggable {

    /**
     * Count of non-injected videos received so far; it is reset by each initial load.
     */
    private var receivedItemCount = 0

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Video>) {
        receivedItemCount = 0
        outNetworkStatus.postValue(Status.LOADING)
        // Page 1 is requested with a count of 0, and success offers next key 2. For example, 10
        // videos with 1 InjectedItem leave the count at 9.
        loadVideoListForPage(
                1,
                receivedItemCount,
                enableRecommendations,
                adTarget,
                { videoList ->
                    receivedItemCount += videoList.filter { it !is InjectedItem }.size
                    outNetworkStatus.postValue(Status.SUCCESS)
                    callback.onResult(videoList, null, 2)
                },
                {
                    outNetworkStatus.postValue(Status.ERROR_CAN_RETRY)
                    // An empty page with null keys stops paging after a failed first load.
                    callback.onResult(listOf<Video>(), null, null)
                }
        )
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Video>) {
        loadVideoListForPage(
                params.key,
                receivedItemCount,
                enableRecommendations,
                adTarget,
                { videoList ->
                    receivedItemCount += videoList.filter { it !is InjectedItem }.size
                    // The key moves on by one per success; a failure hands back a null key and
                    // ends paging without a status update.
                    callback.onResult(videoList, params.key + 1)
                },
                {
                    callback.onResult(listOf<Video >(), null)
                }
        )
    }

    /**
     * The receivedItemCount parameter hides the field, so the count sent is the one the caller
     * read when the request began. Both lambdas pass straight through to RemoteDataSource.
     */
    private fun loadVideoListForPage(page: Int, receivedItemCount: Int, enableRecommendations: Boolean, adTarget: String?, successLambda: (list: List<Video>) -> Unit, failureLambda: (throwable: Throwable) -> Unit) {
        // This is an exact string match, so a value such as "00" goes to the category request.
        if (category == "0") {
            //Category "0" means load last videos by date
            RemoteDataSource.apiAsyncGetLastVideoListForPage(false, page, receivedItemCount, enableRecommendations, adTarget, successLambda, failureLambda)
        } else {
            //Load category videos by ID
            RemoteDataSource.apiAsyncGetVideoListForPage(false, category, page, receivedItemCount, enableRecommendations, adTarget, successLambda, failureLambda)
        }
    }

    /**
     * Loading only moves forward from page 1.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Video>) {
        //Nothing to do...
    }

    /**
     * Factory class to deal with the underlying paging library
     */
    class Factory (private val category: String, private val enableRecommendations: Boolean, private val adTarget: String? = null): DataSource.Factory<Int, Video>() {
        /**
         * One LiveData shared by every source this factory creates, so observers still see status
         * after a new source replaces an old one.
         */
        var networkStatus: MutableLiveData<Status> = MutableLiveData()

        override fun create():DataSource<Int, Video> = VideoListDataSource(category, enableRecommendations, adTarget, networkStatus)
    }
}

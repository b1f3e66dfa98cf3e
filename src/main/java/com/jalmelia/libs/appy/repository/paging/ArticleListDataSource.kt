/*
 * Supplies the Android paging library with the articles of one category, fetched from
 * RemoteDataSource one page at a time, moving forward from page 1. The Factory makes a fresh data
 * source on each create() call, and each of them writes to the factory's one networkStatus
 * LiveData. Only the initial load touches that status, moving it to LOADING and then to SUCCESS or
 * ERROR_CAN_RETRY. receivedItemCount builds up across loads and goes out with every request,
 * leaving out InjectedItem entries.
 */
package com.jalmelia.libs.appy.repository.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.repo.RemoteDataSource

class ArticleListDataSource(private val category: Int, private val enableRecommendations: Boolean, private val adTarget: String?, private var outNetworkStatus: MutableLiveData<Status>): PageKeyedDataSource<Int, Article>(), Loggable {

    /**
     * Running count of non-injected items received so far; it is reset by each initial load and
     * sent with every page request.
     */
    private var receivedItemCount = 0

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Article>) {
        receivedItemCount = 0
        outNetworkStatus.postValue(Status.LOADING)
        // Page 1 is requested with a count of 0, and success hands the paging library next key 2.
        // For example, 20 items of which 2 are InjectedItem leave the count at 18 for the page 2
        // request.
        RemoteDataSource.apiAsyncGetArticlesListForPage(
                false,
                category,
                1,
                receivedItemCount,
                enableRecommendations,
                adTarget,
                { articleList ->
                    receivedItemCount += articleList.filter { it !is InjectedItem }.size
                    outNetworkStatus.postValue(Status.SUCCESS)
                    callback.onResult(articleList, null, 2)
                },
                {
                    outNetworkStatus.postValue(Status.ERROR_CAN_RETRY)
                    // A failed first load delivers an empty page with both keys null, so no
                    // loadAfter follows.
                    callback.onResult(listOf<Article>(), null, null)
                }
        )
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Article>) {
        RemoteDataSource.apiAsyncGetArticlesListForPage(
                false,
                category,
                params.key,
                receivedItemCount,
                enableRecommendations,
                adTarget,
                { articleList ->
                    receivedItemCount += articleList.filter { it !is InjectedItem }.size
                    // Each success moves the key on by one, so a load of page 3 offers page 4
                    // next.
                    callback.onResult(articleList, params.key + 1)
                },
                {
                    // Later failures leave network status unchanged; the null next key ends
                    // paging.
                    callback.onResult(listOf<Article>(), null)
                }
        )
    }

    /**
     * Loading starts at page 1 and only moves forward, so there is no earlier page to fetch.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Article>) {
        //Nothing to do...
    }

    /**
     * Factory class to deal with the underlying paging library
     */
    class Factory (private val category: Int, private val enableRecommendations: Boolean, private val adTarget: String? = null): DataSource.Factory<Int, Article>(), Loggable {

        /**
         * Shared by every data source this factory creates, so observers keep one LiveData after
         * invalidation makes a new source.
         */
        var networkStatus: MutableLiveData<Status> = MutableLiveData()

        override fun create(): DataSource<Int, Article> = ArticleListDataSource(category, enableRecommendations, adTarget, networkStatus)
    }
}

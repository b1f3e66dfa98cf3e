package com.jalmelia.libs.appy.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.jalmelia.libs.appy.repository.paging.ArticleListDataSource
import com.jalmelia.libs.appy.vo.NetworkPagedList
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.repo.RemoteDataSource

/**
 * Repository used to load the articles to show: headlines, most viewed, last updated, category ...
 */
object ArticleRepository {

    /**
     * Loads an article from an endpoint.
     *
     * @param id ID of the article to be loaded
     * @param forceNetwork Forces the use of network to refresh the data if needed
     *
     * @return a LiveData object with an article
     */
    fun loadArticle(
        id: Long,
        forceNetwork: Boolean
    ): LiveData<Resource<DetailedArticle>> {
        // Wraps the remote fetch in ResourceCall, which returns the LiveData that callers observe
        // for the result.
        return object : ResourceCall<DetailedArticle>() {
            override fun callImpl(): DetailedArticle {
                // forceNetwork is passed straight through, so the remote layer decides whether
                // cached data may be used.
                return RemoteDataSource.apiGetDetailedArticle(forceNetwork, id)
            }
        }.call()
    }

    /**
     * Loads a collection of articles from an endpoint
     *
     * @param category ID of the category to be loaded
     * @param enableRecommendations Enables or disables the retrieval of recommended articles instead of latest ones.
     * @param adTarget Optional target ID for ads
     *
     * @return a collection of NetworkPagedList containing Article
     */
    @MainThread
    fun loadArticlePagedList(category: Int, enableRecommendations: Boolean, adTarget: String?): LiveData<NetworkPagedList<Article>> {
        // create a data source factory
        val sourceFactory = ArticleListDataSource.Factory(category, enableRecommendations, adTarget)

        // we use a config builder to define our page loading options
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false) // disable showing empty placeholders since we don't have the precomputed total count
            .setPrefetchDistance(5)
            .setPageSize(20)
            .setInitialLoadSizeHint(20)
            .build()

        // use a LivePagedListBuilder to build our PagedList (LiveData)
        val livePagedData = LivePagedListBuilder(sourceFactory, config).build()

        // Both sources post into one stream. Each value carries only the part that changed, either
        // the list or the network state, with the other left null, so observers must handle each
        // part on its own.
        return MediatorLiveData<NetworkPagedList<Article>>().apply {
            // Sources call back on the main thread: setValue delivers every emission, where
            // postValue would let a later one overwrite an earlier one not yet delivered.
            addSource(livePagedData) { pagedList: PagedList<Article>? ->
                value = NetworkPagedList(pagedList=pagedList, networkState=null) }

            // The status comes from the factory, so it follows whichever data source the factory
            // currently holds.
            addSource(sourceFactory.networkStatus) { networkState: Status? ->
                value = NetworkPagedList(pagedList=null, networkState=networkState) }
        }
    }
}

/*
 * Builds a network-backed paged list of articles from the arguments in the bundle the base paged
 * view model passes in.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.repository.ArticleRepository
import com.jalmelia.libs.appy.vo.NetworkPagedList
import com.jalmelia.libs.itineris.model.article.Article

class PagedArticleListViewModel : AbsPagedViewModel<Article>() {

    @MainThread
    override fun loadPagedResourceFromRepo(bundle: Bundle): LiveData<NetworkPagedList<Article>> {
        // A missing "category" reads as 0 and a missing "enable_recommendations" as false, so a
        // bare bundle still loads; "ad_target" may be null.
        return ArticleRepository.loadArticlePagedList(
                bundle.getInt("category"),
                bundle.getBoolean("enable_recommendations"),
                bundle.getString("ad_target"))
    }
}

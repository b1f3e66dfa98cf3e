/*
 * Fetches one detailed article whose ID is read from the Bundle, deferring the remote request to a
 * ResourceCall and returning its LiveData.
 */
package com.jalmelia.libs.appy.repository

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.repo.RemoteDataSource

object ArticleDetailedImageRepository {

    fun getArticleDetailedImage(bundle: Bundle): LiveData<Resource<DetailedArticle>> {
        return object : ResourceCall<DetailedArticle>() {
            override fun callImpl(): DetailedArticle {
                // The first argument, false, is the same forceNetwork flag that ArticleRepository
                // passes, and a missing "article_id" key makes getLong return 0.
                return RemoteDataSource.apiGetDetailedArticle(
                    false,
                    bundle.getLong("article_id")
                )
            }
        }.call()
    }

}

package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.repository.ArticleRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.article.DetailedArticle

/**
 *  ViewModel which lets the UI observe a [LiveData] of type [Resource] of type [DetailedArticle].
 *
 * @see AbsResourceViewModel
 * @see AbsPagedViewModel
 */
class DetailedArticleViewModel : AbsResourceViewModel<DetailedArticle>() {
    /**
     * The article id comes from the "article_id" extra; Bundle.getLong returns 0 if the key is
     * missing.
     */
    override fun loadResourceFromRepo(
        bundle: Bundle,
        forceNetwork: Boolean
    ): LiveData<Resource<DetailedArticle>> {
        // forceNetwork is forwarded, so refresh can make the repository fetch again instead of
        // reading local data.
        return ArticleRepository.loadArticle(bundle.getLong("article_id"), forceNetwork)
    }
}

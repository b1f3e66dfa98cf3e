package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.repository.ArticleDetailedImageRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.article.DetailedArticle

/**
 * ViewModel for the ArticleDetailedImage, a LiveData inside a ViewModel inside the arch components
 *
 * @see AbsResourceViewModel
 */
class ArticleDetailedImageViewModel : AbsResourceViewModel<DetailedArticle>() {
    /**
     * Uses the Repository to communicate with the server side
     */
    override fun loadResourceFromRepo(
        bundle: Bundle,
        forceNetwork: Boolean
    ): LiveData<Resource<DetailedArticle>> {
        // The bundle goes to the repository unchanged; forceNetwork is ignored, so refresh loads
        // the same way as getData.
        return ArticleDetailedImageRepository.getArticleDetailedImage(bundle)
    }
}

package com.jalmelia.libs.appy.repository

import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.page.Page
import com.jalmelia.libs.itineris.repo.RemoteDataSource

/**
 * Repository used to load specific pages off the server: custom URL, home ...
 */
object GetPageRepository {

    /**
     * Loads a page from an endpoint (specified with pageUrl)
     *
     * @param pageUrl Relative or absolute URL of the page to load
     * @param enableRecommendations Enables or disables the retrieval of recommended articles are
     * part of the page or not (if applicable)
     * @param adTarget Ad target to inject in the loaded page
     * @param isHomePage home page fetch request or not
     *
     * @return a LiveData object containing a Page
     */
    fun getPage(
        pageUrl: String?=null,
        enableRecommendations: Boolean,
        adTarget: String? = null,
        isHomePage: Boolean=false): LiveData<Resource<Page>> {
        // pageUrl may be null, and the call passes it as is to apiGetPage without checking it
        // here.
        return object : ResourceCall<Page>() {
            override fun callImpl(): Page {
                // The fourth argument is fixed at false, and only the home-page flag comes from
                // the caller. enableRecommendations and adTarget are forwarded unchanged.
                return RemoteDataSource.apiGetPage(pageUrl,enableRecommendations, adTarget, false,
                    isHomePage) }
        }.call()
    }
}

/*
 * Fetches one detailed article by a fixed id and tells the activity whether it arrived, without
 * showing its content.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log

import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.repo.RemoteDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DetailedArticleCoroutine(private val activity: DemoActivity) {
    fun fetchAndShow() {
        // Left null when the fetch throws, so a thrown error and a null return both end in
        // showFailure.
        var result: DetailedArticle? = null
        try {
            result = RemoteDataSource.apiGetDetailedArticle(true, 4961787)
        } catch (e: Exception) {
            Log.e(activity.logTag(), "Failed : ", e)
        }

        CoroutineScope(Dispatchers.Main).launch {
            if (result== null) {
                activity.showFailure()
            } else {
                activity.showSuccess()
            }
        }
    }
}

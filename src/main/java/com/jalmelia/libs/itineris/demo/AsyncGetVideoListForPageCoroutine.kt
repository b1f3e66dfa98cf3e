/*
 * Requests a page of videos and reports the outcome to the demo activity, showing the list size on
 * success.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log

import com.jalmelia.libs.itineris.repo.RemoteDataSource

class AsyncGetVideoListForPageCoroutine(private val activity: DemoActivity) {
    fun fetchAndShow() {
        try {
            RemoteDataSource.apiAsyncGetVideoListForPage(
                true,
                "13",
                0,
                0,
                true,
                "home",
                { videoItemList ->
                    activity.showSuccess("(${videoItemList.size} videos)")
                },
                { t ->
                    activity.showFailure()
                }
            )
        } catch (e: Exception) {
            // Only exceptions thrown while starting the request are caught here; failures passed
            // to the second lambda reach showFailure instead.
            Log.e(activity.logTag(), "Failed : ", e)
        }
    }
}

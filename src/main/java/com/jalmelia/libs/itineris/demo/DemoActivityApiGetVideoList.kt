/*
 * Extension on DemoActivity that fetches a video list through RemoteDataSource off the main
 * thread. It then reports success with the list size, or failure, on the main thread.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DemoActivity.apiGetVideoList() {
    // The request runs in a background coroutine; the result is shown on the main thread
    CoroutineScope(Dispatchers.IO).launch {
        // Any exception from the call is logged and turned into null, so the main-thread step has
        // one failure signal.
        var videos = try {
            RemoteDataSource.apiGetVideoList(
                true,
                "13",
                0
            )
        } catch (e: Exception) {
            Log.e(logTag(), "Failed : ", e)
            null
        }

        CoroutineScope(Dispatchers.Main).launch {
            if (videos == null) {
                showFailure()
            } else {
                // For example, a list of three videos shows "(3 videos)".
                showSuccess("(${videos.size} videos)")
            }
        }
    }
}

package com.jalmelia.libs.itineris.demo

import android.util.Log

import com.jalmelia.libs.itineris.repo.RemoteDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fetches the last slideshows on the calling thread, then hands the list (null when the fetch threw)
 * to LastSlideshowsListResult on the main thread.
 */
class LastSlideshowsListCoroutine(val activity: DemoActivity) {
    fun fetchAndShow() {
        var result: List<*>? = null
        try {
            // This blocks the calling thread until the fetch ends, so the caller chooses the
            // thread it runs on.
            result = RemoteDataSource.apiGetLastSlideshowsList(true)
        } catch (e: Exception) {
            Log.e(activity.logTag(), "Failed : ", e)
        }

        // Only the showing moves to the main thread, since the activity's views may be touched
        // only there.
        CoroutineScope(Dispatchers.Main).launch {
            LastSlideshowsListResult(this@LastSlideshowsListCoroutine, result).show()
        }
    }
}

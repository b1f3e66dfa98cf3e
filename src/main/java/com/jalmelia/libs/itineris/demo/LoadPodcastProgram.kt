/*
 * Fetches the named podcast program through RemoteDataSource on the calling thread, then reports
 * success or failure to DemoActivity's UI from the main dispatcher.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DemoActivity.loadPodcastProgram() {
    val result = try {
        RemoteDataSource.apiGetPodcastProgram("Les Grandes Gueules", true)
    } catch (e: Exception) {
        // Any Exception is logged and turned into null, so a failed call reaches showFailure
        // instead of escaping this function.
        Log.e(logTag(), "Failed : ", e)
        null
    }
    CoroutineScope(Dispatchers.Main).launch {
        if (result == null) showFailure()
        else showSuccess()
    }
}

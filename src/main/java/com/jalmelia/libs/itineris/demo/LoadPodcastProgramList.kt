/*
 * Fetches the podcast program list on the calling thread, then reports the outcome from the main
 * dispatcher, adding the list size on success.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DemoActivity.loadPodcastProgramList() {
    val result = try {
        RemoteDataSource.apiGetPodcastProgramList(true)
    } catch (e: Exception) {
        Log.e(logTag(), "Failed : ", e)
        null
    }
    CoroutineScope(Dispatchers.Main).launch {
        // A list of 12 entries shows "(12 podcast programs)"; a null result, as after a caught
        // exception, shows failure.
        if (result == null) showFailure()
        else showSuccess("(${result.size} podcast programs)")
    }
}

/*
 * Requests the video with the fixed id 1041951L on the calling thread, then reports success or
 * failure from the main dispatcher.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DemoActivity.loadVideo() {
    val result = try {
        RemoteDataSource.apiGetVideo(true, 1041951L)
    } catch (e: Exception) {
        Log.e(logTag(), "Failed : ", e)
        null
    }
    // The fetch ran on whichever thread called this function, so the UI update goes through a new
    // main-dispatcher scope.
    CoroutineScope(Dispatchers.Main).launch {
        if (result == null) showFailure()
        else showSuccess()
    }
}

/*
 * Fetches the last slideshows list, logs any exception, and reports success or failure on the main
 * dispatcher.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun DemoActivity.fetchLastSlideshowsList() {
    var result : Any? = null
    try {
        result = RemoteDataSource.apiGetLastSlideshowsList(true)
    } catch (ex: Exception) {
        Log.e(logTag(), "Failed : ", ex)
    }
    // A thrown exception leaves result null, so an error and a null response both show failure.
    CoroutineScope(Dispatchers.Main).launch {
        if (result == null) {
            showFailure()
        }
        else {
            showSuccess()
        }
    }
}

/*
 * Fetches two lives lists, with 0 and with 1 as the second argument, and shows their sizes. Each
 * call has its own try, so one failure does not skip the other.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun DemoActivity.fetchLives() {
    var result1 : List<*>? = null
    try {
        result1 = RemoteDataSource.apiGetLives(true, 0)
    } catch (ex: Exception) {
        Log.e(logTag(), "Failed : ", ex)
    }
    var result2 : List<*>? = null
    try {
        result2 = RemoteDataSource.apiGetLives(true, 1)
    } catch (ex: Exception) {
        Log.e(logTag(), "Failed : ", ex)
    }
    CoroutineScope(Dispatchers.Main).launch {
        // Failure shows only when both results are null. If only one is null, its size prints as
        // "null", e.g. "(null audio lives and 3 video lives)".
        if (result1 == null && result2 == null) {
            showFailure()
        }
        else {
            showSuccess("(${result1?.size} audio lives and ${result2?.size} video lives)")
        }
    }
}

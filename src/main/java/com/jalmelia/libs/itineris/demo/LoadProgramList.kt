/*
 * Fetches the program list on the calling thread, then reports success with the list size, or
 * failure, from the main dispatcher.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DemoActivity.loadProgramList() {
    val result = try {
        RemoteDataSource.apiGetProgramList(true)
    } catch (e: Exception) {
        Log.e(logTag(), "Failed : ", e)
        null
    }
    CoroutineScope(Dispatchers.Main).launch {
        // A list of 3 entries shows "(3 programs)"; a null result, as after a caught exception,
        // shows failure.
        if (result == null) showFailure()
        else showSuccess("(${result.size} programs)")
    }
}

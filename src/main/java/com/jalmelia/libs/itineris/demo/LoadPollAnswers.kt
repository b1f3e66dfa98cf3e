/*
 * Requests poll answers with the fixed id 1234L on the calling thread, then reports the outcome
 * from the main dispatcher.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DemoActivity.loadPollAnswers() {
    val result = try {
        RemoteDataSource.apiGetPollAnswers(true, 1234L)
    } catch (e: Exception) {
        Log.e(logTag(), "Failed : ", e)
        // A caught Exception is logged and becomes null, which the launched block treats as
        // failure.
        null
    }
    CoroutineScope(Dispatchers.Main).launch {
        if (result == null) showFailure()
        else showSuccess()
    }
}

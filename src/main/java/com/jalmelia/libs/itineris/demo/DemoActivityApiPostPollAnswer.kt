/*
 * Demo extension that posts a poll answer with fixed numeric arguments through RemoteDataSource in
 * the background and reports the outcome on the main thread.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DemoActivity.apiPostPollAnswer() {
    // The request runs in a background coroutine; the result is shown on the main thread
    CoroutineScope(Dispatchers.IO).launch {
        var pollAnswers = try {
            RemoteDataSource.apiPostPollAnswer(
                1234L,
                0L
            )
        } catch (e: Exception) {
            Log.e(logTag(), "Failed : ", e)
            null
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Only null counts as failure; the returned answers are never inspected, so any
            // non-null value shows success.
            if (pollAnswers == null) {
                showFailure()
            } else {
                showSuccess()
            }
        }
    }
}

/*
 * Demo extension that posts a direct studio message with fixed sample contact fields and a fresh
 * random UUID. The call runs in the background, and success or failure is shown on the main
 * thread.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DemoActivity.apiPostDirectStudioMessage() {
    // The request runs in a background coroutine; the result is shown on the main thread
    CoroutineScope(Dispatchers.IO).launch {
        var response = try {
            // A new random UUID is built on every call, so repeated runs never reuse the same
            // identifier.
            RemoteDataSource.apiPostDirectStudioMessage(
                "pseudo",
                UUID.randomUUID().toString(),
                "demo@mail.example",
                "0600000000",
                "Test direct studio demo"
            )
        } catch (e: Exception) {
            Log.e(logTag(), "Failed : ", e)
            null
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Success needs a response that carries no error, so both a thrown exception (null
            // response) and a returned error end in showFailure.
            if (response != null && response.error == null) {
                showSuccess()
            } else {
                showFailure()
            }
        }
    }
}

/*
 * Fetches the live audio URL and shows it, or a failure, on the activity.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log

import com.jalmelia.libs.itineris.repo.RemoteDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioLiveUrlCoroutine(private val activity: DemoActivity) {
    fun fetchAndShow() {
        // Stays null if the call throws.
        var result: String? = null
        try {
            result = RemoteDataSource.apiGetAudioLiveUrl(true)
        } catch (e: Exception) {
            Log.e(activity.logTag(), "Failed : ", e)
        }

        // The fetch above already ran on the calling thread; only the UI update is posted to the
        // main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            if (result == null) {
                activity.showFailure()
            } else {
                activity.showSuccess("(live url = $result)")
            }
        }
    }
}

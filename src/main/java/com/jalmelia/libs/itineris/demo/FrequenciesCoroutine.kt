/*
 * Fetches the frequency list and shows its size, or a failure, on the activity via the main
 * dispatcher.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log

import com.jalmelia.libs.itineris.repo.RemoteDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FrequenciesCoroutine(private val activity: DemoActivity) {
    fun fetchAndShow() {
        var result: List<*>? = null
        try {
            result = RemoteDataSource.apiGetFrequencies(true)
        } catch (e: Exception) {
            Log.e(activity.logTag(), "Failed : ", e)
        }

        CoroutineScope(Dispatchers.Main).launch {
            if (result== null) {
                activity.showFailure()
            } else {
                // result is a var captured by the lambda, so Kotlin won't smart-cast it after the
                // null check and !! is required.
                activity.showSuccess("(${result!!.size} frequencies)")
            }
        }
    }
}

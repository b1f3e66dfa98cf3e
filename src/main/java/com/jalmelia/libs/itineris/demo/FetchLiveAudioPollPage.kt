/*
 * Fetches the live audio poll page and reports on the main dispatcher whether a Page was obtained.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.model.page.Page
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun DemoActivity.fetchLiveAudioPollPage() {
    var result : Page? = null
    try {
        result = RemoteDataSource.apiGetLiveAudioPollPage(true)
    } catch (ex: Exception) {
        Log.e(logTag(), "Failed : ", ex)
    }
    // The UI call runs in a fresh scope on Dispatchers.Main, so this suspend function returns
    // without waiting for it.
    CoroutineScope(Dispatchers.Main).launch {
        if (result == null) {
            showFailure()
        }
        else {
            showSuccess()
        }
    }
}

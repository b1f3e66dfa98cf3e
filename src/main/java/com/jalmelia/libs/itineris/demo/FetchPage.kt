/*
 * Fetches the "home" page and reports on the main dispatcher whether a Page came back.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.model.page.Page
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun DemoActivity.fetchPage() {
    var result : Page? = null
    try {
        // Any exception is caught and logged here, which leaves result null so the main-thread
        // block shows failure.
        result = RemoteDataSource.apiGetPage(null, true, "home", true, true)
    } catch (ex: Exception) {
        Log.e(logTag(), "Failed : ", ex)
    }
    CoroutineScope(Dispatchers.Main).launch {
        if (result == null) {
            showFailure()
        }
        else {
            showSuccess()
        }
    }
}

/*
 * Fetches one podcast channel synchronously on the calling thread, then passes it, or null after a
 * logged exception, to PodcastChannelFromProgramShow on the Main dispatcher.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PodcastChannelFromProgramFetch(private val activity: DemoActivity) {

    fun fetch() {
        // Stays null if the call throws, and the show step reports null as a failure.
        var channel: PodcastChannel? = null
        try {
            channel = RemoteDataSource.apiGetPodcastChannelFromProgram("Les Grandes Gueules", "Les Grandes Gueules", true)
        } catch (e: Exception) {
            Log.e(activity.logTag(), "Failed : ", e)
        }
        CoroutineScope(Dispatchers.Main).launch {
            PodcastChannelFromProgramShow(activity, channel).show()
        }
    }

}

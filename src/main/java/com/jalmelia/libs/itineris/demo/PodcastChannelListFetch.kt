/*
 * Fetches the podcast channel list synchronously on the calling thread, then shows it through
 * PodcastChannelListShow.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PodcastChannelListFetch(private val activity: DemoActivity) {

    fun fetch() {
        var list: List<PodcastChannel>? = null
        try {
            list = RemoteDataSource.apiGetPodcastChannelList("Les Grandes Gueules", true)
        } catch (e: Exception) {
            Log.e(activity.logTag(), "Failed : ", e)
        }
        // Only the show step moves to the Main dispatcher, and a null list here means the fetch
        // threw and was logged.
        CoroutineScope(Dispatchers.Main).launch {
            PodcastChannelListShow(activity, list).show()
        }
    }

}

/*
 * Fetches a podcast item list wrapped as one channel synchronously on the calling thread, then
 * shows the channel, or null after a logged exception, through PodcastItemListAsChannelShow.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PodcastItemListAsChannelFetch(private val activity: DemoActivity) {

    fun fetch() {
        var channel: PodcastChannel? = null
        try {
            channel = RemoteDataSource.apiGetPodcastItemListAsChannel("Les Grandes Gueules", "Les Grandes Gueules", true, 100)
        } catch (e: Exception) {
            Log.e(activity.logTag(), "Failed : ", e)
        }
        // Launched after the try block in both outcomes, so a failed fetch is still displayed.
        CoroutineScope(Dispatchers.Main).launch {
            PodcastItemListAsChannelShow(activity, channel).show()
        }
    }

}

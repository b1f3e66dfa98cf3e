/*
 * Fetches the item list of one podcast feed synchronously on the calling thread, then passes the
 * list, or null if the call threw, to PodcastChannelItemListShow on the Main dispatcher.
 */
package com.jalmelia.libs.itineris.demo

import android.util.Log
import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PodcastChannelItemListFetch(private val activity: DemoActivity) {

    fun fetch() {
        var list: ArrayList<PodcastItem>? = null
        try {
            list = RemoteDataSource.apiGetPodcastChannelItemList(true, "https://podcast.example/channel36/feedchannel36.xml", 100)
        } catch (e: Exception) {
            // Any Exception is only logged, so list keeps its null value.
            Log.e(activity.logTag(), "Failed : ", e)
        }
        CoroutineScope(Dispatchers.Main).launch {
            PodcastChannelItemListShow(activity, list).show()
        }
    }

}

/*
 * Fetches one video by id from the remote source, then on the main thread stores it on the
 * recycler item and passes it to the loader to update the given view holder. A failed fetch is
 * logged under the loader's tag and leaves the item and holder unchanged.
 */
package com.jalmelia.libs.appy.article

import android.util.Log
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.holder.VideoViewHolder
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Load video for a given item used in recycler view
 * @see [VideoViewHolder]
 */
internal class LoadVideoForRecyclerItem(
    private val loader: ArticleDataLoader,
    private val videoId: Long,
    private val recyclerItem: ArticleRecyclerItem,
    private val videoViewHolder: VideoViewHolder
) {

    suspend fun run() {

        val video: Video? = try {
            RemoteDataSource.apiGetVideo(false, videoId)
        } catch (e: Exception) {
            Log.e(loader.logTag(), "Could not get video with id : $videoId", e)
            null
        }

        // The item and holder are updated only on the main dispatcher, and a null video skips both
        // updates.
        withContext(Dispatchers.Main) {
            video?.let {
                recyclerItem.data = video
                loader.updateLoadedVideo(videoViewHolder, video)
            }
        }
    }
}

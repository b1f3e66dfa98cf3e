package com.jalmelia.libs.appy.repository

import android.util.Log

import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.config.Radio
import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.itineris.repo.RemoteDataSource

/**
 * Manages retrieval of radio flashs
 */
object RadioRepository : Loggable {

    /**
     * Used as the request size for flash feeds, though only the first item is used.
     */
    const val MAX_PODCAST_ITEMS_FOR_LISTS = 100

    /**
     * Load various flashs, queries network
     *
     * @param radio : radio informations containing the urls for flashs
     *
     * @return A live data object containing the list of flashs.
     */
    fun loadFlashs(radio: Radio): LiveData<Resource<List<PodcastItem?>>> {
        return object : ResourceCall<List<PodcastItem?>>() {
            override fun callImpl(): List<PodcastItem?> {
                val podcastItems = ArrayList<PodcastItem?>()
                // A failed flash adds a null entry, so the list keeps one position per flash
                // source, in the same order.
                radio.flashs?.forEach { flashSource ->
                    podcastItems.add(loadFlash(flashSource.name, flashSource.url, flashSource.imageFallbackUrl))
                }
                return podcastItems
            }
        }.call()
    }

    /**
     * Load flash from an url, handles the description and the image of the flash
     *
     * @param flashUrl : url where flash will be loaded
     * @param flashTitle : description for flash
     * @param flashImageFallbackUrl : fallback image url for flash
     *
     * @return the flash, or null if it couldn't be loaded
     */
    internal fun loadFlash(flashTitle: String?, flashUrl: String?, flashImageFallbackUrl: String?): PodcastItem? {
        // Any exception, network or parsing, is logged and turns into a null result instead of
        // failing the whole loadFlashs call.
        try {
            flashUrl?.let {
                val flashList = RemoteDataSource.apiGetPodcastChannelItemList(false, it, MAX_PODCAST_ITEMS_FOR_LISTS)
                if (flashList.isNotEmpty()) {
                    // Only the first feed item is taken as the flash.
                    val podcastItem = flashList[0]
                    // use the flash title as description and the flash image when the item has none
                    if (flashTitle != null) {
                        // The flash title always replaces the item description, but the image is
                        // only filled in when the item has none.
                        podcastItem.description = flashTitle
                    }
                    if (podcastItem.imageUrl == null) {
                        podcastItem.imageUrl = flashImageFallbackUrl
                    }
                    if (podcastItem.durationMs == null) {
                        // When the feed gives no duration it is read from the media file's
                        // metadata, which may add another request.
                        podcastItem.updatePodcastDurationFromFileMetadata()
                    }
                    return podcastItem
                } else {
                    Log.e(logTag(), "failed to find podcast items in flash url = $it")
                }
            }
        } catch (exception: Exception) {
            Log.e(logTag(), "failed to load flash url = $flashUrl", exception)
        }
        // Also reached when flashUrl is null, with nothing logged.
        return null
    }
}

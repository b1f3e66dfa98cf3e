package com.jalmelia.libs.appy.helper

import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.wavy.model.AudioModelFactory
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioTrack

/**
 * A podcast helper class for small purposes
 */
object PodcastHelper {

    /**
     * Creates an audio podcast playlist
     *
     * @param programTitle The program title to use for playlist name
     * @param channelTitle The program channel to use for playlist name
     * @param podcastItems The podcast items to convert
     *
     * @return The audio model to be used in playlists
     */
    fun createAudioPlaylistFromPodcastItems(
        programTitle: String?,
        channelTitle: String?,
        podcastItems: ArrayList<PodcastItem>
    ): ArrayList<PodcastAudioTrack> {
        // The order of the tracks follows the order of the podcast items, and an empty input gives
        // an empty playlist.
        val tracks = arrayListOf<PodcastAudioTrack>()
        podcastItems.forEach {
            tracks.add(
                AudioModelFactory.createPodcastAudioTrack(
                    programTitle,
                    channelTitle,
                    it.title,
                    it.url,
                    it.durationMs,
                    it.link,
                    it.imageUrl
                )
            )
        }
        return tracks
    }
}

package com.jalmelia.libs.wavy.model.podcast

/**
 * Cursor over a list of podcast tracks; position starts at the first track and is changed only by
 * next and previous.
 */
class PodcastPlaylist(private val podcastPlayList: ArrayList<PodcastAudioTrack>) {
    var position: Int = 0

    /**
     * The player is on the last element of the playlist
     */
    val isLast: Boolean
        get() = podcastPlayList.isEmpty() || position == podcastPlayList.size - 1

    /**
     * The player is on the first element of the playlist
     */
    val isFirst: Boolean
        get() = podcastPlayList.isEmpty() || position == 0

    /**
     * Returns the next element of the playlist, if the position isn't the last one.
     *
     * @return AudioTrack if not last, otherwise null
     */
    val next: PodcastAudioTrack?
        get() {
            // An empty list counts as last, so the index below is never read from an empty list.
            if (!isLast) {
                // Reading next moves the cursor; two reads on a three-track list from 0 end at
                // index 2.
                position++

                return podcastPlayList[position]
            }

            return null
        }

    /**
     * Returns the previous element of the playlist, if the position isn't the first one.
     *
     * @return AudioTrack if not first, otherwise null
     */
    val previous: PodcastAudioTrack?
        get() {
            // An empty list counts as first, so position never drops below zero here.
            if (!isFirst) {
                position--

                return podcastPlayList[position]
            }

            return null
        }
}

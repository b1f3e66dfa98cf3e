/*
 * Builds live and podcast track models by passing each optional argument, all defaulting to null,
 * straight to the matching constructor.
 */
package com.jalmelia.libs.wavy.model

import com.jalmelia.libs.wavy.model.live.LiveAudioTrack
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioTrack
import com.jalmelia.libs.wavy.utils.Loggable

object AudioModelFactory: Loggable {
    fun createLiveAudioTrack(url: String? = null, title: String? = null, image: String? = null): LiveAudioTrack
            = LiveAudioTrack(url, title, image)

    /**
     * Arguments reach the constructor in the same order, with url fourth, after the three title
     * fields.
     */
    fun createPodcastAudioTrack(programTitle: String? = null, channelTitle: String? = null, title: String? = null, url: String? = null, durationMs: Long? = null, link: String? = null, imageUrl: String? = null): PodcastAudioTrack
        = PodcastAudioTrack(programTitle, channelTitle, title, url, durationMs, link, imageUrl)
}

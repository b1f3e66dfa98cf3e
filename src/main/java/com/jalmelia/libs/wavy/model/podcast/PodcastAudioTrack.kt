/*
 * Podcast episode model adding titles, link and image to the URL; durationMs and imageUrl are var,
 * so they can change after construction.
 */
package com.jalmelia.libs.wavy.model.podcast

import com.jalmelia.libs.wavy.model.base.AudioTrack

class PodcastAudioTrack(val programTitle: String? = null,
                        val channelTitle: String? = null,
                        val title: String? = null,
                        url: String? = null,
                        var durationMs: Long? = null,
                        val link: String? = null,
                        var imageUrl: String? = null): AudioTrack(url)

/*
 * Wraps a playback state value for podcast playback.
 */
package com.jalmelia.libs.wavy.model.podcast

import com.jalmelia.libs.wavy.model.base.AudioState

class PodcastAudioState(val state: AudioState)

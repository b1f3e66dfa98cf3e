/*
 * Wraps a playback state value for a live stream.
 */
package com.jalmelia.libs.wavy.model.live

import com.jalmelia.libs.wavy.model.base.AudioState

class LiveAudioState(val state: AudioState)

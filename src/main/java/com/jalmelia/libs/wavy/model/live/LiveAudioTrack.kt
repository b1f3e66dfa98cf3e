/*
 * Live track model adding optional title and image to the URL.
 */
package com.jalmelia.libs.wavy.model.live

import com.jalmelia.libs.wavy.model.base.AudioTrack

class LiveAudioTrack(url: String? = null, val title: String? = null, val image: String? = null): AudioTrack(url)

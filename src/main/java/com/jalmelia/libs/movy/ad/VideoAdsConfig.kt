package com.jalmelia.libs.movy.ad

import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.utils.Loggable

/**
 * Ads configuration
 */
class VideoAdsConfig(
    val videoId: String,
    val advertisingId: String?,
    val streamType: StreamType,
    val durationMs: Long
) : Loggable {
    /**
     * Returns the log tag for this class.
     */
    override fun logTag(): String {
        // Fixed class name rather than the runtime class, so subclasses would share this tag.
        return VideoAdsConfig::class.java.simpleName
    }

}

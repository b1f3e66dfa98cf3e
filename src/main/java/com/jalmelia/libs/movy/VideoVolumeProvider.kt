package com.jalmelia.libs.movy

/**
 * Gets the video player current volume value.
 */
interface VideoVolumeProvider {
    /**
     * The volume value as a floating point.
     */
    val volume: Float
}

package com.jalmelia.libs.movy

/**
 * Gets the video player current position.
 */
interface VideoPositionProvider {
    /**
     * The current applied position in seconds.
     */
    val positionInSeconds: Int
}

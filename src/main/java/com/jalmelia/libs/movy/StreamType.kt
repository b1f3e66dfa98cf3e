package com.jalmelia.libs.movy

/**
 * Represents the type of stream being played.
 */
enum class StreamType {
    /**
     * Represents a live stream type.
     */
    LIVE,

    /**
     * Represents a VOD stream type.
     */
    VOD
}

/*
 * The four playback states; each isX property is true only for its own constant.
 */
package com.jalmelia.libs.wavy.model.base

enum class AudioState {
    PLAYING, PAUSED, PREPARING, STOPPED;

    val isPlaying: Boolean
        get() = this == PLAYING

    val isPaused: Boolean
        get() = this == PAUSED

    val isPreparing: Boolean
        get() = this == PREPARING

    val isStopped: Boolean
        get() = this == STOPPED
}

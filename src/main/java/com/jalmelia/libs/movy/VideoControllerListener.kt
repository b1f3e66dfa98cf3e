package com.jalmelia.libs.movy

import android.widget.SeekBar

/**
 * Custom playback actions listener.
 *
 * Suitable for operations like onClick.
 */
interface VideoControllerListener : SeekBar.OnSeekBarChangeListener {
    /**
     * User request for video playback.
     */
    fun onPlayButtonClick()

    /**
     * User request for video to be paused.
     */
    fun onPauseButtonClick()

    /**
     * User request for toggling between play and pause.
     */
    fun onPlayPauseButtonClick()

    /**
     * User request for muting/un-muting video playback.
     */
    fun onMuteButtonClick()

    /**
     * User request for fullscreen entering or exiting.
     */
    fun onFullscreenButtonClick()
}

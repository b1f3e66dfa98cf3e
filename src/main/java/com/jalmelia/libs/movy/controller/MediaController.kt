/*
 * Contract a player uses to drive its control overlay: visibility with optional auto-hide,
 * fullscreen and minimized layouts, playing, paused and stopped states, the mute icon from a
 * volume, and progress in whole seconds.
 */
package com.jalmelia.libs.movy.controller

interface MediaController {

    fun enableFullscreenButton(enable: Boolean)

    fun enableProgressControls(enable: Boolean)

    fun showControls(autoHide: Boolean)

    fun hideControls()

    fun toggleControls(autoHide: Boolean)

    fun enterFullscreen()

    fun exitFullscreen()

    fun minimize()

    fun maximize()

    fun destroy()

    fun setUsePauseInsteadOfStop(showPauseButton: Boolean)

    fun updateMediaControllerMuteButton(volume: Float)

    fun showPlayingControls()

    fun showPausedControls()

    fun showStoppedControls()

    fun updateProgress(durationSeconds: Int, progressSeconds: Int)

    val isUsingPauseInsteadOfStop: Boolean
}

/*
 * Drives a video player's on-screen control overlay, built from views looked up inside one
 * container: a tappable play/pause area, a mute button, a fullscreen button and a bottom bar with
 * elapsed time, seek bar and duration. Taps and seek-bar events go out to the
 * VideoControllerListener. The player pushes state back in through showPlayingControls,
 * showPausedControls, showStoppedControls, updateProgress and the mute update. The play/pause
 * image's tag is state shared between the show calls, which set it, and onClick, which reads it to
 * choose the extra callback. Auto-hide posts one runnable on the container, and destroy removes
 * it.
 */
package com.jalmelia.libs.movy.controller

import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.jalmelia.libs.movy.R
import com.jalmelia.libs.movy.VideoControllerListener
import com.jalmelia.libs.movy.VideoVolumeProvider
import com.jalmelia.libs.movy.helper.DateHelper

class CustomMediaController(
    private val container: View,
    private val videoControllerListener: VideoControllerListener,
    videoVolumeProvider: VideoVolumeProvider
) : MediaController, View.OnClickListener {
    companion object {
        private val TAG = CustomMediaController::class.java.simpleName
        /**
         * Gates both the initial mute-icon update in init and every later
         * updateMediaControllerMuteButton call.
         */
        private const val VIDEO_CONTENT_MUTE_ENABLED = true
        /**
         * Time after showControls(autoHide = true) before the posted runnable hides the container.
         */
        private const val HIDING_DELAY_MS = 2000
    }

    // front views
    private val playPauseImage: ImageView = container.findViewById<ImageView>(R.id.mediaControllerPlayPauseBtn)!!
    /**
     * This lookup and the play/pause image lookup are forced non-null, so construction throws if
     * the layout lacks either view; the other views are nullable and every use goes through ?., so
     * a layout may omit them.
     */
    private val muteButton: ImageView = container.findViewById<ImageView>(R.id.mediaControllerMuteButton)!!
    private val playPauseClickable =
        container.findViewById<View>(R.id.mediaControllerClickablePlayPauseArea)

    // bottom bar
    private val bottomBar = container.findViewById<View>(R.id.mediaControllerBottomBar)
    private val currentTimeView = container.findViewById<TextView>(R.id.mediaControllerCurrentTime)
    private val seekBar = container.findViewById<SeekBar>(R.id.mediaControllerSeekbar)
    private val durationView = container.findViewById<TextView>(R.id.mediaControllerDurationTime)
    private val fullscreenButton =
        container.findViewById<ImageButton>(R.id.mediaControllerFullscreenBtn)

    /**
     * Picks the pause or the stop icon for the playing state; it is read only when
     * showPlayingControls runs.
     */
    override var isUsingPauseInsteadOfStop: Boolean = false


    /**
     * Read only inside showBottomControls, so changing it does not alter the visible views until
     * the next playing or paused call.
     */
    private var enableProgressControls = false
    /**
     * Null until the first updateProgress; it caches the duration so the seek bar max and the
     * duration text are rewritten only when the duration changes.
     */
    private var shownDurationSeconds: Int? = null

    init {
        if (VIDEO_CONTENT_MUTE_ENABLED) {
            updateMediaControllerMuteButton(videoVolumeProvider.volume)
        }
        muteButton.setOnClickListener(this)
        playPauseClickable?.setOnClickListener(this)
        fullscreenButton?.setOnClickListener(this)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Elapsed-time text follows the seek bar, including while the user drags, so it shows
            // the position being chosen.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = videoControllerListener.onProgressChanged(seekBar, progress, fromUser).also {
                updateCurrentTime(seekBar.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = videoControllerListener.onStartTrackingTouch(seekBar).also {
                // autoHide = false cancels any pending hide, so the controls stay up for the whole
                // drag.
                showControls(autoHide = false)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) = videoControllerListener.onStopTrackingTouch(seekBar).also {
                // Restarts the hide timer once the finger lifts.
                showControls(autoHide = true)
            }
        })
    }

    @DrawableRes
    private fun getStopOrPauseImageRes(): Int = if (isUsingPauseInsteadOfStop) R.drawable.ic_pause_arrow_black else R.drawable.ic_stop_black_24dp

    /**
     * Views are matched by identity. The play/pause area always fires the generic callback. It
     * then fires play when the tag is "play", meaning the play icon is showing, or pause when the
     * tag is "pause". With no tag yet, only the generic callback fires.
     */
    override fun onClick(view: View) {
        if (playPauseClickable != null && view === playPauseClickable) {
            videoControllerListener.onPlayPauseButtonClick()
            if (playPauseImage.tag != null) {
                if (playPauseImage.tag == "play") {
                    videoControllerListener.onPlayButtonClick()
                } else if (playPauseImage.tag == "pause") {
                    videoControllerListener.onPauseButtonClick()
                }
            }
        } else if (view === fullscreenButton) {
            videoControllerListener.onFullscreenButtonClick()
        } else if (view === muteButton) {
            videoControllerListener.onMuteButtonClick()
        }
    }

    override fun enableFullscreenButton(enable: Boolean) {
        // Writes only on a mismatch. For example, if the button is visible and enable is true,
        // both sides are true and nothing changes.
        if (fullscreenButton?.visibility == View.VISIBLE != enable) {
            fullscreenButton?.visibility = if (enable) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only stores the flag; see showBottomControls.
     */
    override fun enableProgressControls(enable: Boolean) = run { enableProgressControls = enable }


    override fun showControls(autoHide: Boolean) = container.run {
        visibility = View.VISIBLE
        // Removing first keeps an earlier timer from hiding controls that were just shown again;
        // without autoHide, nothing is reposted and they stay visible.
        removeCallbacks(hideMediaControllerRunnable)
        if (autoHide) {
            postDelayed(hideMediaControllerRunnable, HIDING_DELAY_MS.toLong())
        }
    }

    override fun hideControls() =
        container.run {
            // INVISIBLE keeps the overlay's layout space, so toggleControls can later restore it
            // in place.
            visibility = View.INVISIBLE
        }

    override fun toggleControls(autoHide: Boolean) {
        if (container.visibility == View.VISIBLE) {
            hideControls()
        } else {
            showControls(autoHide)
        }
    }

    override fun enterFullscreen() {
        fullscreenButton?.setImageResource(R.drawable.ic_mc_fullscreen_exit)
    }


    override fun exitFullscreen() {
        fullscreenButton?.setImageResource(R.drawable.ic_mc_fullscreen)
    }


    /**
     * The mute button hidden here becomes visible again on any later
     * updateMediaControllerMuteButton call.
     */
    override fun minimize() {
        enableProgressControls(false)
        val textSize = container.resources.getDimensionPixelSize(R.dimen.media_controller_minimized_player_text_size).toFloat()
        currentTimeView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        durationView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        enableFullscreenButton(false)
        muteButton.visibility = View.GONE
    }

    override fun maximize() {
        enableProgressControls(true)
        val textSize = container.resources.getDimensionPixelSize(R.dimen.media_controller_maximized_player_text_size).toFloat()
        currentTimeView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        durationView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        enableFullscreenButton(true)
        muteButton.visibility = View.VISIBLE
    }

    /**
     * Cancels a pending hide so the runnable does not fire after teardown.
     */
    override fun destroy() {
        container.removeCallbacks(hideMediaControllerRunnable)
    }

    override fun setUsePauseInsteadOfStop(showPauseButton: Boolean) = run { isUsingPauseInsteadOfStop = showPauseButton }


    override fun updateMediaControllerMuteButton(volume: Float) {
        if (!VIDEO_CONTENT_MUTE_ENABLED) return
        if (muteButton.visibility != View.VISIBLE) {
            muteButton.visibility = View.VISIBLE
        }
        // Exactly 1f shows ic_mute and any other volume shows ic_unmute; for example, 0.5f gives
        // ic_unmute.
        muteButton.setImageResource(if (volume == 1f) R.drawable.ic_mute else R.drawable.ic_unmute)
    }


    private fun setVideoDuration(videoDurationInSeconds: Int) = run {
        shownDurationSeconds = videoDurationInSeconds
        // The max is in seconds, matching the progress units that updateProgress passes in.
        seekBar?.max = videoDurationInSeconds
        durationView?.text = DateHelper.getFormattedDuration(videoDurationInSeconds)
    }

    override fun showPlayingControls() = run {
        playPauseImage.setImageResource(getStopOrPauseImageRes())
        playPauseImage.tag = "pause"
        showBottomControls()
    }

    override fun showPausedControls() {
        playPauseImage.setImageResource(R.drawable.ic_play_arrow_black)
        playPauseImage.tag = "play"
        showBottomControls()
    }

    /**
     * Stopped keeps the overlay up without auto-hide and removes the whole bottom bar, progress
     * views included.
     */
    override fun showStoppedControls() {
        playPauseImage.setImageResource(R.drawable.ic_play_arrow_black)
        playPauseImage.tag = "play"
        showControls(autoHide = false)
        hideBottomControls()
    }

    /**
     * For example, a first call of (120, 5) sets the duration to 120 and the position to 5, and a
     * later call of (120, 6) only moves the position. Setting progress also reaches
     * onProgressChanged with fromUser false.
     */
    override fun updateProgress(durationSeconds: Int, progressSeconds: Int) {
        if (shownDurationSeconds == null || durationSeconds != shownDurationSeconds) {
            setVideoDuration(durationSeconds)
        }
        updateCurrentTime(progressSeconds)
        seekBar?.progress = progressSeconds
    }

    /**
     * Shows the bar, then shows or hides time, seek bar and duration together according to
     * enableProgressControls.
     */
    private fun showBottomControls() {
        bottomBar?.visibility = View.VISIBLE
        if (enableProgressControls) {
            showProgressControls()
        } else {
            hideProgressControls()
        }
    }

    private fun hideBottomControls() {
        bottomBar?.visibility = View.GONE
    }

    private fun showProgressControls() {
        currentTimeView?.visibility = View.VISIBLE
        seekBar?.visibility = View.VISIBLE
        durationView?.visibility = View.VISIBLE
    }

    private fun hideProgressControls() {
        currentTimeView?.visibility = View.GONE
        seekBar?.visibility = View.GONE
        durationView?.visibility = View.GONE
    }

    private fun updateCurrentTime(currentPosition: Int) {
        currentTimeView?.text = DateHelper.getFormattedDuration(currentPosition)
    }

    /**
     * One shared instance, so the removeCallbacks calls in showControls and destroy cancel exactly
     * what postDelayed queued.
     */
    private val hideMediaControllerRunnable: Runnable = object : Runnable {
        override fun run() = hideControls()
    }
}

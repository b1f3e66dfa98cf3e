/*
 * Binds a live radio Program to a list item that shows the programme time, title and background
 * image, and lets the user start or stop the live stream. update is the single entry point. It
 * resizes the player container and applies an AudioState payload to the play button and equalizer.
 * It rebinds the program views only when the program differs from currentProgram, and it rewires
 * the call and studio buttons on every bind. A tap on the container either starts a track built
 * from liveUrl and the program, or stops playback. Later AudioState payloads then move the button
 * between its stopped, preparing and playing looks.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.app.Activity
import android.graphics.drawable.Animatable
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsDirectStudioActivity
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.TelephonyHelper
import com.jalmelia.libs.appy.helper.TextViewHelper
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.AudioModelFactory
import com.jalmelia.libs.wavy.model.base.AudioState

import java.util.Date

class LiveAudioHolder(
        view: View,
        recyclerEventListener: RecyclerEventListener?,
        private val liveUrl: String,
        private val optimalContainerHeight: Int?
) : AbsHolder<Program>(view, recyclerEventListener), Loggable {

    private val playerContainer: View = view.findViewById(R.id.livePlayerContainer)

    private val backgroundImage: ImageView = view.findViewById(R.id.livePlayerBackgroundImage)
    private val timeTextView: TextView = view.findViewById(R.id.livePlayerTimeTextView)
    private val titleTextView: TextView = view.findViewById(R.id.livePlayerTitleTextView)
    private val playPauseButton: ImageView = view.findViewById(R.id.livePlayerButton)
    private val liveLoader: ProgressBar = view.findViewById(R.id.livePlayerLoader)
    private val callStudioButton: TextView = view.findViewById(R.id.callButton)
    private val phoneImage: ImageView = view.findViewById(R.id.phoneImage)
    private val directStudioButton: TextView = view.findViewById(R.id.directStudioButton)
    private val equalizerView: ImageView = view.findViewById(R.id.equalizerImageView)
    private val livePlayerButtonContainer: FrameLayout = view.findViewById(R.id.livePlayerButtonContainer)

    /**
     * Last program whose texts, image and tap listener were bound; comparing against it lets
     * payload-only binds, such as audio state changes, skip reloading the image.
     */
    private var currentProgram: Program? = null

    override fun update(businessObject: Program, isSelected: Boolean, payloads: List<Any>?) {
        // Nothing is bound while the holder has no activity, since color lookup, string formatting
        // and the click actions all need one.
        getActivity()?.let { activity ->
            updateContainerHeight()
            // Only the first payload is checked, so an audio state must come first in the payload
            // list to reach the button.
            if (payloads?.isNotEmpty() == true && payloads[0] is AudioState) {
                updatePlaybackButton(payloads[0] as AudioState)
            }
            // != calls Program's equals, so an equal program bound again keeps its existing views
            // and tap listener.
            if (currentProgram != businessObject || businessObject == null) {
                currentProgram = businessObject
                businessObject?.let { program ->
                    updateTitle(activity, program)
                    updateBackgroundImage(program)
                    updatePlayerContainer(activity, program)
                }
            }
            setupCallButton(activity)
            setupDirectStudioButton(activity)
        }
    }

    private fun setupCallButton(activity: Activity) {
        if (TelephonyHelper.isTelephonyFeatureAvailable(activity)) {
            callStudioButton.isClickable = true
            callStudioButton.isEnabled = true
            // From API 23 the theme-aware getColor overload is used with no theme; older versions
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                callStudioButton.setTextColor(callStudioButton.resources.getColor(R.color.live_player_button_main_color, null))
            } else {
                callStudioButton.setTextColor(callStudioButton.resources.getColor(R.color.live_player_button_main_color))
            }
            callStudioButton.setOnClickListener { TelephonyHelper.callRmcStudio(activity) }
        } else {
            callStudioButton.isClickable = false
            callStudioButton.isEnabled = false
            callStudioButton.setTextColor(ContextCompat.getColor(activity, R.color.android_system_gray))
            DrawableCompat.setTint(phoneImage.drawable, ContextCompat.getColor(activity, R.color.android_system_gray))
            callStudioButton.setOnClickListener(null)
        }
    }

    private fun setupDirectStudioButton(activity: Activity) {
        directStudioButton.setOnClickListener {
            AbsDirectStudioActivity.start(activity)
        }
    }

    private fun updateBackgroundImage(program: Program) {
        BitmapDownloader.loadBitmapIntoImageView(backgroundImage,
            program.image,
            R.drawable.placeholder_logo_dark_square,
            UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX)
    }

    /**
     * Player container handles a click event to show/hide play/pause buttons and to start/stop the audio
     *
     * @param activity  An instance of the current [Activity]
     * @param program   An instance of the [Program] that contains all necessary information
     */
    private fun updatePlayerContainer(activity: Activity, program: Program) {
        playerContainer.setOnClickListener {
            // The preparing look is shown at once, before AudioHelper reports any state, so the
            // tap gives feedback while the stream starts.
            if (!AudioHelper.isPlayingLive() && !AudioHelper.isPreparingLive()) {
                updatePlaybackButton(AudioState.PREPARING)
            }
            // Playback is started or stopped only when the holder was built with an event
            // listener; without one, the tap only changes the button look.
            recyclerEventsListener?.let {
                if (!AudioHelper.isPlayingLive() && !AudioHelper.isPreparingLive()) {
                    AudioHelper.playLive(activity, AudioModelFactory.createLiveAudioTrack(liveUrl, program.title, program.image))
                } else {
                    AudioHelper.stop(activity)
                }
            }
        }
    }

    /**
     * Call this method to update program name and time
     *
     * @param activity  An instance of the current [Activity]
     * @param program   An instance of the [Program] that contains all necessary information
     */
    private fun updateTitle(activity: Activity, program: Program) {
        // Start and end times are epoch milliseconds. They are wrapped in Date, formatted by
        // DateHelper, then placed with the time prefix into the time format string.
        val programStartDate = DateHelper.getProgramFormattedDate(Date(program.longStartTime))
        val programEndDate = DateHelper.getProgramFormattedDate(Date(program.longEndTime))
        timeTextView.text = activity.resources.getString(R.string.live_audio_player_item_time_format,
                activity.resources.getString(R.string.live_programme_time_prefix), programStartDate, programEndDate)
        program.title?.let {
            val densityDependentDimension = DimensionHelper.getDensityDependentDimension(activity, R.dimen.live_player_title_text_view_dimen)
            // The text is autosized before it is set; a null title leaves the previous title in
            // place.
            TextViewHelper.autoSizeTextView(it, titleTextView, densityDependentDimension)
            titleTextView.text = it
        }
    }

    private fun updatePlaybackButton(audioState: AudioState) {
        when (audioState) {
            AudioState.PLAYING -> handlePlaying()
            AudioState.PREPARING -> handlePreparing()
            // Paused and stopped look the same, with the play arrow shown; any other state leaves
            // the views unchanged.
            AudioState.PAUSED,
            AudioState.STOPPED -> handleStopped()
            else -> {}
        }
    }

    private fun updateContainerHeight() {
        val layoutParams = playerContainer.layoutParams
        // Layout params are reassigned only on a real change, because assigning them requests a
        // new layout. For example, optimal 600 against a current 400 sets 600, and the next bind
        // sees 600 and skips.
        if (optimalContainerHeight != null && optimalContainerHeight != layoutParams.height) {
            layoutParams.height = optimalContainerHeight
            playerContainer.layoutParams = layoutParams
        }
    }

    private fun handlePlaying() {
        liveLoader.visibility = View.INVISIBLE
        livePlayerButtonContainer.visibility = View.INVISIBLE
        equalizerView.visibility = View.VISIBLE
        // Resource 0 clears the button image while the equalizer stands in for it.
        playPauseButton.setImageResource(0)
    }

    private fun handlePreparing() {
        livePlayerButtonContainer.visibility = View.INVISIBLE
        // The equalizer drawable must implement Animatable or this cast throws; start is skipped
        // when it is already running, so repeated preparing payloads do not restart it.
        if (!(equalizerView.drawable as Animatable).isRunning) {
            (equalizerView.drawable as Animatable).start()
        }
    }

    private fun handleStopped() {
        liveLoader.visibility = View.INVISIBLE
        if ((equalizerView.drawable as Animatable).isRunning) {
            (equalizerView.drawable as Animatable).stop()
        }
        // The animation is stopped before the equalizer is hidden; the button is then reset to the
        // play arrow and shown again.
        equalizerView.visibility = View.GONE
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white)
        playPauseButton.visibility = View.VISIBLE
        livePlayerButtonContainer.visibility = View.VISIBLE
    }
}

/*
 * Shows a mini audio player bar by inflating its own view and attaching it to, or removing it
 * from, a ViewGroup supplied by the current host. The init block registers observers on
 * AudioHelper's LiveData. Each change runs updateVisibility, which re-reads playback state and the
 * podcast flag, and then updateUI, which redraws the button, the titles and the image. Whether the
 * bar may appear is the AND of screen flags set by notifyScreenStateChange, notifyBackground and
 * notifyForeground, combined with the playback state. shouldControllerBeVisible keeps the last
 * show or hide decision, so a host assigned later gets the bar attached or left off to match.
 */
package com.jalmelia.libs.wavy.controller

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.annotation.UiThread

import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.R
import com.jalmelia.libs.wavy.model.AudioModelFactory
import com.jalmelia.libs.wavy.model.base.AudioState
import com.jalmelia.libs.wavy.utils.Loggable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioMiniPlayer(activityContext: Context) : Loggable {

    /**
     * Mini player callbacks host.
     */
    @set:UiThread
    var miniPlayerHost: MiniPlayerHelper.MiniPlayerHost? = null
        set(host) {
            // The new host's view becomes holderView and the remembered visibility is applied to
            // it. A null host only clears holderView, so later show and hide calls just update the
            // flag.
            field = host
            setHolderView(host?.miniPlayerHostView)
        }

    /**
     * Inflated with no parent so that show() can attach it to whichever holder is current.
     */
    private val playerView: View = LayoutInflater
            .from(activityContext.applicationContext)
            .inflate(R.layout.audio_mini_player, null, false)

    /**
     * Each lookup is forced non-null, so a layout missing any of these ids throws when the player
     * is constructed.
     */
    private val imageView: ImageView = playerView.findViewById(R.id.image)!!
    private val liveTitleView: TextView = playerView.findViewById(R.id.liveTitle)!!
    private val liveProgramView: TextView = playerView.findViewById(R.id.liveProgram)!!
    private val podcastTitleView: TextView = playerView.findViewById(R.id.podcastTitle)!!
    private val playbackControlsView: ImageView = playerView.findViewById(R.id.playbackControls)!!
    private val playbackControlsBackgroundView: ImageView = playerView.findViewById(R.id.playbackControlsBackground)!!
    private val closeView: ImageView = playerView.findViewById(R.id.close)!!

    /**
     * Cached with isPodcastPlayback so the state observer can skip repeated identical
     * notifications.
     */
    private var audioState: AudioState? = null
    /**
     * Stays 0 until setPlaceholder is called, and is read only when a new image URL is loaded.
     */
    private var placeHolderRes: Int = 0
    private var previousImageUrl: String? = null

    /**
     * These screen flags are reset on every notifyScreenStateChange, so only the latest screen
     * counts.
     */
    private var isNonLivePlayerScreen: Boolean = false
    private var isNoIndicatorScreen: Boolean = false
    private var isScreenInFullScreen: Boolean = false
    private var isLivePlayerScreen: Boolean = false

    private var isAppInBackground: Boolean = false
    private var isPodcastPlayback = false
    private var holderView: ViewGroup? = null
    /**
     * Set by show() and cleared by hide() even when there is no holder, so a host attached later
     * starts in the right state.
     */
    private var shouldControllerBeVisible: Boolean = false


    init {
        closeView.setOnClickListener {
            // Playback is released before hiding.
            AudioHelper.release(activityContext.applicationContext)
            this.hide()
        }

        playerView.setOnClickListener {
            this.miniPlayerHost?.run {
                // Passes true only when both a podcast and a channel are present.
                onMiniPlayerClicked(AudioHelper.hasPodcast() && AudioHelper.hasChannel())
            }
        }

        // Registering the observers from the Main dispatcher keeps observeForever on the main
        // thread, as LiveData requires.
        CoroutineScope(Dispatchers.Main).launch {
            // Redraws only if the state or the podcast flag changed. For example, a second PLAYING
            // notification with the same podcast flag does nothing.
            AudioHelper.getCurrentStateLiveData().observeForever { audioState: AudioState? ->
                if (this@AudioMiniPlayer.audioState != audioState
                        || this@AudioMiniPlayer.isPodcastPlayback != AudioHelper.hasPodcast()) {
                    this@AudioMiniPlayer.audioState = audioState
                    this@AudioMiniPlayer.isPodcastPlayback = AudioHelper.hasPodcast()
                    updateVisibility()
                    updateUI()
                }
            }
            // The track observers always redraw, because the title or image can change while the
            // state stays the same.
            AudioHelper.getPodcastTrackLiveData().observeForever {
                updateVisibility()
                updateUI()
            }
            AudioHelper.getLiveTrackLiveData().observeForever {
                updateVisibility()
                updateUI()
            }
        }



        // Decides from AudioHelper's current state, not the cached one. A playing or preparing
        // podcast is paused while a live stream is stopped. A stopped live stream restarts from
        // the current live URL if there is one. A stopped podcast and any other state are ignored.
        playbackControlsBackgroundView.setOnClickListener { view ->
            when (AudioHelper.getCurrentAudioState()) {
                AudioState.PLAYING, AudioState.PREPARING -> {
                    if (AudioHelper.hasPodcast()) {
                        AudioHelper.pause(view.context)
                    } else {
                        AudioHelper.stop(view.context)
                    }
                }
                AudioState.PAUSED -> AudioHelper.resume(view.context)
                AudioState.STOPPED ->
                    if (!AudioHelper.hasPodcast()) {
                        AudioHelper.getCurrentLiveUrl()?.let {
                            AudioHelper.playLive(view.context, AudioModelFactory.createLiveAudioTrack(
                                    it,
                                    AudioHelper.getCurrentLiveTitle(),
                                    AudioHelper.getCurrentLiveImageUrl()))
                        }
                    }
                else -> {
                }
            }
        }
    }


    /**
     * Hides the mini player.
     */
    @UiThread
    fun cancel() {
        hide()
    }


    /**
     * @param backgroundColor the color to be used for the mini player background
     */
    @UiThread
    fun setBackgroundColor(@ColorInt backgroundColor: Int) {
        // White leaves the layout's own background. mutate() keeps the color change from reaching
        // other drawables that share the same state, and only a ColorDrawable background is
        // recolored.
        if (backgroundColor != Color.WHITE) {
            val controls = playerView.findViewById<View>(R.id.controls)!!
            val background = controls.background.mutate()
            if (background is ColorDrawable) {
                background.color = backgroundColor
            }
        }
    }





    /**
     * @param placeholder the placeholder to be used when the image is not available or is loading
     */
    fun setPlaceholder(@DrawableRes placeholder: Int) {
        // Used for the next image load only; the image already shown is not reloaded.
        this.placeHolderRes = placeholder
    }

    @UiThread
    fun setLiveTitleColor(@ColorInt titleColor: Int) {
        liveTitleView.setTextColor(titleColor)
    }

    @UiThread
    fun setLiveTitleStyle(@StyleRes liveTitleStyle: Int) {
        setTextViewStyle(liveTitleView, liveTitleStyle)
    }

    @UiThread
    fun setLiveProgramTitleStyle(@StyleRes liveProgramStyle: Int) {
        setTextViewStyle(liveProgramView, liveProgramStyle)
    }

    @UiThread
    fun setPodcastProgramTitleStyle(@StyleRes podcastProgramStyle: Int) {
        setTextViewStyle(podcastTitleView, podcastProgramStyle)
    }

    @Suppress("unused")
    @UiThread
    fun setLiveTitleText(liveTitleText: String) {
        this.liveTitleView.text = liveTitleText
    }


    @UiThread
    fun setContentColor(@ColorInt contentColor: Int) {
        podcastTitleView.setTextColor(contentColor)
        liveProgramView.setTextColor(contentColor)
        // Tints the icon glyphs, while podcast and program text get the same color.
        playbackControlsView.setColorFilter(contentColor)
        closeView.setColorFilter(contentColor)
    }

    @UiThread
    fun setPlaybackButtonsBackground(@DrawableRes background: Int) {
        this.playbackControlsBackgroundView.setBackgroundResource(background)
    }

    fun notifyBackground() {
        // Being in the background makes isIndicatorAllowedOnScreen false, so the bar is removed.
        isAppInBackground = true
        updateVisibility()
    }

    fun notifyForeground() {
        // Visibility is re-evaluated, so the bar returns only if screen and playback state allow
        // it.
        isAppInBackground = false
        updateVisibility()
    }

    @UiThread
    fun notifyScreenStateChange(screen: Any) {

        // Fullscreen is checked separately from the screen-type checks below, so any screen type
        // can also suppress the bar.
        isScreenInFullScreen = screen is FullscreenCapableScreen &&
                screen.isScreenInFullScreen()

        this.isNoIndicatorScreen = false
        this.isLivePlayerScreen = false
        this.isNonLivePlayerScreen = false

        // AudioPlayerContainerScreen is tested first, so a screen that also implements
        // NoMiniPlayerScreen is treated as a player container.
        when (screen) {
            is AudioPlayerContainerScreen -> {
                setPlayerScreenFlagAndUpdateVisibility(screen)
            }
            is NoMiniPlayerScreen -> {
                this.isNoIndicatorScreen = true
                updateVisibility()
            }
            else -> updateVisibility()
        }
    }

    private fun setPlayerScreenFlagAndUpdateVisibility(screen: AudioPlayerContainerScreen) {
        if (screen.isLivePlayer()) {
            this.isLivePlayerScreen = true
        } else {
            this.isNonLivePlayerScreen = true
        }

        updateVisibility()
    }

    /**
     * Example: on a live player screen with a podcast PAUSED, the bar is allowed; on that screen
     * while live audio plays, it is not.
     */
    private val isIndicatorAllowedOnScreen: Boolean
        get() = (!this.isAppInBackground
                && !this.isNonLivePlayerScreen
                && !this.isNoIndicatorScreen
                && !this.isScreenInFullScreen
                && (!this.isLivePlayerScreen || this.isPlayingNonLiveStream))

    /**
     * PREPARING does not count, so on a live player screen a podcast still preparing keeps the bar
     * hidden.
     */
    private val isPlayingNonLiveStream: Boolean
        get() = (this.audioState != null
                && this.isPodcastPlayback
                && (this.audioState == AudioState.PLAYING
                || this.audioState == AudioState.PAUSED))

    @UiThread
    private fun setHolderView(controllerHolderView: ViewGroup?) {
        this.holderView = controllerHolderView
        if (this.holderView != null) {
            // Applies the remembered decision to the new holder.
            if (this.shouldControllerBeVisible) {
                show()
            } else {
                hide()
            }
        }
    }

    @UiThread
    private fun hide() {
        this.shouldControllerBeVisible = false
        val holderView = this.holderView ?: return
        // R.id.controls lives inside playerView, so its absence means the bar is not attached to
        // this holder and there is nothing to remove.
        if (holderView.findViewById<View>(R.id.controls) == null) {
            // Control already hidden or added to another view
            return
        }
        holderView.removeView(this.playerView)
    }

    @UiThread
    private fun updatePlaybackButtons() {
        if (this.audioState != null) {
            when {
                // A podcast shows pause and live shows stop, matching the click handler, which
                // pauses podcasts and stops live streams.
                this.isPodcastPlayback -> when (audioState) {
                    AudioState.PREPARING, AudioState.PLAYING ->
                        playbackControlsView.setImageResource(R.drawable.ic_pause_white_notification)
                    AudioState.STOPPED, AudioState.PAUSED ->
                        playbackControlsView.setImageResource(R.drawable.ic_play_arrow_white_notification)
                    else ->
                        playbackControlsView.setImageResource(R.drawable.ic_play_arrow_white_notification)
                }
                else -> when (audioState) {
                    AudioState.PREPARING, AudioState.PLAYING ->
                        playbackControlsView.setImageResource(R.drawable.ic_stop_white)
                    AudioState.STOPPED, AudioState.PAUSED ->
                        playbackControlsView.setImageResource(R.drawable.ic_play_arrow_white_notification)
                    else ->
                        playbackControlsView.setImageResource(R.drawable.ic_play_arrow_white_notification)
                }
            }
        } else {
            this.playbackControlsView.setImageResource(R.drawable.ic_play_arrow_white_notification)
        }
    }

    @UiThread
    private fun updateTitle() {
        if (this.isPodcastPlayback) {
            this.liveTitleView.visibility = View.GONE
            this.liveProgramView.visibility = View.GONE

            // A null title keeps the previous text. An equal title is not reassigned.
            AudioHelper.getCurrentPodcastTitle()?.let { podcastTitle ->
                if (podcastTitle != this.podcastTitleView.text.toString()) {
                    this.podcastTitleView.text = podcastTitle
                }
            }

            this.podcastTitleView.isSelected = true
            this.podcastTitleView.visibility = View.VISIBLE

        } else {
            this.podcastTitleView.visibility = View.GONE

            // The live title is written into liveProgramView. liveTitleView is only made visible
            // here; its text comes from setLiveTitleText or the layout.
            AudioHelper.getCurrentLiveTitle()?.let { liveTitle ->
                if (liveTitle != this.liveProgramView.text.toString()) {
                    this.liveProgramView.text = liveTitle
                }
            }

            this.liveProgramView.isSelected = true
            this.liveTitleView.visibility = View.VISIBLE
            this.liveProgramView.visibility = View.VISIBLE
        }
    }

    private fun updateImage() {
        val imageUrl = AudioHelper.getCurrentTrackImageUrl()

        // A null URL keeps the current image, and an unchanged URL is not downloaded again.
        imageUrl?.let {
            if (imageUrl != this.previousImageUrl) {
                BitmapDownloader.loadBitmapIntoImageView(imageView, imageUrl, this.placeHolderRes, UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX)
                this.previousImageUrl = imageUrl
            }
        }

    }

    @UiThread
    private fun setTextViewStyle(textView: TextView, @StyleRes style: Int) {
        // API 23 added the single-argument setTextAppearance; older releases need the context
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(style)
        } else {
            @Suppress("DEPRECATION")
            textView.setTextAppearance(textView.context, style)
        }
    }

    /**
     * Called after updateVisibility so that the cached state and podcast flag are fresh.
     */
    internal fun updateUI() {

        updatePlaybackButtons()
        updateTitle()
        updateImage()
    }

    private fun show() {
        try {

            // Set before the holder checks, so a holder assigned later via setHolderView will
            // still show the bar.
            this.shouldControllerBeVisible = true

            if (null == this.holderView) {
                return
            }

            // Already attached to this holder, so adding it again is skipped.
            if (this.holderView?.findViewById<View>(R.id.controls) != null) {
                return
            }

            // Detaches the bar from a previous holder before attaching it here.
            val parent = this.playerView.parent
            (parent as ViewGroup?)?.removeView(this.playerView)

            // If player was removed from last controller, re-added to current controller.
            if (null == this.playerView.parent) {
                this.holderView?.addView(this.playerView)
            } else {
                // Still attached elsewhere; retry later through the holder's message queue.
                this.holderView?.post {
                    if (null == this.playerView.parent) {
                        this.holderView?.addView(this.playerView)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so a failed attach leaves the bar off-screen with
            // shouldControllerBeVisible still true.
            Log.e(logTag(), "Failed to show bottom audio controller !", e)
        }
    }

    internal fun updateVisibility() {
        // The cache is refreshed from AudioHelper, which also covers calls that do not come from
        // the state observer.
        this.isPodcastPlayback = AudioHelper.hasPodcast()
        this.audioState = AudioHelper.getCurrentAudioState()

        if (!isIndicatorAllowedOnScreen) {
            hide()
            return
        }

        // Example: a stopped live stream with getShowLiveWhenStopped true keeps the bar shown. A
        // STOPPED podcast hides it. Any other state leaves the current visibility as it is.
        if (this.audioState == AudioState.PREPARING
                || this.audioState == AudioState.PLAYING
                || this.audioState == AudioState.PAUSED
                || (AudioHelper.isStoppedLive() && AudioHelper.getShowLiveWhenStopped())
        ) {
            show()
        } else if (this.audioState == AudioState.STOPPED) {
            hide()
        }
    }

}

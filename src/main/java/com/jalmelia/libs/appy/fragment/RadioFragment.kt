/*
 * Shows a live radio player, with the current program's image and title, and up to three flash
 * podcast cards, and lets the user start or stop the live stream or play or pause a flash. Data
 * reaches the fragment through updateUiFromData, fed by the base class from
 * RadioFragmentViewModel. Successful resources fill the flash list, the live URL and the program,
 * while audio state and track objects refresh icons and the equalizer. The screen is filled only
 * once both a program and a live URL are known. Clicks call AudioHelper, whose resulting state and
 * track updates come back through the same updateUiFromData path.
 */
package com.jalmelia.libs.appy.fragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsMultipleDataSourceFragment
import com.jalmelia.libs.appy.helper.AlertDialogHelper
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.PodcastHelper
import com.jalmelia.libs.appy.viewmodel.RadioFragmentViewModel
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.AudioModelFactory
import com.jalmelia.libs.wavy.model.base.AudioTrack
import com.jalmelia.libs.wavy.model.live.LiveAudioState
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioState

import java.util.ArrayList

/**
 * Class that extends [AbsMultipleDataSourceFragment] as
 * base implementation of view which retrieves data
 * from multiple sources.
 * It shows the live radio player and the latest flash podcasts.
 */
class RadioFragment : AbsMultipleDataSourceFragment(), View.OnClickListener {

    /* private attributes */

    private var rootView: View? = null
    private var scrollView: View? = null
    private var flash1View: View? = null
    private var flash2View: View? = null
    private var flash3View: View? = null
    private var liveRadioHeader: View? = null
    /**
     * Holds the icon, not the click target; updateLivePlaybackIcon casts it to ImageView, so the
     * layout must supply an ImageView under this id.
     */
    private var livePlaybackButton: View? = null
    /**
     * Receives live clicks, which are kept apart from the icon view whose visibility is toggled.
     */
    private var livePlayPauseClickableView: View? = null
    private var liveProgressBar: View? = null
    private var liveEqualizerView: ImageView? = null
    /**
     * Raw list from the last matching resource; updateUi uses only its first three entries.
     */
    private var flashList: List<PodcastItem>? = null
    /**
     * Set only by updateUi and never reset to null here, so a later, shorter list leaves an
     * earlier card item in place.
     */
    private var flash1PodcastItem: PodcastItem? = null
    private var flash2PodcastItem: PodcastItem? = null
    private var flash3PodcastItem: PodcastItem? = null
    private var currentProgram: Program? = null
    /**
     * The flash whose card icon mirrors playback; null when no flash track is loaded or live radio
     * took over.
     */
    private var currentPodcastItem: PodcastItem? = null
    private var liveUrl: String? = null
    /**
     * Set when a track with the live URL arrives and cleared when a podcast track arrives; it
     * decides whether the live icon must be reset.
     */
    private var isPlayingLiveRadio: Boolean = false
    private var liveProgramImage: ImageView? = null
    private var liveProgramTitle: TextView? = null

    /* public methods */

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.rootView = layoutInflater.inflate(R.layout.fragment_radio, container, false)
        this.scrollView = this.rootView?.findViewById(R.id.scrollView)
        this.liveRadioHeader = this.rootView?.findViewById(R.id.liveRadioHeader)
        this.flash1View = this.rootView?.findViewById(R.id.flash1)
        this.flash2View = this.rootView?.findViewById(R.id.flash2)
        this.flash3View = this.rootView?.findViewById(R.id.flash3)
        this.livePlaybackButton = this.rootView?.findViewById(R.id.radioPlayPauseButton)
        this.livePlayPauseClickableView = this.rootView?.findViewById(R.id.playPauseClickableView)
        this.liveEqualizerView = this.rootView?.findViewById(R.id.radioEqualizer)
        this.liveProgressBar = this.rootView?.findViewById(R.id.radioProgressBar)
        this.liveProgramImage = this.rootView?.findViewById(R.id.radioProgramImage)
        this.liveProgramTitle = this.rootView?.findViewById(R.id.radioProgramTitle)

        // All four listeners go to onClick, which tells the views apart by reference.
        this.livePlayPauseClickableView?.setOnClickListener(this)

        this.flash1View?.setOnClickListener(this)
        this.flash2View?.setOnClickListener(this)
        this.flash3View?.setOnClickListener(this)

        // The "title" key is written only by newInstance when a non-null title is given; without
        // it the action bar is left unchanged.
        this.arguments?.getString("title")?.let { title: String ->
            requestActionBarUpdate(title, false)
        }

        return this.rootView
    }

    override fun getTitle(): String? = this.arguments?.getString("title")

    /**
     * Scoped to this fragment, so the same view model instance is returned after a configuration
     * change.
     */
    override fun getMultipleDataSourceViewModelImpl(): RadioFragmentViewModel =
        ViewModelProviders.of(this).get(RadioFragmentViewModel::class.java)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Re-reads the lateral margin so a configuration-specific dimension takes effect; the cast
        // requires the scroll view's parent to be a ConstraintLayout.
        context?.let { context: Context ->
            val params: ConstraintLayout.LayoutParams = this.scrollView?.layoutParams as ConstraintLayout.LayoutParams
            params.rightMargin = DimensionHelper.getDimensionPixelSize(context, R.dimen.radio_lateral_margin)
            params.leftMargin = DimensionHelper.getDimensionPixelSize(context, R.dimen.radio_lateral_margin)
            this.scrollView?.layoutParams = params
        }
    }

    override fun updateUiFromData(data: Any?) {
        super.updateUiFromData(data)

        when (data) {
            is LiveAudioState -> {
                onPlaybackStateUpdate()
            }
            is PodcastAudioState -> {
                onPlaybackStateUpdate()
            }
            is AudioTrack -> {
                onAudioTrackUpdate(data)
            }
            is Resource<*> -> {
                // Loading and error resources are ignored, leaving every earlier value as it was.
                if (data.status == Status.SUCCESS) {
                    val resourceData: Any? = data.data

                    // The payload type picks the field: a non-empty list whose first element is a
                    // PodcastItem becomes the flash list, with only index 0 checked; an empty list
                    // is dropped; a String becomes the live URL; a Program is stored and shown at
                    // once.
                    when {
                        (resourceData is List<*>) && (resourceData.isNotEmpty()) && (resourceData[0] is PodcastItem) ->
                            flashList = resourceData as List<PodcastItem>?
                        resourceData is String -> {
                            liveUrl = resourceData
                        }
                        resourceData is Program -> {
                            currentProgram = resourceData
                            updateAudioProgram()
                        }
                    }
                    // The flash list is optional. This runs again on each later successful
                    // resource, so for the order URL, program, flash list, updateUi and
                    // onMandatoryDataLoaded run twice: the second run shows the cards.
                    if ((currentProgram != null) && (liveUrl != null)) {
                        updateUi()
                        onMandatoryDataLoaded()
                    }
                }
            }
        }
    }

    /* private methods */

    private fun updateUi() {
        // The property is a var, so it is copied to a local value before it can be smart-cast.
        val flashList: List<PodcastItem>? = this.flashList
        // With a two-item list, flash1 and flash2 are set and flash3 keeps its previous value;
        // starting from null, the third card is hidden.
        if ((flashList != null) && (flashList.isNotEmpty())) {
            this.flash1PodcastItem = flashList[0]
            if (flashList.size > 1) {
                this.flash2PodcastItem = flashList[1]
            }
            if (flashList.size > 2) {
                this.flash3PodcastItem = flashList[2]
            }
        }
        applyFlashViewTransformation(this.flash1PodcastItem, this.flash1View)
        applyFlashViewTransformation(this.flash2PodcastItem, this.flash2View)
        applyFlashViewTransformation(this.flash3PodcastItem, this.flash3View)
        updateAudioProgram()

        // The header appears only once the mandatory program and live URL are present.
        this.liveRadioHeader?.visibility = View.VISIBLE
    }

    /**
     * A null item hides the card. The duration label is made visible only when a formatted
     * duration exists; otherwise it keeps its visibility from the layout.
     */
    private fun applyFlashViewTransformation(flashItem: PodcastItem?, flashView: View?) {
        if (flashItem != null) {
            flashView?.run {
                visibility = View.VISIBLE
                flashItem.formattedDuration?.let {
                    this.findViewById<TextView>(R.id.flashDurationTextView).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.flashDurationTextView).text = flashItem.formattedDuration
                }
                findViewById<TextView>(R.id.flashTitleSuffix).text = flashItem.description
            }
        } else {
            flashView?.visibility = View.GONE
        }
    }

    /**
     * When a podcast is loaded, the live controls fall back to a play icon with the equalizer off.
     * The current card shows pause only if its URL is the loaded podcast and playback is neither
     * stopped nor paused.
     */
    private fun onPlaybackStateUpdate() {
        if (AudioHelper.hasPodcast()) {
            hideLiveProgressBar()
            updateLivePlaybackIcon(R.drawable.ic_play_arrow_white)
            stopEqualizerAnimation()
            showLivePlaybackIcon()

            if ((currentPodcastItem != null) && (AudioHelper.isSamePodcast(currentPodcastItem!!.url))) {
                if (AudioHelper.isStopped() || AudioHelper.isPaused()) {
                    updateCurrentPodcastPlaybackIcon(R.drawable.ic_play_flash_arrow)
                } else {
                    updateCurrentPodcastPlaybackIcon(R.drawable.ic_pause)
                }
            } else{
                updateCurrentPodcastPlaybackIcon(R.drawable.ic_play_flash_arrow)
            }
        } else {
            // Live branch: stopped or paused shows play; preparing swaps the button for the
            // progress bar; any other state is treated as playing, with a stop icon and a running
            // equalizer.
            if (AudioHelper.isStopped() || AudioHelper.isPaused()) {
                updateCurrentPodcastPlaybackIcon(R.drawable.ic_play_flash_arrow)
                stopEqualizerAnimation()
                hideLiveProgressBar()
                updateLivePlaybackIcon(R.drawable.ic_play_arrow_white)
                showLivePlaybackIcon()
            } else if (AudioHelper.isPreparing()) {
                stopEqualizerAnimation()
                showLiveProgressBar()
                hideLivePlaybackIcon()
            } else {
                hideLiveProgressBar()
                showLivePlaybackIcon()
                updateLivePlaybackIcon(R.drawable.ic_stop)
                startEqualizerAnimation()
            }
        }
    }

    private fun onAudioTrackUpdate(audioTrack: AudioTrack) {
        if (AudioHelper.hasPodcast()) {
            // Switching from live to a podcast resets the live icon and equalizer once and clears
            // the flag.
            if (this.isPlayingLiveRadio) {
                updateLivePlaybackIcon(R.drawable.ic_play_arrow_white)
                this.isPlayingLiveRadio = false
                stopEqualizerAnimation()
            }
            // Cards are matched by URL in order 1, 2, 3, so if two cards share a URL the earlier
            // one wins; a URL that matches no card gives null.
            val selectedPodcastItem: PodcastItem? = when (audioTrack.url) {
                this.flash1PodcastItem?.url -> this.flash1PodcastItem
                this.flash2PodcastItem?.url -> this.flash2PodcastItem
                this.flash3PodcastItem?.url -> this.flash3PodcastItem
                else -> null
            }
            // The old card's icon is reset before the field is replaced, because
            // updateCurrentPodcastPlaybackIcon acts on whatever currentPodcastItem holds.
            if ((selectedPodcastItem != this.currentPodcastItem) && (this.currentPodcastItem != null)) {
                updateCurrentPodcastPlaybackIcon(R.drawable.ic_play_flash_arrow)
            }
            this.currentPodcastItem = selectedPodcastItem
        } else {
            // A non-podcast track counts as live radio only if its URL equals the stored live URL;
            // other tracks leave the state untouched.
            if (audioTrack.url == this.liveUrl) {
                this.isPlayingLiveRadio = true
                if (this.currentPodcastItem != null) {
                    updateCurrentPodcastPlaybackIcon(R.drawable.ic_play_flash_arrow)
                    this.currentPodcastItem = null
                }
            }
        }
    }

    @UiThread
    private fun updateAudioProgram() {
        // Nothing happens until a program has arrived.
        this.currentProgram?.let {
            updateAudioProgramImage(it)
            updateAudioProgramTitle(it)
        }
    }

    @UiThread
    private fun updateAudioProgramImage(program: Program?) {
        // Skipped while the fragment has no context, for example when it is detached.
        context?.let { context: Context ->
            this.liveProgramImage?.let { view: ImageView ->
                if ((program != null) && (program.image != null)) {
                    // A program without an image falls back to the placeholder below.
                    BitmapDownloader.loadBitmapIntoImageViewWithTopCrop(
                        view,
                        program.image!!,
                        R.drawable.placeholder_logo_dark,
                        UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX
                    )
                } else {
                    view.setImageResource(R.drawable.placeholder_logo_dark)
                }
            }
        }
    }

    @UiThread
    private fun updateAudioProgramTitle(program: Program?) {
        if (program != null) {
            // The title is passed as a format argument to the prefix string; a null context sets
            // the text to null.
            this.liveProgramTitle?.text = context?.getString(R.string.program_title_prefix, program.title)
            this.liveProgramTitle?.visibility = View.VISIBLE
        } else {
            this.liveProgramTitle?.visibility = View.GONE
        }
    }

    @UiThread
    private fun updateCurrentPodcastPlaybackIcon(@DrawableRes iconRes: Int) {
        // The current item is compared with equals against the cards in order 1, 2, 3 to find
        // which card's flashImage to update.
        this.currentPodcastItem?.let { podcastItem: PodcastItem ->
            (when (podcastItem) {
                this.flash1PodcastItem -> this.flash1View
                this.flash2PodcastItem -> this.flash2View
                this.flash3PodcastItem -> this.flash3View
                else -> null
            })?.findViewById<ImageView>(R.id.flashImage)!!.setImageResource(iconRes)
        }
    }

    @UiThread
    private fun showLiveProgressBar() {
        this.liveProgressBar?.visibility = View.VISIBLE
    }

    @UiThread
    private fun hideLiveProgressBar() {
        this.liveProgressBar?.visibility = View.GONE
    }

    @UiThread
    private fun showLivePlaybackIcon() {
        this.livePlaybackButton?.visibility = View.VISIBLE
    }

    @UiThread
    private fun hideLivePlaybackIcon() {
        this.livePlaybackButton?.visibility = View.GONE
    }

    @UiThread
    private fun updateLivePlaybackIcon(@DrawableRes iconRes: Int) {
        (this.livePlaybackButton as ImageView).setImageResource(iconRes)
    }

    @UiThread
    private fun startEqualizerAnimation() {
        this.liveEqualizerView?.visibility = View.VISIBLE
        (this.liveEqualizerView?.drawable as? Animatable)?.start()
    }

    @UiThread
    private fun stopEqualizerAnimation() {
        this.liveEqualizerView?.visibility = View.GONE
        (this.liveEqualizerView?.drawable as? Animatable)?.stop()
    }

    /**
     * The when branches compare the clicked view with the stored view fields.
     */
    override fun onClick(v: View?) {
        v?.let { view: View ->
            when (view) {
                this.flash1View,
                this.flash2View,
                this.flash3View -> onFlashClicked(view)
                this.livePlayPauseClickableView -> onLiveClicked(view)
            }
        }
    }

    private fun onLiveClicked(v: View) {
        // A tap during live preparation is ignored, so a second play request cannot start while
        // the first is still preparing.
        if (AudioHelper.isPreparingLive()) {
            // The audio is being prepared, do nothing.
        } else if (AudioHelper.isPlayingLive()) {
            // The live is playing, stop/kill the player.
            AudioHelper.stop(v.context)
        } else {
            // The live is idle and no audio is being prepared, let's prepare/play it.
            if (this.liveUrl != null) {
                // Needs a known live URL; the current program's title and image, which may be
                // null, are attached to the track.
                AudioHelper.playLive(
                    v.context,
                    AudioModelFactory.createLiveAudioTrack(
                        liveUrl!!,
                        /* title = */ this.currentProgram?.title,
                        /* imageUrl = */ this.currentProgram?.image
                    )
                )
            }
        }
    }

    private fun onFlashClicked(v: View) {
        // Flash taps are ignored while a podcast is preparing.
        if (AudioHelper.isPreparingPodcast()) {
            // The audio is being prepared, do nothing.
        } else {
            val selectedPodcastItem: PodcastItem? = when (v) {
                this.flash1View -> this.flash1PodcastItem
                this.flash2View -> this.flash2PodcastItem
                this.flash3View -> this.flash3PodcastItem
                else -> null
            }
            selectedPodcastItem?.let { podcast: PodcastItem ->
                if (AudioHelper.isPlaying() && AudioHelper.isSamePodcast(podcast.url)) {
                    // The selected podcast is being played, let's pause it.
                    AudioHelper.pause(v.context)
                } else {
                    // The track is built from the item's fields with the first two arguments null,
                    // and it is sent with an empty playlist.
                    AudioHelper.playPodcast(
                        v.context,
                        /* audioTrack = */ AudioModelFactory.createPodcastAudioTrack(
                            /* id = */ null,
                            null,
                            podcast.title,
                            podcast.url,
                            podcast.durationMs,
                            podcast.link,
                            podcast.imageUrl
                        ),
                        /* audioPlaylist = */ PodcastHelper.createAudioPlaylistFromPodcastItems(
                            /* currentPodcastItem = */ null,
                            /* listLabel = */ null,
                            /* podcasts = */ ArrayList()
                        ),
                        false
                    )
                }
            } ?: run {
                    // A tapped card with no item behind it shows an error dialog, but only while
                    // an activity is attached.
                    activity?.let { activity: FragmentActivity ->
                        AlertDialogHelper.displayAlertWithPositiveButton(
                            activity,
                            /* title           = */ R.string.generic_error_title,
                            /* message         = */ R.string.content_unavailable
                        )
                    }
            }
        }
    }

    companion object {
        /**
         * A null title leaves the arguments as an empty bundle, so getTitle returns null and no
         * action bar update is requested.
         */
        fun newInstance(
            title: String? = null
        ): RadioFragment = RadioFragment().apply {
            arguments = Bundle().apply {
                title?.let {
                    putString("title", it)
                }
            }
        }
    }
}

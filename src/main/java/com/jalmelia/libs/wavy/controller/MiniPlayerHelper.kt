/*
 * MiniPlayerHelper keeps one process-wide AudioMiniPlayer and forwards screen changes,
 * background/foreground events, host registration and cancellation to it. prepare must run first,
 * because every other method uses a safe call on the field and does nothing while it is null. A
 * registered MiniPlayerHost supplies the view that holds the player and receives its clicks.
 */
package com.jalmelia.libs.wavy.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import com.jalmelia.libs.wavy.utils.Loggable

object MiniPlayerHelper : Loggable {

    /**
     * Created once by prepare and kept for the life of the process, which is why lint's
     * static-field warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private var audioMiniPlayer: AudioMiniPlayer? = null

    @WorkerThread
    fun prepare(
        activityContext: Context,
        @ColorInt audioMiniPlayerBackgroundButtonColor: Int,
        @ColorInt audioMiniPlayerTitleTextColor: Int,
        @ColorInt audioMiniPlayerContentColor: Int,
        @DrawableRes audioMiniPlayerPlaybackButtonsBackground: Int,
        @DrawableRes audioMiniPlayerImagePlaceHolder: Int,
        @StyleRes liveTitleStyle: Int,
        @StyleRes liveProgramStyle: Int,
        @StyleRes podcastProgramStyle : Int,
        liveTitleText: String
    ) {

        // Only the first call builds and styles the player; later calls ignore all their
        // arguments, so calling prepare again cannot change colours, styles or the title.
        if(audioMiniPlayer == null) {
            // The player is constructed on the calling worker thread; only the setters below are
            // posted to the main thread.
            audioMiniPlayer = AudioMiniPlayer(activityContext)

            // The player's look is applied on the main thread
            Handler(Looper.getMainLooper()).post {
                audioMiniPlayer?.setBackgroundColor(audioMiniPlayerBackgroundButtonColor)
                audioMiniPlayer?.setLiveTitleColor(audioMiniPlayerTitleTextColor)
                audioMiniPlayer?.setLiveTitleText(liveTitleText)
                audioMiniPlayer?.setContentColor(audioMiniPlayerContentColor)
                audioMiniPlayer?.setPlaybackButtonsBackground(audioMiniPlayerPlaybackButtonsBackground)
                audioMiniPlayer?.setPlaceholder(audioMiniPlayerImagePlaceHolder)
                audioMiniPlayer?.setLiveTitleStyle(liveTitleStyle)
                audioMiniPlayer?.setLiveProgramTitleStyle(liveProgramStyle)
                audioMiniPlayer?.setPodcastProgramTitleStyle(podcastProgramStyle)
            }
        }

    }

    @UiThread
    fun notifyScreenStateChange(screen: Any) {
        audioMiniPlayer?.notifyScreenStateChange(screen)
    }

    fun notifyBackground() {
        audioMiniPlayer?.notifyBackground()
    }

    fun notifyForeground() {
        audioMiniPlayer?.notifyForeground()
    }

    @UiThread
    fun registerAudioMiniPlayerHost(audioMiniPlayerHost: MiniPlayerHost?) {
        // Replaces any previously registered host; passing null detaches the current one.
        audioMiniPlayer?.miniPlayerHost = audioMiniPlayerHost
    }

    @UiThread
    fun unregisterAudioMiniPlayerHost(audioMiniPlayerHost: MiniPlayerHost?) {
        // The identity check stops a late unregister from clearing a newer host, for example when
        // one screen's teardown runs after the next screen has registered.
        if (audioMiniPlayer?.miniPlayerHost === audioMiniPlayerHost)
            audioMiniPlayer?.miniPlayerHost = null
    }

    @UiThread
    fun cancelMiniPlayerIfAny() {
        audioMiniPlayer?.cancel()
    }


    /**
     * Mini player host.
     */
    interface MiniPlayerHost {
        /**
         * Should return the view into which the audio mini player should be added.
         */
        val miniPlayerHostView: ViewGroup?

        /**
         * Will be called when the audio mini player is clicked
         */
        fun onMiniPlayerClicked(playingPodcast : Boolean)
    }

}

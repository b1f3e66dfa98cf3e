package com.jalmelia.libs.appy.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jalmelia.libs.movy.AbsStatefulVideoPlayer
import com.jalmelia.libs.movy.AbsVideoPlayer
import com.jalmelia.libs.movy.VideoAudioSyncListener
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.base.AudioState
import java.lang.ref.WeakReference

/**
 * This manager is meant to be used to sync video and audio playback.
 *
 * It keeps track of the audio state and notifies the video player,
 * if one has been set, when audio starts.
 *
 * Requirements to use:
 * You must provide a [LifecycleOwner] to [this.onStartListeningToAudioPlayback]
 *      before using any of the other methods since it is used to observe
 *      the audio state
 *
 * Optional APIs
 * - [this.onInterruptAudioIfAny] -> pauses the audio if it is playing and
 *      marks it as interrupted until it has been paused or stopped
 *
 * Some facts:
 * - When audio starts playing or preparing, if the video player has been set
 *      and its state is play requested or playing (either an advertisement or
 *      normal content) and no interrupt has been requested, the video player
 *      will be notified with [AbsStatefulVideoPlayer.audioHasBeenStarted]
 * - This video player will be notified from an observer attached to a
 *      lifecycle owner passed in [this.onStartListeningToAudioPlayback]
 */
class VideoAudioSyncManager : VideoAudioSyncListener, Loggable {

    /**
     * Set only when this manager paused the audio. While set, audio start events do not notify the
     * video player. It is cleared on the next PAUSED or STOPPED state.
     */
    private var interruptRequested: Boolean = false
    /**
     * A weak reference keeps this manager from holding a released player alive. Once it is
     * cleared, state updates only manage the interrupt flag.
     */
    private var absVideoPlayerWeakRef: WeakReference<AbsVideoPlayer?>? = null

    override fun onStartListeningToAudioPlayback(lifecycleOwner: LifecycleOwner?) {
        lifecycleOwner?.apply {
            // Removing earlier observers for this owner first means repeated calls leave a single
            // observer.
            AudioHelper.currentStateLiveData.removeObservers(this)
            AudioHelper.currentStateLiveData.observe(this, object : Observer<AudioState> {
                override fun onChanged(audioState: AudioState) {
                    onAudioStateUpdate(audioState)
                }
            })
        }
    }

    /**
     * Does nothing unless audio is playing, so the flag is never set without a pause that will
     * later clear it.
     */
    override fun onInterruptAudioIfAny(context: Context) {
        if (AudioHelper.isPlaying()) {
            interruptRequested = true
            AudioHelper.pause(context)
        }
    }

    override fun setVideoPlayer(absVideoPlayer: AbsVideoPlayer) {
        absVideoPlayerWeakRef = WeakReference(absVideoPlayer)
    }

    private fun onAudioStateUpdate(audioState: AudioState) {
        // Skipped when no player was set or it has been collected.
        absVideoPlayerWeakRef?.get()?.let { absVideoPlayer ->
            when (absVideoPlayer.state) {
                AbsStatefulVideoPlayer.State.AD_PLAY_REQUESTED,
                AbsStatefulVideoPlayer.State.CONTENT_PLAY_REQUESTED,
                AbsStatefulVideoPlayer.State.AD_PLAYING,
                AbsStatefulVideoPlayer.State.CONTENT_PLAYING -> {
                        // A pause requested by this manager must not be treated as the user
                        // starting audio, and neither must the states leading up to it.
                        if (!interruptRequested) {
                            when (audioState) {
                                AudioState.PLAYING,
                                AudioState.PREPARING -> {
                                    // notify the AbsVideoPlayer that the audio has
                                    // started so it updates the current video state
                                    absVideoPlayer.audioHasBeenStarted()
                                }
                                else -> {
                                    // it is expected not to take action
                                }
                            }
                        }
                    }
                else -> {
                    // it is expected not to take action
                }
            }
        }


        // clear the interrupt request once the audio has been paused or stopped
        if (interruptRequested) {
            when (audioState) {
                AudioState.PAUSED,
                AudioState.STOPPED -> interruptRequested = false
                else -> {
                    // nothing to do here
                }
            }
        }
    }
}

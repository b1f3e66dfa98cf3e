package com.jalmelia.libs.movy

import android.content.Context
import androidx.lifecycle.LifecycleOwner

/**
 * Represents the audio and video synchronization interface.
 */
interface VideoAudioSyncListener {

    /**
     * Starts listening to audio playback.
     */
    fun onStartListeningToAudioPlayback(lifecycleOwner: LifecycleOwner?)

    /**
     * Interrupts the audio currently being played, excluding the video audio.
     */
    fun onInterruptAudioIfAny(context: Context)

    /**
     * Sets the video player to synchronize with.
     */
    fun setVideoPlayer(absVideoPlayer: AbsVideoPlayer)
}

/*
 * Reports audio playback to Adjust by observing the shared audio LiveData for as long as the
 * instance lives. AUDIO_LIVE is sent at most once per instance, on the first PLAYING live state.
 * AUDIO_VOD is sent for every podcast track emission that carries a URL.
 */
package com.jalmelia.libs.appy.analytics.adjust

import androidx.annotation.MainThread
import androidx.lifecycle.Observer
import com.jalmelia.libs.appy.application.AbsAdjustProvider
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.base.AudioState
import com.jalmelia.libs.wavy.model.live.LiveAudioState
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioTrack

@MainThread
class AdjustAudioEventListener(private val adjustProvider: AbsAdjustProvider) :
    Loggable {

    /**
     * Set once the first live PLAYING state has been tracked, and never reset, so later live plays
     * by the same instance send nothing.
     */
    private var isAudioLiveEventSent = false

    init {
        AudioHelper.liveStateLiveData.observeForever(Observer<LiveAudioState> {
            if (!isAudioLiveEventSent && it.state == AudioState.PLAYING) {
                isAudioLiveEventSent = true
                adjustProvider.trackEvent(AbsAdjustProvider.EventType.AUDIO_LIVE)
            }
        })

        AudioHelper.podcastTrackLiveData.observeForever(Observer<PodcastAudioTrack> {
            if (it.url != null) {
                adjustProvider.trackEvent(AbsAdjustProvider.EventType.AUDIO_VOD)
            }
        })
    }

}

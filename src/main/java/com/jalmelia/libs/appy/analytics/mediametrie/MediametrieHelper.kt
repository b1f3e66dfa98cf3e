/*
 * Wraps the Estat streaming measurement SDK behind a singleton that turns every call into a no-op
 * unless measurement is enabled and the SDK is prepared. prepare must succeed before
 * createStreamingTagger returns anything but null. The tagger it builds is handed back to the
 * caller, who passes it to the event and lifecycle methods here; all of them accept null and do
 * nothing. Every SDK call is wrapped so that exceptions are logged and swallowed, never thrown to
 * the player.
 */
package com.jalmelia.libs.appy.analytics.mediametrie

import android.content.Context
import android.util.Log
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoPositionProvider
import fr.mediametrie.mesure.library.android.Estat
import fr.mediametrie.mesure.library.android.EstatStreamingTagger

object MediametrieHelper : Loggable {
    /**
     * Set only after Estat.init and setLog both return, so a failed init leaves it false and a
     * later prepare retries; nothing resets it.
     */
    private var isPrepared = false

    /**
     * Checked on every call, so disabling after prepare also silences taggers that were already
     * created.
     */
    var isEnabled = true

    fun enable() {
        isEnabled = true
    }

    fun disable() {
        isEnabled = false
    }

    fun prepare(context: Context) {
        if (isEnabled && !isPrepared) {
            try {
                Estat.init(context)
                Estat.setLog(false)
                isPrepared = true
            } catch (e: Exception) {
                Log.e(logTag(), "Estat call failed !", e)
            }
        }
    }

    /**
     * Returns null when disabled, when unprepared or when any SDK call throws; a tagger built
     * before a later failure is dropped, not returned.
     */
    fun createStreamingTagger(
        level1: String,
        level2: String,
        level3: String,
        level4: String?,
        level5: String,
        serial: String,
        netMeasurement: String?,
        title: String,
        currentVolume: Int,
        url: String?,
        duration: Int,
        videoDiffusionMode: String?, // Can be null and empty
        videoBrandId: Int,
        streamType: StreamType,
        positionProvider: VideoPositionProvider
    ): EstatStreamingTagger? {
        val streaming: EstatStreamingTagger?
        if (!isEnabled || !isPrepared) {
            return null
        }

        try {
            val config = EstatStreamingTagger.StreamingConfig()
            config.level1 = level1
            config.level2 = level2
            config.level3 = level3
            // When level4 is null the config keeps its own default for that level.
            if (level4 != null) {
                config.level4 = level4
            }
            config.level5 = level5

            // Estat expects the media length in seconds
            val medLengthSeconds = duration / 1000
            // Only VOD maps to REPLAY; every other StreamType is reported as LIVE.
            val streamingType =
                if (streamType == StreamType.VOD) EstatStreamingTagger.StreamingType.REPLAY else EstatStreamingTagger.StreamingType.LIVE
            // Position is read through the lambda each time the SDK asks, so it follows playback
            // rather than being a snapshot taken here.
            streaming = Estat.getStreaming(
                serial,
                title,
                currentVolume,
                url,
                medLengthSeconds,
                streamingType,
                { positionProvider.positionInSeconds },
                config
            )

            // Null or empty values leave the tagger's net measurement unset.
            if (netMeasurement != null && netMeasurement.isNotEmpty() && streaming != null) {
                streaming.netMeasurement = netMeasurement
            }

            val fourScreensMeasureInfo =
                FourScreensMeasureInfo.getFourScreensMeasureInfo(
                    streamType,
                    videoDiffusionMode,
                    videoBrandId
                )
            // The three media fields are copied only when measurement info exists for this stream
            // type, diffusion mode and brand.
            if (fourScreensMeasureInfo != null) {
                streaming?.mediaDiffMode = fourScreensMeasureInfo.mDiffusionMode
                streaming?.mediaContentId = fourScreensMeasureInfo.mContentId
                streaming?.mediaChannel = fourScreensMeasureInfo.mChannelId
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Estat call failed !", e)
            return null
        }

        return streaming
    }

    fun stop(tagger: EstatStreamingTagger?) {
        if (!isEnabled || !isPrepared || tagger == null) return

        try {
            // Ends the tagger itself, unlike notifyStop, which only reports a STOP event to it.
            tagger.stop()
        } catch (e: Exception) {
            Log.e(logTag(), "Estat call failed !", e)
        }
    }

    fun notifyStop(tagger: EstatStreamingTagger?) {
        if (!isEnabled || !isPrepared || tagger == null) return

        try {
            tagger.notifyEvent(EstatStreamingTagger.StreamingEvent.STOP)
        } catch (e: Exception) {
            Log.e(logTag(), "Estat call failed !", e)
        }
    }

    fun notifyPlay(tagger: EstatStreamingTagger?) {
        if (!isEnabled || !isPrepared || tagger == null) return

        try {
            tagger.notifyEvent(EstatStreamingTagger.StreamingEvent.PLAY)
        } catch (e: Exception) {
            Log.e(logTag(), "Estat call failed !", e)
        }
    }

    fun notifyPause(tagger: EstatStreamingTagger?) {
        if (!isEnabled || !isPrepared || tagger == null) return

        try {
            tagger.notifyEvent(EstatStreamingTagger.StreamingEvent.PAUSE)
        } catch (e: Exception) {
            Log.e(logTag(), "Estat call failed !", e)
        }
    }

    /**
     * Forwards the host activity's lifecycle so the SDK can account for time spent in the
     * background.
     */
    fun onActivityResume(tagger: EstatStreamingTagger?) {
        if (!isEnabled || !isPrepared || tagger == null) return

        try {
            tagger.onActivityResume()
        } catch (e: Exception) {
            Log.e(logTag(), "Estat call failed !", e)
        }
    }

    fun onActivityPause(tagger: EstatStreamingTagger?) {
        if (!isEnabled || !isPrepared || tagger == null) return

        try {
            tagger.onActivityPause()
        } catch (e: Exception) {
            Log.e(logTag(), "Estat call failed !", e)
        }
    }

    fun updateMediaDuration(tagger: EstatStreamingTagger?, durationMs: Int) {
        if (!isEnabled || !isPrepared || tagger == null) return

        try {
            // Same truncating conversion as at creation: 59999 ms becomes 59 s.
            tagger.mediaLength = durationMs / 1000
        } catch (e: Exception) {
            Log.e(logTag(), "Estat call failed !", e)
        }
    }
}

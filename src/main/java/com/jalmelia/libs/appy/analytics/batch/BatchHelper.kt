/*
 * Sends user events to the Batch SDK: screen visits, content reads, vertical live views, a running
 * session count, and audio tags produced by observing the shared podcast and live audio LiveData.
 * Every public entry point first checks the Batch-enabled flag and does nothing when it is off.
 * Every SDK call is wrapped so that failures are only logged. Event data values go through
 * transformDataLength, and live audio is tagged at most once between calls to setAudioAutoTagging,
 * which resets the flag shared with the live observer.
 */
package com.jalmelia.libs.appy.analytics.batch

import android.content.Context
import android.util.Log
import androidx.lifecycle.Observer
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.live.LiveAudioTrack
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioTrack
import com.batch.android.Batch
import com.batch.android.BatchEventData

object BatchHelper : Loggable {

    /**
     * Shared by tagLiveAudio and setAudioAutoTagging. It is set only after a successful live_audio
     * send, so a failed send is tried again on the next live track.
     */
    private var isLiveAudioTagged = false

    /**
     * Emissions without a title are skipped. Null or empty program and channel titles are left out
     * of the event.
     */
    private val podcastsTaggingObserver = Observer<PodcastAudioTrack> {
        it.title?.let { title ->
            tagPodcast(it.programTitle, it.channelTitle, title)
        }
    }

    private val liveTaggingObserver = Observer<LiveAudioTrack> {
        it.title?.let { title ->
            tagLiveAudio(title)
        }
    }

    fun tagBottomBarClicked(label: String) {
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled) {
            trackVisit(label)
        }
    }

    fun tagMenuItemClicked(label: String) {
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled) {
            trackVisit(label)
        }
    }

    fun tagContentRead(category: String, format: String) {
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled) {
            // Both fields are required; if either is empty, nothing is sent and an error is logged
            // instead.
            if (category.isNotEmpty() && format.isNotEmpty()) {
                try {
                    val eventData = BatchEventData()
                    eventData.put("category", transformDataLength(category))
                    eventData.put("format", transformDataLength(format))

                    Batch.User.trackEvent("read_content", null, eventData)

                } catch (e: Exception) {
                    Log.e(logTag(), "Failed to send batch event : ", e)
                }
            } else {
                Log.e(
                    logTag(),
                    "Failed to send batch event : format and/or category is empty"
                )
            }
        }
    }

    fun setAudioAutoTagging() {
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled) {
            // Each observer is removed and then re-added, so after any number of calls it is
            // registered once.
            AudioHelper.podcastTrackLiveData.removeObserver(podcastsTaggingObserver)
            AudioHelper.podcastTrackLiveData.observeForever(podcastsTaggingObserver)

            // Resetting here allows one new live_audio event after each call.
            isLiveAudioTagged = false

            AudioHelper.liveTrackLiveData.removeObserver(liveTaggingObserver)
            AudioHelper.liveTrackLiveData.observeForever(liveTaggingObserver)
        }
    }

    fun trackVerticalLive(program: String) {
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled) {
            try {
                Batch.User.trackEvent("live_vertical", program)
            } catch (e: Exception) {
                Log.e(logTag(), "Failed to send batch event : ", e)
            }
        }
    }

    fun trackSessionCount(context: Context) {
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled) {
            // The stored count is incremented and saved before the send. For example, 4 becomes 5
            // and is kept even if the Batch call then fails.
            val sessionCount = PreferencesHelper.getSessionCount(context) + 1

            PreferencesHelper.setSessionCount(context, sessionCount)

            try {
                Batch.User.trackEvent("session_count", sessionCount.toString())
            } catch (e: Exception) {
                Log.e(logTag(), "Failed to send batch event : ", e)
            }
        }
    }

    private fun tagPodcast(program: String?, channel: String?, item: String) {
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled) {
            if (item.isNotEmpty()) {
                try {
                    val eventData = BatchEventData()

                    if (!program.isNullOrEmpty()) {
                        eventData.put("programme", transformDataLength(program))
                    }
                    if (!channel.isNullOrEmpty()) {
                        eventData.put("emission", transformDataLength(channel))
                    }
                    eventData.put("episode", transformDataLength(item))

                    Batch.User.trackEvent("podcast", null, eventData)
                } catch (e: Exception) {
                    Log.e(logTag(), "Failed to send batch event : ", e)
                }
            } else {
                Log.e(
                    logTag(),
                    "Failed to send batch event : item value is empty"
                )
            }
        }
    }

    private fun tagLiveAudio(program: String) {
        // After the first successful send this does nothing until setAudioAutoTagging resets the
        // flag.
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled && !isLiveAudioTagged) {
            try {
                Batch.User.trackEvent("live_audio", program)
                isLiveAudioTagged = true
            } catch (e: Exception) {
                Log.e(logTag(), "Failed to send batch event : ", e)
            }
        }
    }

    private fun trackVisit(item: String) {
        if (AbsApplication.appInstance.libsProvider.isBatchEnabled) {
            try {
                Batch.User.trackEvent("visited_screens", item)
            } catch (e: Exception) {
                Log.e(logTag(), "Failed to send batch event : ", e)
            }
        }
    }

    // Values of 64 chars or more are cut to 61 chars followed by "..."
    private fun transformDataLength(data: String): String {
        // A 63-char value is returned unchanged, while a 64-char one becomes 61 chars plus the
        // ellipsis, so no result is longer than 64 chars.
        if (data.length >= 64) {
            val modifiedString = data.substring(0, 61)
            return "$modifiedString..."
        }
        return data
    }

}

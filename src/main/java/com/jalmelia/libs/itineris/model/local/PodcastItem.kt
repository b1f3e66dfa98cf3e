/*
 * Holds one podcast episode's feed fields and keeps a readable duration string next to the raw
 * millisecond value. formattedDuration is worked out once when the object is built; only
 * updatePodcastDurationFromFileMetadata recomputes it, after reading the duration from the media
 * at url, so setting durationMs directly leaves the string out of step. Two items are equal
 * whenever their urls match, whatever their other fields.
 */
package com.jalmelia.libs.itineris.model.local

import android.media.MediaMetadataRetriever
import android.util.Log
import androidx.annotation.WorkerThread
import com.jalmelia.libs.itineris.utils.Loggable
import java.io.Serializable

data class PodcastItem(
        val title: String,
        var description: String,
        val url: String,
        var length: Long?,
        val pubDate: String,
        var durationMs: Long?,
        val link: String,
        var imageUrl: String?,
        var guid: String?) : Serializable, Loggable {

    var formattedDuration: String? = formatDuration()

    /**
     * Opens the media at url, which can block on I/O, so it must not run on the main thread.
     */
    @WorkerThread
    fun updatePodcastDurationFromFileMetadata() {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(url, HashMap())
            val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (duration != null) {
                // A non-numeric value throws here and is caught and logged below, leaving both
                // duration fields unchanged.
                durationMs = duration.toLong()
                formattedDuration = formatDuration()
            } else {
                Log.w(logTag(), " No bitrate in this podcast. ")
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to extract metadata from $url", e)
        } finally {
            // Done in finally so the retriever is freed on success, missing metadata and failure
            // alike.
            mmr.release()
        }
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is PodcastItem && url == other.url
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

    private fun formatDuration(): String? {
        val SECOND_TO_MINUTE_CONV = 60L
        durationMs?.let {
            // Example: 3725000 ms gives 3725 s and 62 min, so hour 1, minutes 2, seconds 5, giving
            // "01:02:05"; 125000 ms gives "02:05".
            val totalSeconds = it / 1000
            val totalMinutes = totalSeconds / SECOND_TO_MINUTE_CONV
            val hour = totalMinutes / SECOND_TO_MINUTE_CONV
            val minutes = totalMinutes % SECOND_TO_MINUTE_CONV
            val seconds = totalSeconds % SECOND_TO_MINUTE_CONV

            return if (hour > 0) {
                String.format("%02d:%02d:%02d", hour, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
        }
        return null
    }
}

/*
 * Holds fixed Brightcove settings and small helpers: two mute flags, an error-type code set with a
 * lookup from code to string resource, a geo-blocking check on a player event, and a builder for
 * an analytics tag made from a prefix and a stream type.
 */
package com.jalmelia.libs.movy.vendor.brightcove

import androidx.annotation.IntDef
import androidx.annotation.StringRes
import com.jalmelia.libs.movy.R
import com.jalmelia.libs.movy.StreamType
import com.brightcove.player.event.Event

object BrightcoveHelper {
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(DEFAULT, GEO_BLOCKING, NETWORK)
    annotation class ErrorType

    const val isVideoContentMuteEnabled = true
    const val isVideoAdMuteEnabled = true

    const val DEFAULT = 0
    const val GEO_BLOCKING = 1
    const val NETWORK = 2

    /**
     * False for a null event; true only when the event's error_subcode property equals CLIENT_GEO
     * exactly.
     */
    fun isErrorGeoblocking(event: Event?): Boolean =
        event != null && "CLIENT_GEO" == event.properties["error_subcode"]

    @StringRes
    fun getErrorMessage(@ErrorType errorType: Int): Int = when (errorType) {
        GEO_BLOCKING -> R.string.brightcove_error_geoblocking
        NETWORK -> R.string.brightcove_error_network
        else -> R.string.brightcove_error_unknown_error
    }

    /**
     * Appends live or vod with no separator, e.g. prefix "app_" with LIVE gives "app_live"; every
     * non-LIVE type gives vod.
     */
    fun getVideoAnalyticTag(brightcoveAnalyticsPrefix: String, streamType: StreamType): String {
        val builder = StringBuilder(brightcoveAnalyticsPrefix)
        if (streamType == StreamType.LIVE) {
            builder.append("live")
        } else {
            builder.append("vod")
        }
        return builder.toString()
    }
}

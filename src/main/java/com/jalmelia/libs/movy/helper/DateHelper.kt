package com.jalmelia.libs.movy.helper

import java.util.Locale

/**
 * Formats the media controller's times.
 */
object DateHelper {

    /**
     * "mm:ss" below an hour, "hh:mm:ss" from an hour on; 0 or less gives "00:00".
     */
    fun getFormattedDuration(seconds: Int): String = when {
        seconds <= 0 -> "00:00"
        // 3725 gives "01:02:05" and 59 gives "00:59". Past 99 hours, the hours take more digits.
        seconds >= 60 * 60 -> String.format(Locale.getDefault(), "%02d:%02d:%02d",
                seconds / (60 * 60), seconds % (60 * 60) / 60, seconds % 60)
        else -> String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
    }
}

/*
 * Holds a program read by Gson from a JSON array and turns its start and end times into instants.
 * Both long getters call toTodayMs on every read, so they always follow the current day.
 */
package com.jalmelia.libs.itineris.model

import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * A radio program of the day. Start and end times are "HHmmss" strings in Paris time; the long
 * times are those hours on the current day, in epoch milliseconds.
 */
data class Program(
    @SerializedName("title") val title: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String?,
    @SerializedName("theme") val theme: String?
) {

    val longStartTime: Long
        get() = toTodayMs(startTime)

    val longEndTime: Long
        get() = toTodayMs(endTime)

    object NonJsonProgramFactory {
        fun createProgramFromType(title: String, image: String, startTime: String, endTime: String, theme: String): Program {
            return Program(title, image, startTime, endTime, theme)
        }
    }

    companion object {
        private val PARIS_TIMEZONE = TimeZone.getTimeZone("Europe/Paris")

        /**
         * A missing or unreadable time gives 0.
         */
        private fun toTodayMs(time: String?): Long {
            // Parsing is strict, so an hour such as 25 fails and returns 0 instead of rolling
            // over. A null time returns 0 before any parsing.
            val parsed = try {
                SimpleDateFormat("HHmmss", Locale.US).apply { isLenient = false }.parse(time ?: return 0L)
            } catch (e: Exception) {
                null
            } ?: return 0L
            // SimpleDateFormat parsed the string in the default zone, and the calendar reads it
            // back in that same zone, so the fields come out as written: "093000" gives 9, 30 and
            // 0.
            val timeCalendar = Calendar.getInstance().apply { this.time = parsed }
            // Starting from the current time in Paris keeps today's Paris date and replaces only
            // the time of day.
            val calendar = Calendar.getInstance(PARIS_TIMEZONE)
            calendar.set(Calendar.HOUR_OF_DAY, timeCalendar[Calendar.HOUR_OF_DAY])
            calendar.set(Calendar.MINUTE, timeCalendar[Calendar.MINUTE])
            calendar.set(Calendar.SECOND, timeCalendar[Calendar.SECOND])
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

        @Throws(JsonSyntaxException::class)
        @WorkerThread
        fun parseArray(json: String): List<Program>? {
            val listType = object : TypeToken<ArrayList<Program>>() {}.type
            return Gson().fromJson(json, listType)
        }
    }
}

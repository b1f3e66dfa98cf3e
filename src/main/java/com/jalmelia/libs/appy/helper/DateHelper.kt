package com.jalmelia.libs.appy.helper

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.Program
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateHelper : Loggable {

    // region PROPERTIES

    private val PARIS_TIMEZONE = TimeZone.getTimeZone("Europe/Paris")
    /**
     * One SimpleDateFormat shared by all callers; that class is not thread-safe.
     */
    private val PROGRAM_TIME_FORMATTER = SimpleDateFormat("HHmmss", Locale.US).apply { timeZone = PARIS_TIMEZONE }

    // endregion PROPERTIES

    // region PUBLIC METHODS

    fun getFormattedArticleDate(context: Context, date: Date, editDate: Date, @StringRes datePrefixRes: Int, @StringRes editDatePrefixRes: Int): String {
        return buildString {
            // A zero epoch time means no date, so that part is skipped.
            if (date.time != 0L) {
                append(context.getString(datePrefixRes, getFormattedDayMonthYearText(date), getFormattedHourText(date)))
            }
            // The edit line appears only when the first date is shown and the edit date differs
            // from it.
            if (date.time != 0L && editDate.time != 0L && editDate != date) {
                append(context.getString(editDatePrefixRes, getFormattedDayMonthYearText(editDate), getFormattedHourText(editDate)))
            }
        }
    }

    fun getFormattedDurationMs(milliSeconds: Long): String {
        // Integer division drops the partial second, e.g. 1999 ms gives "00:01".
        return getFormattedDurationSeconds((milliSeconds / 1000).toInt())
    }

    fun getFormattedDurationSeconds(seconds: Int): String = when {
        seconds <= 0 -> "00:00"

        seconds >= 60 * 60 -> {
            // Seconds left after whole hours, e.g. 3725 gives 125, shown as "01:02:05".
            val totalSeconds = seconds % (60 * 60)
            String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    seconds / (60 * 60),
                    totalSeconds / 60,
                    totalSeconds % 60)
        }

        seconds >= 60 -> {
            String.format(Locale.getDefault(), "%02d:%02d",
                    seconds / 60,
                    seconds % 60)
        }
        else -> {
            String.format(Locale.getDefault(), "00:%02d",
                    seconds % 60)
        }
    }

    fun getProgramFormattedDate(date: Date): String =
            SimpleDateFormat("HH'H'mm", Locale.getDefault()).format(date)

    fun getTimeBeforeNextProgramMs(program: Program): Long {
		// Throws if startTime is null.
		val calendar = getCalendarFromProgramTime(program.startTime!!)
		var timeBeforeNextProgramMs: Long = 0
		if (calendar != null) {
			val now = Calendar.getInstance()
			// A start time already passed today is moved to the same time tomorrow.
			if (now.before(calendar)) {
				timeBeforeNextProgramMs = calendar.timeInMillis - now.timeInMillis
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, 1)
				// Measured from a fresh clock read, not from now, so the two branches use slightly
				// different instants.
				timeBeforeNextProgramMs = calendar.timeInMillis - System.currentTimeMillis()
			}
		}
		return timeBeforeNextProgramMs
    }

	/**
     * Returns a [Calendar] object matching the day of
     * the current date and which time fields are initialized with the specified [programTime]
     * String.
     *
     * @param programTime the program time, as got from the [Program.startTime] property.
     * @return a Calendar, or null if [programTime] cannot be parsed
     */
	private fun getCalendarFromProgramTime(programTime: String): Calendar? {
		val programCalendar: Calendar?
		try {
			// Parses in Paris time, and tempCal then reads the fields in Paris time as well.
			val date = PROGRAM_TIME_FORMATTER.parse(programTime)

			// first get the moment in time
			val tempCal = Calendar.getInstance()
			tempCal.timeZone = PARIS_TIMEZONE
			tempCal.time = date

			// then build the correct time calendar with current day
			programCalendar = Calendar.getInstance()
			// Milliseconds are not reset and keep the current instant's value.
			programCalendar.timeZone = PARIS_TIMEZONE
			programCalendar.set(Calendar.HOUR_OF_DAY, tempCal[Calendar.HOUR_OF_DAY])
			programCalendar.set(Calendar.MINUTE, tempCal[Calendar.MINUTE])
			programCalendar.set(Calendar.SECOND, tempCal[Calendar.SECOND])
		} catch (e: ParseException) {
			Log.e(logTag(), "Cannot parse program time format : ", e)
			return null
		}
		return programCalendar
	}

    fun getFormattedHourText(date: Date): String =
            SimpleDateFormat("HH:mm", Locale.FRANCE).format(date)

    fun getFormattedDateText(date: Date): String =
            SimpleDateFormat("dd/MM", Locale.FRANCE).format(date)

    fun getFormattedDayMonthYearText(date: Date): String =
            SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date)

    // endregion PUBLIC METHODS

    // region LOCAL METHODS

    private fun getTimeToNextDayTime(calendar: Calendar): Long {
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return calendar.timeInMillis - System.currentTimeMillis()
    }

    // endregion LOCAL METHODS
}

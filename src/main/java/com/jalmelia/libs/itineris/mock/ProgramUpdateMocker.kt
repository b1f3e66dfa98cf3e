package com.jalmelia.libs.itineris.mock

import com.jalmelia.libs.itineris.model.Program
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Helper class that contains methods to update mocked programs
 */
object ProgramUpdateMocker {

    /**
     * Updates the list of the given mock programs in order to give fake readable times
     * given a real date, change time to be from the starting date to a minute later,
     * for each program.
     *
     * @param programs The mocked program list
     * @return The updated mocked program list
     */
    fun alterProgramList(programs: List<Program>): List<Program> {
        val momentProgrammeList = mutableListOf<Program>()
        // Program times are Paris times, so the mocked ones are built from the time in Paris.
        val now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"))
        programs.forEachIndexed { index, aProgram ->
            val diff = index

            val startHour = String.format(Locale.US, "%02d", now[Calendar.HOUR_OF_DAY])
            // The minute is not wrapped, so a program index that pushes it past 59 yields values
            // such as "61", and the hour never advances.
            val startMinute = String.format(Locale.US, "%02d", now[Calendar.MINUTE] + diff)

            val endHour = String.format(Locale.US, "%02d", now[Calendar.HOUR_OF_DAY])
            val endMinute = String.format(Locale.US, "%02d", now[Calendar.MINUTE] + diff + 1)

            // Times are built as HHmmss strings; at 14:07 the third program (index 2) starts at
            // "140900" and ends at "141000".
            val startTime = "$startHour${startMinute}00"
            val endTime = "$endHour${endMinute}00"

            // Title, image and theme are asserted non-null, so a mock program missing any of them
            // throws here.
            val updatedProgram = Program.NonJsonProgramFactory.createProgramFromType(
                aProgram.title!!,
                aProgram.image!!,
                startTime,
                endTime,
                aProgram.theme!!
            )

            momentProgrammeList.add(updatedProgram)
        }

        return momentProgrammeList
    }
}

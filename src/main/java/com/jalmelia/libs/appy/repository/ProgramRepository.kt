package com.jalmelia.libs.appy.repository

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.mock.ProgramUpdateMocker
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.AudioModelFactory

/**
 * Manages retrieval of the current program
 */
object ProgramRepository : Loggable {

    internal var mock = false
    internal var lastProgramList: List<Program>? = null

    private val handler = Handler(Looper.getMainLooper())

    private var isProgramUpdateRunning = false
    internal val currentProgramData = MediatorLiveData<Resource<Program>>()

    private val programUpdateLambda = Runnable {
        updateCurrentProgram()
    }

    /**
     * Get the current program that the user is listening to. If the program list can't be
     * obtained, it will fallback to a default program 'Le direct'.
     *
     * Callers of this method should ensure it is being called on mainThread()
     *
     * @return A live data object containing the program information
     */
    @MainThread
    fun loadCurrentProgram(): LiveData<Resource<Program>> {

        // The program list is cached in lastProgramList once fetched; later calls only pick the
        // current program from the cache, and a failed fetch is retried on the next call.
        val data = object : ResourceCall<Program>() {

            override fun callImpl(): Program? {

                if (lastProgramList == null) {
                    var programsList = try {
                        val config = RemoteConfigValuesHelper.getPrograms()
                        // The remote config list takes priority, and the API is asked only when
                        // the config gives null.
                        config ?: RemoteDataSource.apiGetProgramList(false)
                    } catch (exception: Exception) {
                        Log.e(logTag(), "Failed to get program list")
                        // Any failure, in the config or in the API, falls back to the single
                        // default program, which is not cached.
                        val fallback = getDefaultProgramList()
                        val fallbackList = if (mock) ProgramUpdateMocker.alterProgramList(fallback) else fallback
                        scheduleNextProgramUpdate(fallbackList)
                        return extractCurrentProgram(fallbackList)
                    }

                    // In mock mode the list is altered and the empty-list fallback is skipped.
                    lastProgramList = if (mock)
                        ProgramUpdateMocker.alterProgramList(programsList)
                    else if (programsList.isEmpty()) {
                        // if we get an empty list then use default list
                        getDefaultProgramList()
                    } else programsList

                }
                lastProgramList?.let { list ->
                    scheduleNextProgramUpdate(list)
                    return extractCurrentProgram(list)
                }
                // Reached only when lastProgramList is still null, which the branch above rules
                // out; a gap in the schedule gives null through extractCurrentProgram instead.
                return null
            }
        }.call()

        // Seeds the shared LiveData only on the first call, so later observers keep the previous
        // program until the new result arrives.
        if (currentProgramData.value == null) {
            currentProgramData.value = data.value
        }

        currentProgramData.addSource(data, object : Observer<Resource<Program>> {
            override fun onChanged(resource: Resource<Program>) {
                // Only a SUCCESS result is copied into currentProgramData; the source stays
                // attached until one arrives.
                if (resource.status == Status.SUCCESS) {
                    // The audio track is refreshed only when an earlier program existed and
                    // differs from the new one, so the very first load never triggers it.
                    currentProgramData.value?.data?.let { value ->
                        if (resource.data != value) {
                            onProgramUpdated(resource.data)
                        }
                    }
                    currentProgramData.value = resource
                    // Detaches after the first success, so each ResourceCall feeds
                    // currentProgramData at most once.
                    currentProgramData.removeSource(data);
                }
            }
        })
        return currentProgramData
    }

    internal fun onProgramUpdated(program: Program?) {
        program?.let {
            AudioHelper.onProgramUpdated(AbsApplication.getAppInstance(), AudioModelFactory.createLiveAudioTrack(AudioHelper.getCurrentLiveUrl(), program.title, program.image))
        }
    }

    internal fun getDefaultProgramList(): List<Program> {
        // Start and end look like HHmmss values spanning the whole day, so this program matches at
        // any hour.
        return listOf(Program.NonJsonProgramFactory.createProgramFromType("Le direct", "","000000", "235900", ""))
    }

    /**
     * Extract the current program in a list
     * @param programsList : list of programs where to search for the current program
     *
     * @return the current program in the list or null if there is no such program in the list
     */
    internal fun extractCurrentProgram(programsList: List<Program>): Program? {
        val now = System.currentTimeMillis()
        // Both bounds are inclusive; the first match in list order wins when programs overlap.
        return programsList.firstOrNull { now in it.longStartTime..it.longEndTime }
    }

    /**
     * Extract the next program in a list
     * @param programsList : list of programs where to search for the next program
     *
     * @return the next program in the list or null if the list is empty
     */
    private fun extractNextProgram(programsList: List<Program>): Program? {
        val now = System.currentTimeMillis()
        // When no program starts later today, this wraps to the first entry, presumably tomorrow's
        // first slot.
        return programsList.firstOrNull { now < it.longStartTime } ?: programsList.getOrNull(0)
    }

    @MainThread
    internal fun updateCurrentProgram() {
        loadCurrentProgram()
    }

    @MainThread
    internal fun scheduleNextProgramUpdate(programsList: List<Program>) {
        if (!isProgramUpdateRunning) {
            isProgramUpdateRunning = true
        }
        extractNextProgram(programsList)?.let { program ->
            val millis = DateHelper.getTimeBeforeNextProgramMs(program)
            // A zero or negative delay schedules nothing, so refreshes stop until
            // loadCurrentProgram is called again.
            if (millis > 0) {
                // Removing the pending runnable first keeps a single refresh queued even with
                // repeated loads.
                handler.removeCallbacks(programUpdateLambda)
                handler.postDelayed(programUpdateLambda, millis)
            }
        }
    }
}

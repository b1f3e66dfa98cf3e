/*
 * Counts started activities so the app as a whole is seen moving between foreground and
 * background, forwarding each change to AudioHelper. Each onActivityStarted call needs a matching
 * onActivityStopped, or the count drifts and changes are missed or repeated.
 */
package com.jalmelia.libs.appy.helper

import android.util.Log
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.wavy.AudioHelper

internal object BackgroundHelper : Loggable {

    private var startedActivitiesCount = 0

    // region PUBLIC METHODS

    fun onActivityStarted() {
        startedActivitiesCount++
        if (startedActivitiesCount == 1) {
            onWentToForeground()
        }
    }

    fun onActivityStopped() {
        startedActivitiesCount--
        if (startedActivitiesCount == 0) {
            onWentToBackground()
        }
    }

    // endregion PUBLIC METHODS

    // region PRIVATE METHODS

    private fun onWentToBackground() {
        Log.i(logTag(), "onWentToBackground()")
        AudioHelper.notifyApplicationBackground()
    }

    private fun onWentToForeground() {
        Log.i(logTag(), "onWentToForeground()")
        AudioHelper.notifyApplicationForeground()
    }

    // endregion PRIVATE METHODS
}

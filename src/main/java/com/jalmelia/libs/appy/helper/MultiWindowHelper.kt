package com.jalmelia.libs.appy.helper

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build

object MultiWindowHelper {

    /**
     * Checks if the device is in multi window mode
     * @param activity The activity of the actual window
     * @return True if device is in multi window mode
     */
    fun isInMultiWindowMode(activity: Activity): Boolean {
        // Multi-window mode appeared in Android N, so older versions always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode
    }

    /**
     * Checks if the device screen is locked
     * @param context The current context
     * @return True if the screen is locked
     */
    fun isScreenLocked(context: Context): Boolean {
        // This is true while the keyguard restricts input, which can include a lock screen with no
        // secure lock.
        return (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).inKeyguardRestrictedInputMode()
    }

    /**
     * Make the activity adjacent in multi window mode
     * @param activity The activity of the actual window
     * @param intent The intent of the activity
     */
    fun makeAdjacentIfInMultiWindow(activity: Activity, intent: Intent) {
        if (isInMultiWindowMode(activity)) {
            // Launch-adjacent only takes effect together with a new task, which is why both flags
            // are added together.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
            )
        }
    }
}

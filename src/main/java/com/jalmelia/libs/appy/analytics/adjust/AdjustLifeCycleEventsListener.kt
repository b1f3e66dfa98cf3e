/*
 * Relays each activity's resume and pause to the Adjust SDK's onResume and onPause. When
 * registered as application lifecycle callbacks it does so for every activity, and the other
 * callbacks do nothing.
 */
package com.jalmelia.libs.appy.analytics.adjust

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust

internal class AdjustLifeCycleEventsListener : Application.ActivityLifecycleCallbacks {

    companion object {
        private val TAG = AdjustLifeCycleEventsListener::class.java.name
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        //nothing to do
    }

    override fun onActivityDestroyed(activity: Activity) {
        //nothing to do
    }

    /**
     * Called for each activity, so moving from activity A to activity B gives a pause for A
     * followed by a resume for B.
     */
    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
    }

    override fun onActivityResumed(activity: Activity) {
        Adjust.onResume()
    }

    override fun onActivityStarted(activity: Activity) {
        //nothing to do
    }

    override fun onActivityStopped(activity: Activity) {
        //nothing to do
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        //nothing to do
    }
}

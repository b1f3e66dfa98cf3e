/*
 * Wraps one shared FirebaseAnalytics instance for the whole process and holds the event-name and
 * parameter-key constants that other classes log with. prepare must run first. Until it has run
 * with Firebase enabled, the instance stays null, so logEvent and the user-property setters
 * silently do nothing. Each prepare call that passes the enabled check also rewrites three user
 * properties: the OS SDK level, the app version code, and whether the device counts as a tablet or
 * a phone.
 */
package com.jalmelia.libs.appy.analytics.firebase

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.jalmelia.libs.appy.application.AbsLibsProvider
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseAnalyticsHelper : Loggable {

    /**
     * Null until prepare runs with Firebase enabled; it is created once and then reused on later
     * prepare calls.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null
    const val PARAM_STREAM_TYPE = "stream_type"
    const val MEDIA_ARTICLE_MINIMIZE = "minimize"
    const val FORCE_UPDATE_SCREEN_SHOWN = "force_update_shown"
    const val FORCE_UPDATE_CLICKED = "force_update_clicked"

    const val VIDEO_CONTENT_STARTED = "content_started"
    const val VIDEO_CONTENT_COMPLETED = "content_completed"
    const val VIDEO_FULLSCREEN_CLICKED = "fullscreen"
    const val VIDEO_MUTE_CLICKED = "mute"
    const val VIDEO_AD_STARTED = "ad_started"
    const val VIDEO_AD_COMPLETED = "ad_completed"
    const val VIDEO_AD_ERROR = "ad_error"

    fun prepare(context: Context, libsProvider: AbsLibsProvider) {
        if (libsProvider.isFirebaseEnabled) {
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            // Runs on every enabled prepare call, not only the first, so the user properties are
            // refreshed each time.
            updateUserProperties(context)
        }
    }

    fun logEvent(eventKey: String, bundle: Bundle?): Unit {
        // Any exception from the analytics call is swallowed, so logging can never break the
        // caller.
        try {
            firebaseAnalytics?.logEvent(eventKey, bundle)
        } catch (e: Exception) {
        }
    }

    private fun updateUserProperties(context: Context) {
        updateSdkInt()
        updateAppVersionCode(context)
        updateScreenType(context)
    }

    private fun updateScreenType(context: Context) {
        val screenType = if (ScreenTypeHelper.isTablet(context)) "tablet" else "phone"
        updateProperty("screen_type", screenType)
    }

    private fun updateSdkInt() {
        updateProperty("and_sdk_int", android.os.Build.VERSION.SDK_INT.toString())
    }

    private fun updateAppVersionCode(context: Context) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionCode: String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                packageInfo.versionCode.toString()
            }
        updateProperty("and_app_version_code", versionCode)
    }

    private fun updateProperty(key: String, value: String) {
        firebaseAnalytics?.setUserProperty(key, value)
    }
}

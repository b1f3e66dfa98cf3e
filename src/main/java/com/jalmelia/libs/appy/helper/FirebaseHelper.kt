/*
 * Switches Firebase Analytics collection, performance monitoring and the allow_personalized_ads
 * user property on or off. Each call fetches the library's shared instance, so the calls are
 * independent of one another and the last call for a setting wins.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance

/**
 * Helper used to manipulate firebase behaviors from [Context]
 */
object FirebaseHelper {

    fun enableAnalytics(context: Context) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true)
    }

    fun disableAnalytics(context: Context) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false)
    }

    fun enablePerfMonitoring() {
        FirebasePerformance.getInstance().isPerformanceCollectionEnabled = true
    }

    fun disablePerfMonitoring() {
        FirebasePerformance.getInstance().isPerformanceCollectionEnabled = false
    }

    fun disableAdPersonalization(context: Context) {
        // The user property is stored as the string "false", not as a boolean.
        FirebaseAnalytics.getInstance(context).setUserProperty("allow_personalized_ads", "false")
    }

    fun enableAdPersonalization(context: Context) {
        FirebaseAnalytics.getInstance(context).setUserProperty("allow_personalized_ads", "true")
    }

}

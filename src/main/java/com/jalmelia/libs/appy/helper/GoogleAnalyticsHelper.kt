package com.jalmelia.libs.appy.helper

import android.content.Context
import android.util.Log
import com.jalmelia.libs.appy.utils.Loggable
import com.google.android.gms.analytics.GoogleAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * Google Analytics helper class that wraps GA instance statically
 */
object GoogleAnalyticsHelper : Loggable {

    private val analyticsDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Enable GA tracking on a background thread
     */
    fun enableAnalyticsAsync(context: Context) {
        // Each call starts its own scope that nothing cancels, so the opt-out change may land
        // after this method returns; calls run one at a time in the order they were made.
        CoroutineScope(analyticsDispatcher).launch {
            try {
                val instance = GoogleAnalytics.getInstance(context)

                if (instance.appOptOut) {
                    GoogleAnalytics.getInstance(context).appOptOut = false
                }
            } catch (e: Exception) {
                // Any failure is logged and swallowed, so the caller never learns whether the
                // opt-out flag actually changed.
                Log.e(logTag(), "Google Analytics call failed !", e)
            }
        }
    }

    /**
     * Disable GA tracking on a background thread
     */
    fun disableAnalyticsAsync(context: Context) {
        CoroutineScope(analyticsDispatcher).launch {
            try {
                val instance = GoogleAnalytics.getInstance(context)

                // The flag is only written when it differs, so repeated calls leave an already
                // opted-out instance untouched.
                if (!instance.appOptOut) {
                    GoogleAnalytics.getInstance(context).appOptOut = true
                }
            } catch (e: Exception) {
                Log.e(logTag(), "Google Analytics call failed !", e)
            }
        }
    }
}

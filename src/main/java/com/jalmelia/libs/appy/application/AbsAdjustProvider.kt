/*
 * Wraps the Adjust SDK's enable, disable and offline switches, and turns Google Analytics on or
 * off alongside them. Subclasses supply prepare and trackEvent. appWillOpenUrl forwards links only
 * once isPrepared is true, and this class never sets that flag itself, so a subclass has to set
 * it. Every SDK call sits in a try block whose exceptions are logged and swallowed, so callers
 * never see a failure.
 */
package com.jalmelia.libs.appy.application

import android.content.Context
import android.net.Uri
import android.util.Log

import com.adjust.sdk.Adjust
import com.jalmelia.libs.appy.analytics.adjust.AdjustAudioEventListener
import com.jalmelia.libs.appy.analytics.adjust.AdjustLifeCycleEventsListener
import com.jalmelia.libs.appy.helper.GoogleAnalyticsHelper
import com.jalmelia.libs.appy.utils.Loggable

abstract class AbsAdjustProvider(protected val application: AbsApplication) : Loggable {

    protected var isPrepared: Boolean = false
    /**
     * Internal rather than protected, so other classes in the module can read or replace it.
     */
    internal var adjustLifeCycleEventsListener: AdjustLifeCycleEventsListener? = null
    protected var adjustAudioEventListener: AdjustAudioEventListener? = null

    /**
     * Written by setOffline and setOnline even when their SDK calls threw, since the assignment
     * sits after the try block.
     */
    private var isOfflineModeEnabled = false

    abstract fun prepare(context: Context)
    abstract fun trackEvent(eventType: EventType)

    /**
     * Adjust and analytics share one try, so if Adjust.setEnabled throws, Google Analytics is left
     * as it was.
     */
    fun disable(context: Context) {
        try {
            Adjust.setEnabled(false)
            GoogleAnalyticsHelper.disableAnalyticsAsync(context)
        } catch (e: Exception) {
            Log.e(logTag(), "Adjust call failed !", e)
        }
    }

    fun enable(context: Context) {
        try {
            Adjust.setEnabled(true)
            GoogleAnalyticsHelper.enableAnalyticsAsync(context)
        } catch (e: Exception) {
            Log.e(logTag(), "Adjust call failed !", e)
        }
    }

    /**
     * Adjust stays enabled but switches to offline mode, while Google Analytics is disabled; the
     * whole switch is skipped when libsProvider reports Adjust as off.
     */
    fun setOffline(context: Context) {
        if (application.libsProvider.isAdjustEnabled) {
            try {
                Adjust.setEnabled(true)
                Adjust.setOfflineMode(true)
                GoogleAnalyticsHelper.disableAnalyticsAsync(context)
            } catch (e: Exception) {
                Log.e(logTag(), "Adjust call failed !", e)
            }
            isOfflineModeEnabled = true;
        } else {
            Log.w(logTag(), "setOffline() called but Adjust library is disabled...")
        }
    }

    /**
     * Gated on configProvider rather than libsProvider, and it both takes Adjust out of offline
     * mode and re-enables Google Analytics.
     */
    fun setOnline(context: Context) {
        if (application.configProvider.isAdjustEnabled) {
            try {
                Adjust.setEnabled(true)
                Adjust.setOfflineMode(false)
                GoogleAnalyticsHelper.enableAnalyticsAsync(context)
            } catch (e: Exception) {
                Log.e(logTag(), "Adjust call failed !", e)
            }
            isOfflineModeEnabled = false;
        } else {
            Log.w(logTag(), "setOnline() called but Adjust library is disabled...")
        }
    }

    /**
     * When Adjust is off or the subclass has not marked itself prepared, the uri is dropped
     * without any log.
     */
    fun appWillOpenUrl(uri: Uri?, context: Context) {
        if (application.libsProvider.isAdjustEnabled && isPrepared) {
            try {
                Adjust.appWillOpenUrl(uri, context)
            } catch (e: Exception) {
                Log.e(logTag(), "Adjust call failed !", e)
            }
        }
    }

    enum class EventType {
        ARTICLE, VIDEO_PAGE, VIDEO_VOD, VIDEO_LIVE, AUDIO_VOD, AUDIO_LIVE, VERTICAL_LIVE_ON_BOARDING_DISCOVER, VERTICAL_LIVE_ON_BOARDING_CLOSE
    }
}

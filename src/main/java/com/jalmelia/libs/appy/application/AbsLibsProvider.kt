/*
 * Keeps in-memory switches for each third-party library the app uses and reports which ones are
 * active. For libraries that also have a remote flag, the answer is the remote flag from the
 * application's configProvider AND the local switch, so either side can turn a library off but the
 * local side alone cannot turn it on. The remaining libraries depend only on their local switch.
 * Some setters also call the library's helper or the application's adjustProvider before recording
 * the new state.
 */
package com.jalmelia.libs.appy.application

import android.app.Activity
import android.content.Context

import com.jalmelia.libs.appy.analytics.mediametrie.MediametrieHelper
import com.jalmelia.libs.appy.helper.FirebaseHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.pushy.helper.PushHelper

abstract class AbsLibsProvider(private val application: AbsApplication) : Loggable {
    /**
     * All local switches start at true, so until a setter runs the remote flags alone decide.
     * Nothing here is persisted, and each new instance starts at true again.
     */
    private var localXitiEnabled = true
    private var localMelsadexEnabled = true
    private var localSmartAdEnabled = true
    private var localOutbrainEnabled = true
    private var localOneNextEnabled = true
    private var localBatchEnabled = true
    private var localAdjustEnabled = true
    private var localMediametrieEnabled = true
    private var localFreeWheelEnabled = true
    private var localFirebaseEnabled = true
    private var localCrashlyticsEnabled = true
    private var localBrightcoveEnabled = true
    private var localBribeTraEnabled = true

    /**
     * Example: remote true plus setXiti(false) gives false; remote false gives false whatever the
     * local switch holds.
     */
    val isXitiEnabled
        get() = application.configProvider.isXitiEnabled && localXitiEnabled
    val isMelsadexEnabled
        get() = application.configProvider.isMelsadexEnabled && localMelsadexEnabled
    val isSmartAdEnabled
        get() = application.configProvider.isSmartAdEnabled && localSmartAdEnabled
    val isOutbrainEnabled
        get() = application.configProvider.isOutbrainEnabled && localOutbrainEnabled
    val isOneNextEnabled
        get() = application.configProvider.isOneNextEnabled && localOneNextEnabled
    val isBatchEnabled
        get() = application.configProvider.isBatchEnabled && localBatchEnabled
    val isAdjustEnabled
        get() = application.configProvider.isAdjustEnabled && localAdjustEnabled
    val isFreeWheelEnabled
        get() = application.configProvider.isFreeWheelEnabled && localFreeWheelEnabled
    /**
     * From here on no remote flag is consulted.
     */
    val isFirebaseEnabled: Boolean
        get() = localFirebaseEnabled

    val isMediametrieEnabled
        get() = localMediametrieEnabled

    val isCrashlyticsEnabled
        get() = localCrashlyticsEnabled

    val isBrightcoveEnabled
        get() = localBrightcoveEnabled

    val isBribeTraEnabled
        get() = localBribeTraEnabled

    fun setXiti(enabled: Boolean) {
        localXitiEnabled = enabled
    }

    fun setMelsadex(enabled: Boolean) {
        localMelsadexEnabled = enabled
    }

    fun setSmartAd(enabled: Boolean) {
        localSmartAdEnabled = enabled
    }

    fun setOutbrain(enabled: Boolean) {
        localOutbrainEnabled = enabled
    }

    fun setOneNext(enabled: Boolean) {
        localOneNextEnabled = enabled
    }

    /**
     * Only clears the local switch; no call reaches PushHelper.
     */
    fun disableBatch(context: Context, wipeData: Boolean = false) {
        localBatchEnabled = false
    }

    fun enableBatch() {
        localBatchEnabled = true
    }

    /**
     * Opting out or in goes through PushHelper and leaves localBatchEnabled unchanged, so
     * isBatchEnabled does not reflect it.
     */
    fun optOutBatch(context: Context, wipeData: Boolean = false) {
        PushHelper.optOut(context, wipeData)
    }

    fun optInBatch(activity: Activity) {
        PushHelper.optIn(activity)
    }

    /**
     * Online or offline mode is forwarded to adjustProvider. In both cases the local switch is set
     * to true, so unlike setAdjust this never makes isAdjustEnabled false.
     */
    fun setAdjustOnlineMode(enabled: Boolean, context: Context) {
        localAdjustEnabled = true
        if (enabled) {
            application.adjustProvider.setOnline(context)
        } else {
            application.adjustProvider.setOffline(context)
        }
    }

    /**
     * The provider call runs before the switch is stored, so if it throws, the switch keeps its
     * old value; setMediametrie and setFirebase follow the same order.
     */
    fun setAdjust(enabled: Boolean, context: Context) {
        if (enabled) {
            application.adjustProvider.enable(context)
        } else {
            application.adjustProvider.disable(context)
        }

        localAdjustEnabled = enabled
    }

    fun setMediametrie(enabled: Boolean) {
        if (enabled) {
            MediametrieHelper.enable()
        } else {
            MediametrieHelper.disable()
        }

        localMediametrieEnabled = enabled
    }

    fun setFreeWheel(enabled: Boolean) {
        localFreeWheelEnabled = enabled
    }

    /**
     * Analytics and performance monitoring are switched together; this method cannot toggle one
     * without the other.
     */
    fun setFirebase(enabled: Boolean, context: Context) {
        if (enabled) {
            FirebaseHelper.enableAnalytics(context = context)
            FirebaseHelper.enablePerfMonitoring()
        } else {
            FirebaseHelper.disableAnalytics(context = context)
            FirebaseHelper.disablePerfMonitoring()
        }

        localFirebaseEnabled = enabled
    }

    fun setCrashlytics(enabled: Boolean) {
        localCrashlyticsEnabled = enabled
    }

    fun setBrightcove(enabled: Boolean) {
        localBrightcoveEnabled = enabled
    }

    fun setBribeTra(enabled: Boolean) {
        localBribeTraEnabled = enabled
    }
}

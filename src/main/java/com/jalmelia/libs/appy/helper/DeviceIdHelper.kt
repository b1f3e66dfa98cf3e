/*
 * Caches the device advertising ID and its limit-ad-tracking flag, which prepare fetches on a
 * worker thread; both getters throw until prepare has run once.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import android.util.Log

import androidx.annotation.WorkerThread

import com.jalmelia.libs.appy.utils.Loggable
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object DeviceIdHelper : Loggable {

    private var advertisingId: String? = null
    private var isLimitedAdTracking = false
    private var isPrepared: Boolean = false

    @WorkerThread
    fun prepare(context: Context) {
        // Set before the lookup, so if the lookup fails the getters still return the last stored
        // values instead of throwing (null after a first failure).
        isPrepared = true
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).id
            isLimitedAdTracking = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled
        } catch (e: Exception) {
            Log.e(logTag(), "failed to get advertising id info", e)
        }
    }

    @Suppress("unused")
    fun getAdvertisingId(): String? {
        if (!isPrepared) throw IllegalStateException("Advertising Id has not been prepared !")
        return advertisingId
    }

    @Suppress("unused")
    fun getAdvertisingIdIfNoLimitedAdTracking(): String? {
        if (!isPrepared) throw IllegalStateException("Advertising Id has not been prepared !")
        // When limited ad tracking is on, this returns null even if an ID was read.
        return if (!isLimitedAdTracking) advertisingId else null
    }
}

/*
 * Receives the install referrer broadcast, logs it, and hands the same context and intent to the
 * Adjust SDK's referrer receiver, but only when the app configuration enables Adjust.
 */
package com.jalmelia.libs.appy.analytics.adjust

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.adjust.sdk.AdjustReferrerReceiver
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.utils.Loggable

internal class CustomInstallReceiver : BroadcastReceiver(), Loggable {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(logTag(), "onReceive() $intent extras=${intent?.extras}")

        // Read on each broadcast, so the current value decides; when false the referrer is only
        // logged and dropped.
        if (AbsApplication.appInstance.configProvider.isAdjustEnabled) {
            //forward the referrer to Adjust
            try {
                // Any exception from the Adjust receiver is caught and logged, so it does not
                // escape onReceive.
                val adjustInstallReceiver = AdjustReferrerReceiver()
                adjustInstallReceiver.onReceive(context, intent)
            } catch (e: Exception) {
                Log.e(
                    CustomInstallReceiver::class.java.simpleName,
                    "Failed to forward referrer to AdjustReferrerReceiver !", e
                )
            }
        } else {
            Log.w(logTag(), "Ignoring install referrer broadcast because Adjust is disabled")
        }
    }
}

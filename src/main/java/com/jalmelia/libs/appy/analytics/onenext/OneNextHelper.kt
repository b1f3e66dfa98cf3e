/*
 * Initializes the ACPM Tagger SDK once with a serial and later sends a tag with that stored
 * serial. prepare must run first: sendTag returns silently unless a serial was stored and
 * isPrepared is set. Both methods also check the app's libsProvider flag on every call. SDK
 * exceptions are logged, never thrown.
 */
package com.jalmelia.libs.appy.analytics.onenext

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.utils.Loggable
import fr.acpm.mesure.library.android.Tagger

object OneNextHelper : Loggable {
    private var serial: String? = null
    private var isPrepared = false

    fun prepare(context: Context, providedSerial: String) {
        // A repeat call after a successful prepare also takes this branch, so the first serial
        // stays in use.
        if (!AbsApplication.getAppInstance().libsProvider.isOneNextEnabled
            || TextUtils.isEmpty(providedSerial)
            || isPrepared
        ) {
            Log.d(
                logTag(),
                "OneNext NOT prepared, sdk is disabled or serial provided is incorrect : [$providedSerial]"
            )
            return
        }

        try {
            Tagger.enableLogs(false)
            Tagger.init(context)
            // Stored only after both SDK calls return, so a throwing init leaves the helper
            // unprepared and retryable.
            serial = providedSerial
            isPrepared = true
        } catch (e: Exception) {
            Log.e(logTag(), "OneNext call failed !", e)
        }
    }

    fun sendTag() {
        if (!AbsApplication.getAppInstance().libsProvider.isOneNextEnabled
            || TextUtils.isEmpty(serial)
            || !isPrepared
        ) {
            return
        }

        try {
            Tagger.send(serial)
        } catch (e: Exception) {
            Log.e(logTag(), "OneNext call failed !", e)
        }
    }
}

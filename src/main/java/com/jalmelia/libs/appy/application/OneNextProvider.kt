package com.jalmelia.libs.appy.application

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.jalmelia.libs.appy.analytics.onenext.OneNextHelper
import com.jalmelia.libs.appy.utils.Loggable

import fr.acpm.mesure.library.android.Tagger

/***
 * Delegate class related all OneNext operations.
 */
class OneNextProvider(private val libsProvider: AbsLibsProvider) : Loggable {

    private var serial: String? = null
    private var isPrepared: Boolean = false

    /***
     * Initialize OneNext TAG manager.
     */
    fun prepare(context: Context, providedSerial: String) {
        // A second call after a successful one is ignored, so the SDK is initialized at most once
        // per instance.
        if (!libsProvider.isOneNextEnabled ||
            TextUtils.isEmpty(providedSerial) ||
            isPrepared
        ) {
            Log.d(logTag(), "OneNext NOT prepared, sdk is disabled or serial provided is incorrect : [$providedSerial]")
            return
        }

        // The serial and the prepared flag are only set when init succeeds, so a failed init
        // leaves sendTag a no-op and allows a later retry.
        try {
            Tagger.enableLogs(false)
            Tagger.init(context)
            serial = providedSerial
            isPrepared = true
            // TagHelper sends its tags through OneNextHelper
            OneNextHelper.prepare(context, providedSerial)
        } catch (e: Exception) {
            Log.e(logTag(), "OneNext call failed !", e)
        }
    }

    /***
     * Send a tag for the OneNext SDK.
     */
    fun sendTag() {
        // Only send tag if OneNext SDK is enabled
        if (!libsProvider.isOneNextEnabled || TextUtils.isEmpty(serial) || !isPrepared) return
        // Exceptions from the SDK are logged and swallowed, so tagging never interrupts the
        // caller.
        try {
            Tagger.send(serial)
        } catch (e: Exception) {
            Log.e(logTag(), "OneNext call failed !", e)
        }
    }
}

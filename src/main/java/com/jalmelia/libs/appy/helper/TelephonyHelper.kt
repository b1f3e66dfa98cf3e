/*
 * Checks whether the device can open a dialer, and shows a confirmation dialog whose call button
 * opens the dialer prefilled with a number taken from string resources.
 */
package com.jalmelia.libs.appy.helper

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.Gravity
import android.widget.TextView
import com.jalmelia.libs.appy.R

object TelephonyHelper {
    fun isTelephonyFeatureAvailable(context: Context): Boolean {
        // Both conditions are needed: the telephony system feature, and at least one activity that
        // resolves a bare ACTION_DIAL intent.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && isActionDialIntentCanBeHandled(context)
    }

    private fun isActionDialIntentCanBeHandled(context: Context): Boolean =
        context.packageManager.queryIntentActivities(Intent(Intent.ACTION_DIAL), PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()

    fun callRmcStudio(context: Context) {
        val title = TextView(context).apply {
            text = context.getString(R.string.call_3216_price_warning)
            gravity = Gravity.CENTER_HORIZONTAL
            // setPadding takes pixels, so this 60 top padding is not scaled by screen density.
            setPadding(0, 60, 0, 0)
        }

        AlertDialog.Builder(context)
            .setTitle(null)
            .setCustomTitle(title)
            .setCancelable(true)
            .setNeutralButton(R.string.call_3216_cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.call_3216_call) { dialog, _ ->
                dialog.dismiss()
                // ACTION_DIAL only fills the number into the dialer, so no call is placed until
                // the user confirms there.
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", context.getString(R.string.studio_number), null)))
            }
            .show()
    }
}

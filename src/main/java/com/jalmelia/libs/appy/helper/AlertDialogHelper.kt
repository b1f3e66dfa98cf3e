/*
 * Shows a simple titled message dialog with one OK button, taking text as string resource ids.
 */
package com.jalmelia.libs.appy.helper

import android.app.Activity
import android.app.AlertDialog

object AlertDialogHelper {

    fun displayAlertWithPositiveButton(activity: Activity, titleId: Int, messageId: Int) {
        // Skipped when the activity is finishing, since a dialog cannot be shown on a window being
        // torn down.
        if (!activity.isFinishing) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(titleId)
            builder.setMessage(messageId)
            // The OK button only closes the dialog; nothing is reported back to the caller.
            builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            builder.show()
        }
    }
}

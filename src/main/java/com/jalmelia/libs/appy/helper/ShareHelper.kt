/*
 * Shares plain text through the system chooser, and shows a toast instead of crashing when the
 * launch fails.
 */
package com.jalmelia.libs.appy.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.utils.Loggable

object ShareHelper: Loggable {

    fun startShareTextIntentChooser(context: Context, title: String, subject: String, message: String?) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, subject)

            // A null or empty message is left out, so only the subject is shared.
            if (! TextUtils.isEmpty(message)) {
                putExtra(Intent.EXTRA_TEXT, message)
            }

            type = "text/plain"
        }

        // If no activity can take the chooser, the error is logged and a long toast tells the
        // user.
        try {
            context.startActivity(Intent.createChooser(sendIntent, title))
        }
        catch (anf: ActivityNotFoundException) {
            Log.e(logTag(), "ACTION_SEND Activity not found", anf)
            Toast.makeText(context, R.string.share_share_app_not_found, Toast.LENGTH_LONG).show()
        }
    }

}

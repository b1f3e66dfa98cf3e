/*
 * Opens the system share chooser for plain text in one of two ways. One sends the same subject and
 * text to whichever app the user picks. The other queries every app that accepts text/plain
 * ACTION_SEND and prepares a separate intent per app, choosing email, Twitter or generic content
 * by package name. Both catch a missing target activity by logging it and showing a toast.
 */
package com.garberia.app.legacy.helper

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.garberia.R
import com.garberia.app.legacy.utils.Loggable

/**
 * Helper for sharing content
 */
object ShareHelper : Loggable {

    /**
     * Start an ACTION_SEND Intent
     *
     * @param context The context used to start the Activity
     * @param title   The chooser title
     * @param subject The subject to share
     * @param message Optional text to share
     */
    fun startShareIntentChooser(context: Context, title: String, subject: String, message: String?) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // TextUtils.isEmpty covers both null and empty, so no EXTRA_TEXT is attached in either
        // case.
        if (!TextUtils.isEmpty(message)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        }
        shareIntent.type = "text/plain"

        try {
            context.startActivity(Intent.createChooser(shareIntent, title))
        } catch (e: ActivityNotFoundException) {
            Log.e(logTag(), "ACTION_SEND Activity not found", e)
            Toast.makeText(context, R.string.share_share_app_not_found, Toast.LENGTH_LONG).show()
        }
    }

    fun startShareIntentChooser(context: Context, title: String, twitterContent: String, emailSubject: String, emailContent: String, othersContent: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        val packageManager = context.packageManager
        // With flags 0 nothing is filtered. An empty result still opens a chooser, just with no
        // initial entries.
        val resInfo = packageManager.queryIntentActivities(intent, 0)
        val intentList = ArrayList<LabeledIntent>()

        for (resolveInfo in resInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            val labeledIntent = Intent()
            labeledIntent.component = ComponentName(packageName, resolveInfo.activityInfo.name)
            labeledIntent.action = Intent.ACTION_SEND
            labeledIntent.type = "text/plain"

            // Matching is by substring, e.g. com.google.android.gm contains android.gm. This check
            // runs before the twitter one, so a name matching both gets the email subject and
            // body.
            if (packageName.contains("outlook") || packageName.contains("android.gm") || packageName.contains("protonmail")) {
                labeledIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                labeledIntent.putExtra(Intent.EXTRA_TEXT, emailContent)
            } else if (packageName.contains("twitter")) {
                // Non-email targets get an empty subject and only their own text.
                labeledIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                labeledIntent.putExtra(Intent.EXTRA_TEXT, twitterContent)
            } else {
                labeledIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                labeledIntent.putExtra(Intent.EXTRA_TEXT, othersContent)
            }
            // Each entry carries the resolved activity's own label and icon, so it shows in the
            // chooser like a normal target.
            intentList.add(LabeledIntent(labeledIntent, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon))
        }

        // The chooser wraps an empty Intent that resolves no targets itself, so the offered
        // entries are the labeled intents, each with its own tailored extras.
        val chooserIntent = Intent.createChooser(Intent(), title)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
        try {
            context.startActivity(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e(logTag(), "ACTION_SEND Activity not found", e)
            Toast.makeText(context, R.string.share_share_app_not_found, Toast.LENGTH_LONG).show()
        }
    }
}

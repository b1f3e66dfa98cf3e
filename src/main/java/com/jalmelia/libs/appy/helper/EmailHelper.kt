package com.jalmelia.libs.appy.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Display
import android.view.WindowManager
import android.widget.Toast

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jaredrummler.android.device.DeviceName

import java.util.Locale

/**
 * EmailHelper contains all helpers that are related to sending emails to the support, the feedback,
 * or whatever when needed.
 */
object EmailHelper {
    private val TAG = EmailHelper::class.java.simpleName

    /**
     * Opens the App Chooser and lists all apps that can send email.
     *
     * @param context The activity that made the call.
     * @param mail    The email to send the email to.
     */
    fun startSendEmailIntentChooser(context: Context, mail: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            // MIME type set to "plain/text" as written; this string decides which apps match the
            // intent.
            type = "plain/text"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
        }
        try {
            // Starts the intent directly, with no chooser wrapper; when nothing can handle it the
            // catch shows a toast instead.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "ACTION_SEND Activity not found", e)
            Toast.makeText(context, R.string.contact_email_app_not_found, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Opens the App Chooser and lists all apps that can send email.
     *
     * @param context The activity that made the call.
     */
    fun startSendCompleteEmailIntentChooser(context: Activity) {
        // ACTION_SENDTO with a mailto-style data URI built from string resources, so only apps
        // that handle that URI match.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse(context.getString(R.string.contact_email_to, context.getString(R.string.contact_email)))
        val warningText: String = context.getString(R.string.contact_warning)
        val deviceName: String = DeviceName.getDeviceName()
        val osVersionText: String = context.getString(R.string.contact_text_os_version, Build.VERSION.RELEASE)
        // Needs the application instance from AbsApplication to be available here for its config
        // provider.
        val appVersionText: String = context.getString(R.string.contact_text_app_version, AbsApplication.getAppInstance().configProvider.appVersionName, AbsApplication.getAppInstance().configProvider.appVersionCode)
        val locale: Locale = Locale.getDefault()
        val lang: String = locale.displayLanguage
        val windowManager: WindowManager = context.windowManager
        val display: Display = windowManager.defaultDisplay
        val myContext: Context = context.applicationContext
        val packageName: String = myContext.packageName
        val size = Point()
        // Size of the activity's default display in pixels, as reported by the deprecated API.
        display.getSize(size)
        val screenSizeText: String = context.getString(R.string.contact_text_screen_dimensions, size.x, size.y)

        val networkType: String = ConnectivityHelper.getNetworkClass(context)
        intent.putExtra(
            Intent.EXTRA_TEXT,
            context.getString(R.string.contact_text, warningText, deviceName, osVersionText, appVersionText, lang, screenSizeText, networkType, packageName)
        )

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "ACTION_SENDTO Activity not found", e)
            Toast.makeText(context, R.string.contact_email_app_not_found, Toast.LENGTH_LONG).show()
        }
    }
}

package com.jalmelia.libs.appy.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.annotation.ColorRes
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.jalmelia.libs.appy.utils.Loggable
import java.util.regex.Pattern

/**
 * Handles all url related logic...
 */
object UrlHelper : Loggable {
    const val ENGAGEMENT_WEBVIEW_URL_EXTRA = "engagementWebviewUrlExtra"
    /**
     * Clicks within this many milliseconds of the last accepted one are dropped.
     */
    private const val MIN_CLICK_INTERVAL_MS = 1000
    private const val APP_REFERER = "?referer=app"

    /** Time in ms of the last click accepted by [openUrlInCustomTabs] */
    private var lastClickTime: Long = 0

    /** Store [ColorRes] for [openUrlInCustomTabs] */
    @ColorRes
    private var customTabsToolbarColor: Int? = null

    private var sessionDomain: String? = null
    private var storeUrl: String? = null

    /**
     * Must be called before opening URLs; until then no toolbar color is set and no referer is
     * added.
     */
    fun prepare(@ColorRes customTabsToolbarColor: Int, sessionDomain: String, storeUrl: String) {
        this.customTabsToolbarColor = customTabsToolbarColor
        this.sessionDomain = sessionDomain
        this.storeUrl = storeUrl
    }

    /** Opens the given [url] in a [CustomTabsIntent] (or an action view intent if that fails). */
    fun openUrlInCustomTabs(context: Context, url: String): Boolean {
        // Only http and https are accepted; false tells the caller the URL was not handled.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false
        }

        // Ignore further click events if too soon
        if (!isLastClickDistantEnough()) return true
        clockLastClickTime()

        // Launch CustomTab
        val customTabsIntent = createCustomTabsIntent(context, url)
        try {
            // On failure, such as no browser, the plain ACTION_VIEW fallback is tried and true is
            // still returned.
            ContextCompat.startActivity(context, customTabsIntent, null)
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to launch custom tabs !", e)
            // Fallback
            openActionViewIntent(context, url)
        }

        return true
    }

    /**
     * Creates a [CustomTabsIntent] with the toolbar color & url to open.
     * @param context used to retrieve the toolbar color for CustomTabs.
     * @param originalUrl url value to open.
     */
    fun createCustomTabsIntent(context: Context, originalUrl: String): Intent {
        val customTabBuilder = CustomTabsIntent.Builder()
        //put toolbar color
        customTabsToolbarColor?.let { customTabBuilder.setToolbarColor(ContextCompat.getColor(context, it)) }
        val customTabsIntent = customTabBuilder.build()
        // sessionDomain is compiled as a regular expression, so dots in a domain match any
        // character.
        val pattern = sessionDomain?.let { Pattern.compile(it) }
        val matcher = pattern?.matcher(originalUrl)
        if (matcher != null) {
            // The referer is appended only once, and only for URLs matching the session domain; it
            // is added blindly, so a URL that already has a query or fragment gets a second '?'.
            if (matcher.find() && !originalUrl.contains(APP_REFERER)) {
                customTabsIntent.intent.data = Uri.parse(originalUrl + APP_REFERER)
            } else {
                customTabsIntent.intent.data = Uri.parse(originalUrl)
            }
        } else {
            customTabsIntent.intent.data = Uri.parse(originalUrl)
        }
        return customTabsIntent.intent
    }

    /** Open external application from [url] & [context]. */
    fun openActionViewIntent(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to launch action view intent !", e)
        }
    }

    /** Open the store url */
    fun openStoreUrl(context: Context) {
        try {
            // A null storeUrl, before prepare, is passed straight to Uri.parse; any exception
            // thrown is caught and logged.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to launch action view intent !", e)
        }
    }

    /**
     * Strictly greater than: a click exactly 1000 ms after the last one is still ignored.
     */
    private fun isLastClickDistantEnough() = System.currentTimeMillis() - lastClickTime > MIN_CLICK_INTERVAL_MS

    private fun clockLastClickTime() {
        lastClickTime = System.currentTimeMillis()
    }

    interface WebViewListener {
        fun onContentLoaded()
    }
}

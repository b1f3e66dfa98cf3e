/*
 * Sends AT Internet screen-view tags and provides helpers that derive page names from URLs and
 * level2 ids from integer resources. sendViewTag gets a single lazily built Tracker, configured
 * with the app's site id and secure logging, then adds a screen with its level2 and cleaned texts
 * and dispatches it. Tagging is skipped when Xiti is disabled in libsProvider, when the tracker
 * cannot be built, or when level2 or all texts are unusable. Errors are logged rather than thrown.
 */
package com.jalmelia.libs.appy.analytics.xiti

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.helper.StringHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.atinternet.tracker.Tracker
import java.util.HashMap

object XitiHelper : Loggable {
    private const val XITI_SECURE_SUBDOMAIN_ID = "logs1202"

    /**
     * Built on first use and reused afterwards; stays null if construction throws, so the next tag
     * retries.
     */
    private var atInternetTracker: Tracker? = null


    fun sendViewTag(
        context: Context,
        level2: Int?,
        chapter1: String?,
        chapter2: String?,
        name: String?
    ) {
        if (!AbsApplication.getAppInstance().libsProvider.isXitiEnabled) return

        try {
            val tracker = getAtInternetTracker(context)

            if (tracker == null) {
                Log.e(logTag(), "Tag params are not valid ! Ignoring tag...")
                return
            }

            // Example: level2 5 with an empty name but chapter1 "Sport" is sent; level2 0, null,
            // or all three texts empty sends nothing.
            if (level2 !== null
                && level2 > 0
                && (!TextUtils.isEmpty(name)
                        || !TextUtils.isEmpty(chapter1)
                        || !TextUtils.isEmpty(chapter2))
            ) {
                val screen = tracker.Screens().add()

                screen.setLevel2(level2)

                // Each text has accents removed before the capitalization check; empty texts are
                // left unset on the screen.
                if (name != null && !name.isEmpty()) {
                    screen.name = StringHelper.capitalizeIfAllCaps(StringHelper.removeAccents(name))
                }

                if (chapter1 != null && !chapter1.isEmpty()) {
                    screen.chapter1 = StringHelper.capitalizeIfAllCaps(
                        StringHelper.removeAccents(
                            chapter1
                        )
                    )
                }
                if (chapter2 != null && !chapter2.isEmpty()) {
                    screen.chapter2 = StringHelper.capitalizeIfAllCaps(
                        StringHelper.removeAccents(
                            chapter2
                        )
                    )
                }

                // Dispatched only after every field is set, so the screen goes out complete.
                tracker.dispatch()
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to send tag ", e)
        }
    }

    /**
     * @return page Name from article url if available or null if an error occurred.
     */
    fun getPageNameFromArticleUrl(articleUrl: String?): String? {
        try {
            if (articleUrl != null && !articleUrl.isEmpty()) {
                // Example: "a/b/my-article.html" yields "my-article"; a URL ending in "/" yields
                // an empty string, and every ".html" in the last segment is removed, not only a
                // suffix.
                val splitPageName = articleUrl.split("/")

                return if (splitPageName.isNotEmpty()) {
                    splitPageName[splitPageName.size - 1].replace(".html", "")
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Log.e(
                logTag(),
                "Could not get a correct formatted page name from article url : $articleUrl",
                e
            )
        }

        return null
    }

    /**
     * @return page Name from podcast channel url if available or null if an error occurred.
     */
    fun getPageNameFromPodcastChannelUrl(podcastChannelUrl: String?): String? {
        try {
            if (podcastChannelUrl != null && !podcastChannelUrl.isEmpty()) {
                val splitPageName =
                    podcastChannelUrl.split("/")

                return if (splitPageName.isNotEmpty()) {
                    // Example: "shows/my-show.xml" yields "my-show", with the same trailing-slash
                    // and repeated-extension behaviour as the article helper.
                    splitPageName[splitPageName.size - 1].replace(".xml", "")
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Log.e(
                logTag(),
                "Could not get a correct formatted page name from podcast show url : $podcastChannelUrl",
                e
            )
        }

        return null
    }

    /**
     * Get tag level2 for Home screen
     * @return level2 value
     */
    fun getTagLevel2Home(context: Context): Int {
        // Reads the value from resources, so it can differ per app build; a missing resource
        // throws instead of returning a default.
        return context.resources.getInteger(R.integer.level_2_home)
    }


    /**
     * Get tag level2 for Article screen
     * @return level2 value
     */
    fun getTagLevel2Article(context: Context): Int {
        return context.resources.getInteger(R.integer.level_2_article)
    }

    /**
     * Get tag level2 for Video screen
     * @return level2 value
     */
    fun getTagLevel2Video(context: Context): Int {
        return context.resources.getInteger(R.integer.level_2_video)
    }

    /**
     * Get tag level2 for Audio screen
     * @return level2 value
     */
    fun getTagLevel2Audio(context: Context): Int {
        return context.resources.getInteger(R.integer.level_2_audio)
    }

    private fun getAtInternetTracker(context: Context): Tracker? {
        try {
            if (atInternetTracker == null) {
                // Holds the site id for this context, the logging subdomain and the secure flag
                // that the Tracker constructor reads.
                val configuration: MutableMap<String, Any> = HashMap()
                configuration["site"] =
                    AbsApplication.getAppInstance().configProvider.getXitiSiteId(context)
                configuration["logSSL"] = XITI_SECURE_SUBDOMAIN_ID
                configuration["secure"] = true
                // The application context is passed so the cached tracker does not keep the
                // caller's activity alive.
                atInternetTracker = Tracker(context.applicationContext, configuration)
            }

            return atInternetTracker
        } catch (e: Exception) {
            Log.e(logTag(), "Xiti call failed !", e)
        }

        return null
    }
}

/*
 * Routes an incoming deep-link Intent to the screen it names by matching the Intent's data string
 * against URI prefixes built from string resources. dispatch builds those prefixes on its first
 * call and records the open with the attribution provider. It then tests each prefix in turn, and
 * the first match parses the rest of the link and calls one of the private start helpers. Most
 * helpers pass a target Intent to startWithHomeActivity, which launches the home screen with the
 * target stacked above it. Any branch that cannot handle the link leaves wasAbleToDispatch false,
 * and then home opens alone.
 */
package com.jalmelia.libs.appy.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.PodcastDeeplinkActivity
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsModalActivityCommon
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.features.FeatureDecisions
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.config.MenuItem
import java.net.URLDecoder
import kotlin.text.Regex

/**
 * As a singleton, its prefix fields and isPrepared are shared by every dispatch call for the life
 * of the process.
 */
object DeepLinkingHelper : Loggable {

    //Schemes

    private const val ENGAGEMENT_SCHEME_SUFFIX = "://"

    /**
     * Set once the prefix fields below are filled; reading any of them before that throws
     * UninitializedPropertyAccessException, so dispatch fills them before its when block.
     */
    private var isPrepared = false

    /**
     * Each prefix is a resource scheme plus "://" with a host appended. The article, video, list
     * and open-feature prefixes end with "/" so the id or feature name follows directly; the live,
     * podcast, browser, contact and push-settings prefixes do not.
     */
    private lateinit var engagementScheme: String
    private lateinit var articleScheme: String
    private lateinit var videoScheme: String
    private lateinit var videosScheme: String
    private lateinit var liveScheme: String
    private lateinit var podcastScheme: String
    private lateinit var articlesScheme: String
    private lateinit var browserScheme: String
    private lateinit var emailScheme: String
    private lateinit var engagementInAppScheme: String
    private lateinit var appPushSettings: String
    private lateinit var openFeatureScheme: String

    /**
     * Built from podcastScheme, so it only exists after the first dispatch call.
     */
    private lateinit var podcastDeeplinkRegex: Regex

    /**
     * Takes an activity context for the email and settings routes; every other route starts
     * activities from the application context. Nothing happens when the Intent has no data string.
     */
    fun dispatch(activityContext: Context, intent: Intent) {
        val prepared = isPrepared
        val uri = intent.data
        val dataString = intent.dataString
        val bundle = intent.extras
        val appContext = activityContext.applicationContext
        // The first call reads the resources, and later calls reuse the cached strings.
        if (prepared.not()) {
            engagementScheme = appContext.resources.getString(R.string.engagement_scheme) + ENGAGEMENT_SCHEME_SUFFIX
            engagementInAppScheme = appContext.resources.getString(R.string.engagement_inapp_scheme) + ENGAGEMENT_SCHEME_SUFFIX
            articleScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_article) + "/"
            videoScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_video) + "/"
            liveScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_live)
            podcastScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_podcast)
            articlesScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_articles) + "/"
            videosScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_videos) + "/"
            browserScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_browser)
            emailScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_contact)
            openFeatureScheme = engagementScheme + appContext.resources.getString(R.string.engagement_host_open) + "/"
            appPushSettings = engagementInAppScheme + appContext.resources.getString(R.string.engagement_host_app_push_settings)
            // Up to three optional path segments may follow the podcast prefix, each captured
            // without slashes; for example "<podcastScheme>/show/news/local" gives "show", "news"
            // and "local".
            podcastDeeplinkRegex = Regex(pattern = "$podcastScheme/?([^/]+)?/?([^/]+)?/?([^/]+)?")
            isPrepared = true
        }

        if (dataString != null) {

            //track event
            AbsApplication.getAppInstance().adjustProvider.appWillOpenUrl(uri, activityContext)

            // Starts true so that branches which launch without reporting a result count as
            // handled; failing branches set it to false.
            var wasAbleToDispatch = true

            // Branches are tested top to bottom with startsWith, and the first prefix that matches
            // wins, so moving a branch changes the route for a link that fits more than one
            // prefix.
            when {

                dataString.startsWith(articleScheme) -> try {
                    // The text after the prefix, with leading and trailing spaces and control
                    // characters removed, must be a whole number. "<articleScheme> 42 " gives 42,
                    // while "<articleScheme>abc" or an empty remainder throws
                    // NumberFormatException, which is caught and ends in the home fallback.
                    val articleId = dataString
                        .substring(articleScheme.length)
                        .trim { it <= ' ' }
                        .toLong()
                    startDetailedArticleActivity(appContext, articleId)
                } catch (e: Exception) {
                    Log.e(logTag(), "Deep linking : Error while launching article activity", e)
                    wasAbleToDispatch = false
                }

                dataString.startsWith(videoScheme) -> try {
                    val videoId = dataString
                        .substring(videoScheme.length)
                        .trim { it <= ' ' }
                        .toLong()
                    startDetailedVideoActivity(appContext, videoId)
                } catch (e: Exception) {
                    Log.e(logTag(), "Deep linking : Error while launching video activity", e)
                    wasAbleToDispatch = false
                }

                dataString.startsWith(liveScheme) -> {

                    // The live link carries no id; the feature to open comes from configuration
                    // and opens only if it is enabled.
                    val liveDeeplinkFeatureId = AbsApplication.getAppInstance().configProvider.getLiveDeeplinkFeatureId(activityContext)

                    wasAbleToDispatch = if (FeatureDecisions.isFeatureEnabled(liveDeeplinkFeatureId)) {
                        startFeature(appContext, liveDeeplinkFeatureId)
                        true
                    } else {
                        false
                    }

                }

                dataString.startsWith(podcastScheme) -> {
                    // Any text after the podcast prefix is accepted here; the path is parsed by
                    // the regex in startPodcastActivity.
                    wasAbleToDispatch = if (FeatureDecisions.acceptPodcastDeepLinks()) {
                        startPodcastActivity(appContext, dataString)
                        true
                    } else {
                        false
                    }
                }

                // The category must parse as an Int, so a value outside Int range throws and falls
                // back to home.
                dataString.startsWith(articlesScheme) -> try {
                    val category = dataString
                        .substring(articlesScheme.length)
                        .trim { it <= ' ' }
                        .toInt()
                    startListArticlesActivity(appContext, category)
                } catch (e: Exception) {
                    Log.e(logTag(), "Deep linking : Error while launching article list activity", e)
                    wasAbleToDispatch = false
                }

                dataString.startsWith(videosScheme) -> try {
                    val category = dataString
                        .substring(videosScheme.length)
                        .trim { it <= ' ' }
                        .toInt()
                    startListVideosActivity(appContext, category)
                } catch (e: Exception) {
                    Log.e(logTag(), "Deep linking : Error while launching video list activity", e)
                    wasAbleToDispatch = false
                }

                // The URL comes from the Intent's extras, not from the link. With no extras this
                // branch is skipped and the remaining prefixes are still tried.
                dataString.startsWith(browserScheme) && bundle != null -> try {
                    wasAbleToDispatch = bundle
                        .also { startCustomTabs(appContext, it) }
                        .let { true }
                } catch (e: Exception) {
                    Log.e(logTag(), "Deep linking : Error while launching browser activity", e)
                    wasAbleToDispatch = false
                }

                // Compared against the in-app scheme rather than engagementScheme, so it matches a
                // different scheme from the other routes.
                dataString.startsWith(appPushSettings) -> try {
                    wasAbleToDispatch = appPushSettings
                        .also { startAppSettings(activityContext) }
                        .let { true }
                } catch (e: Exception) {
                    Log.e(logTag(), "Deep linking : Error while launching settings in-app", e)
                    wasAbleToDispatch = false
                }

                // Counted as handled even when startEmailIntent only logs because the context is
                // not an Activity.
                dataString.startsWith(emailScheme) -> try {
                    wasAbleToDispatch = emailScheme
                        .also { startEmailIntent(activityContext) }
                        .let { true }
                } catch (e: Exception) {
                    Log.e(logTag(), "Deep linking : Error while launching contact intent", e)
                    wasAbleToDispatch = false
                }

                dataString.startsWith(openFeatureScheme) -> try {
                    // The text after the prefix is used as the feature id exactly as written, with
                    // no trimming or URL decoding. A disabled feature yields false and the home
                    // fallback.
                    wasAbleToDispatch = dataString
                        .substring(openFeatureScheme.length)
                        .let {

                            val isFeatureEnabled = FeatureDecisions.isFeatureEnabled(it)

                            if (isFeatureEnabled) {
                                startFeature(appContext, it)
                            }

                            isFeatureEnabled

                        }
                } catch (e: Exception) {
                    Log.e(logTag(), "Deep linking : Error while launching contact intent", e)
                    wasAbleToDispatch = false
                }

                else -> wasAbleToDispatch = false

            }

            // Home alone is the fallback for unknown prefixes, parse failures and disabled
            // features.
            if (wasAbleToDispatch.not()) {
                startWithHomeActivity(appContext, null)
            }

        }
    }

    private fun startFeature(applicationContext: Context, featureIdToOpen: String) {
        AbsHomeActivityCommon.start(applicationContext, featureIdToOpen)
    }

    /**
     * If the whole link does not match the pattern, for example when it has four segments,
     * matchEntire returns null and all three values are null. An optional group that took no part
     * yields an empty string, which decodes to "".
     */
    private fun startPodcastActivity(applicationContext: Context, deepLink: String) {
        val patternMatch = podcastDeeplinkRegex.matchEntire(deepLink)
        // Each segment is percent-decoded as UTF-8, so "my%20show" becomes "my show".
        val slug = patternMatch?.groupValues?.get(1)?.let { URLDecoder.decode(it, "UTF-8") }
        val category = patternMatch?.groupValues?.get(2)?.let { URLDecoder.decode(it, "UTF-8") }
        val subCategory = patternMatch?.groupValues?.get(3)?.let { URLDecoder.decode(it, "UTF-8") }
        val intent = PodcastDeeplinkActivity.getStartIntentForPush(applicationContext, slug, category, subCategory)
        startWithHomeActivity(applicationContext, intent)
    }

    /**
     * The literal passed with the id is forwarded unchanged to getStartIntentForPush; the video
     * helper below differs only in its literal.
     */
    private fun startDetailedArticleActivity(applicationContext: Context, articleId: Long) {
        startWithHomeActivity(
                applicationContext,
                AbsArticleActivityCommon.getStartIntentForPush(
                        applicationContext,
                        articleId,
                        106
                ))
    }

    private fun startDetailedVideoActivity(applicationContext: Context, videoId: Long) {
        startWithHomeActivity(
                applicationContext,
                AbsArticleActivityCommon.getStartIntentForPush(
                        applicationContext,
                        videoId,
                        110
                ))
    }

    private fun startListArticlesActivity(applicationContext: Context, category: Int) {
        // The category goes into the intent twice, as an extra and inside the created menu item.
        // The video list helper differs only in the literal passed to createMenuItem.
        val modalActivityIntent = AbsModalActivityCommon.getStartIntent(applicationContext).apply {
            putExtra("categoryIdExtra", category)
            putExtra("businessObjectExtra", MenuItem.NonJsonMenuItemsFactory.createMenuItem("", "", 2, category, false, false, ""))
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startWithHomeActivity(applicationContext, modalActivityIntent)
    }

    private fun startListVideosActivity(applicationContext: Context, category: Int) {
        val modalActivityIntent = AbsModalActivityCommon.getStartIntent(applicationContext).apply {
            putExtra("categoryIdExtra", category)
            putExtra("businessObjectExtra", MenuItem.NonJsonMenuItemsFactory.createMenuItem("", "", 5, category, false, false, ""))
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startWithHomeActivity(applicationContext, modalActivityIntent)
    }

    /**
     * A missing or empty URL still opens home, and the browser branch still reports success.
     */
    private fun startCustomTabs(applicationContext: Context, bundle: Bundle) {
        val url = bundle.getString("engagementWebviewUrlExtra")
        val intent = if (!url.isNullOrEmpty()) {
            UrlHelper.createCustomTabsIntent(applicationContext, url).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else null
        startWithHomeActivity(applicationContext, intent)
    }

    /**
     * startActivities launches the intents as one back stack with home first, so closing the
     * target returns to home; with a null intent only home starts.
     */
    private fun startWithHomeActivity(applicationContext: Context, intent: Intent?) {
        val homeActivityIntent = AbsHomeActivityCommon.getStartIntent(applicationContext, null, true, false)
        ContextCompat.startActivities(
                applicationContext,
                if (intent != null) arrayOf(homeActivityIntent, intent) else arrayOf(homeActivityIntent)
        )
    }

    private fun startAppSettings(applicationContext: Context) {
        SettingsHelper.startSettings(applicationContext)
    }

    /**
     * The email chooser needs an Activity; any other context only logs an error and sends nothing.
     */
    private fun startEmailIntent(activityContext: Context) {
        if (activityContext is Activity) {
            EmailHelper.startSendCompleteEmailIntentChooser(activityContext)
        } else {
            Log.e(logTag(), "startEmailIntent() must be called with an activity context !")
        }
    }

}

/*
 * Ties the Outbrain SDK into the app: it registers the SDK once at startup, attaches a smart-feed
 * injector to article adapters, fetches single in-feed recommendations and opens the right URL
 * when such an item is clicked. Every public entry point first checks
 * libsProvider.isOutbrainEnabled, so a disabled vendor leaves adapters and in-feed objects
 * untouched. The fetch path copies the first recommendation into the caller's InFeed object and
 * reports through the success or failure lambda. Click handling reads the URLs stored by that
 * copy, so onInFeedClicked is only useful after a successful fetch.
 */
package com.jalmelia.libs.appy.application

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.article.recommendations.vendor.outbrain.SmartFeedInjector
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.recycler.adapter.AbsArticleAdapter
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.recommendation.InFeed
import com.outbrain.OBSDK.Entities.OBRecommendation
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse
import com.outbrain.OBSDK.FetchRecommendations.OBRequest
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener
import com.outbrain.OBSDK.Outbrain

/***
 * Delegate class related all available of Outbrain (InfeedPlus, Smart feed).
 */
class OutbrainProvider(
    private val libsProvider: AbsLibsProvider,
    private val configProvider: AbsConfigProvider
) : Loggable {

    /**
     * Copied into SmartFeedInjector.useOutbrainDemo during SDK preparation and chooses which
     * partner key Outbrain.register receives.
     */
    private var useOutbrainDemo = false

    /**
     * Initialize Outbrain vendor.
     *
     * @param context
     */
    fun prepare(context: Context) {
        // Outbrain widget sdk
        if (libsProvider.isOutbrainEnabled) prepareOutbrainSdk(context)
    }

    /**
     * Returns the same adapter instance it was given, with a SmartFeedInjector set only when
     * Outbrain is enabled globally, enabled on articles, and contentType equals 20.
     */
    fun setupRecommendationsInjectionIfAny(
        recyclerView: RecyclerView,
        contentType: Int,
        url: String?,
        originalAdapter: AbsArticleAdapter
    ): AbsArticleAdapter {
        // If Outbrain is enabled and on article for instance
        return originalAdapter.apply {
            if (!libsProvider.isOutbrainEnabled ||
                contentType != 20 ||
                !configProvider.isOutbrainEnabledOnArticle) return@apply

            // Inject Outbrain smart feed into article
            setRecommendationsInjector(SmartFeedInjector(configProvider, contentType, url, recyclerView))
        }
    }

    fun fetchInFeed(
        inFeed: InFeed,
        lifecycle: Lifecycle,
        successLambda: (InFeed) -> Unit,
        failureLambda: (Throwable?) -> Unit
    ) {
        // Reports through failureLambda rather than returning silently, so callers still run their
        // failure path when the vendor is off.
        if (!libsProvider.isOutbrainEnabled) {
            failureLambda(Exception("Fetch should not be called when Outbrain is disabled! "))
            return
        }

        // Try to bind Outbrain infeed items to the right Appy infeed object
        try {
            // Prepare fetch request for Outbrain
            Outbrain.fetchRecommendations(
                OBRequest(inFeed.url, inFeed.widgetIndex, inFeed.widgetId),
                object : RecommendationsListener {
                // If the lifecycle is already DESTROYED, neither lambda is called and the response
                // is dropped.
                override fun onOutbrainRecommendationsSuccess(response: OBRecommendationsResponse?) {
                    // If fragment is not alive anymore, do not bind response to object !
                    if (lifecycle.currentState ==
                        Lifecycle.State.DESTROYED) return

                    if (response == null) {
                        failureLambda(Exception("Response null !"))
                        return
                    }

                    // A response whose list is null or empty is treated as a failure, so
                    // successLambda only ever sees a filled InFeed.
                    if (response.all == null || response.all.isEmpty()) {
                        failureLambda(Exception("Response empty !"))
                        return
                    }

                    // Only the first recommendation is used; any others in the response are
                    // ignored.
                    updateInFeedFromRecommendation(inFeed, response.all.first() as OBRecommendation)
                    successLambda(inFeed)
                }

                override fun onOutbrainRecommendationsFailure(e: Exception?) {
                    failureLambda(e)
                }
            })
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously while building the request or starting the
            // fetch; asynchronous failures arrive through onOutbrainRecommendationsFailure
            // instead.
            failureLambda(e)
        }
    }

    /**
     * Handle Outbrain infeed item click.
     *
     * @param inFeed
     * @param bundle
     * @param context
     */
    fun onInFeedClicked(inFeed: InFeed, bundle: Bundle?, context: Context) {
        // A null bundle makes both flags false, so the click falls through to the recommendation
        // URL; if both flags are true, the logo wins.
        val isLogo = bundle?.getBoolean("is_logo") ?: false
        val isDisclosure = bundle?.getBoolean("is_disclosure") ?: false
        when {
            isLogo -> onInFeedLogoClicked(context)
            isDisclosure -> onInFeedDisclosureClicked(inFeed, context)
            else -> onInFeedClicked(inFeed, context)
        }
    }

    /**
     * Mutates the passed InFeed in place; fetchInFeed then hands that same object to
     * successLambda.
     */
    private fun updateInFeedFromRecommendation(
        inFeed: InFeed,
        recommendation: OBRecommendation
    ) {
        inFeed.apply {
            title = recommendation.content
            imgUrl = recommendation.thumbnail?.url
            source = recommendation.sourceName
            isPaid = recommendation.isPaid
            isVideo = recommendation.isVideo
            shouldDisplayDisclosure = recommendation.shouldDisplayDisclosureIcon()
            obUrl = Outbrain.getUrl(recommendation)
            disclosureIconUrl = recommendation.disclosure?.iconUrl
            disclosureClickUrl = recommendation.disclosure?.clickUrl
        }
    }

    /**
     * Does nothing when obUrl is null, which is the case until a fetch has succeeded.
     */
    private fun onInFeedClicked(inFeed: InFeed, context: Context) {
        try {
            inFeed.obUrl?.let { UrlHelper.openUrlInCustomTabs(context, it) }
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to open outbrain url !", e)
        }
    }

    private fun onInFeedLogoClicked(context: Context) {
        try {
            Outbrain.getOutbrainAboutURL()?.let { UrlHelper.openUrlInCustomTabs(context, it) }
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to open outbrain logo url !", e)
        }
    }

    private fun onInFeedDisclosureClicked(inFeed: InFeed, context: Context) {
        try {
            inFeed.disclosureClickUrl?.let { UrlHelper.openUrlInCustomTabs(context, it) }
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to open disclosure url !", e)
        }
    }

    /**
     * Sets the injector's demo flag before registering, so the injector and the SDK agree on which
     * mode is in use.
     */
    private fun prepareOutbrainSdk(context: Context) {
        SmartFeedInjector.useOutbrainDemo = useOutbrainDemo

        try {
            when {
                // Registration uses the application context so the SDK does not hold on to an
                // activity.
                useOutbrainDemo -> Outbrain.register(
                    context.applicationContext,
                    "AndroidSampleApp2014"
                )
                else -> Outbrain.register(
                    context.applicationContext,
                    context.getString(configProvider.outbrainPartnerKey)
                )
            }

            // Test mode only if necessary
            Outbrain.setTestMode(false)
        } catch (e: Throwable) {
            // Any Throwable, including errors, switches the smart-feed injector off, so later
            // article screens skip injection instead of calling an SDK that failed to register.
            Log.e(logTag(), "Failed to prepareAsync Outbrain SDK : ", e)
            SmartFeedInjector.disableInjectorAfterError = true
        }
    }
}

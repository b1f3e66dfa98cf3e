/*
 * Wraps the ad SDK so the app can request a splash-screen interstitial and list banners only when
 * ads are enabled in libsProvider. prepare pushes the site ID and base URL into the SDK's shared
 * configuration. The public load methods build an SASAdPlacement from config-provider or Ad IDs
 * plus a targeting string from getFullTarget, then hand it to a private loader. Each loader
 * forwards SDK callbacks to the app's own listener interface and ties the ad object's onDestroy to
 * the caller's Lifecycle. Failures are logged and swallowed, so the caller sees a false return, a
 * null banner, or no callback.
 */
package com.jalmelia.libs.appy.application

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.ad.Ad
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.ui.SASBannerView
import com.smartadserver.android.library.ui.SASInterstitialManager
import com.smartadserver.android.library.util.SASConfiguration
import java.text.Normalizer
import java.util.Locale

/**
 * Subclasses supply the interstitial timeout and the consent handling. The application reference
 * is where every feature flag and placement ID in this class is read from.
 */
abstract class AbsSmartAdProvider(private val application: AbsApplication) : Loggable {

    override fun logTag(): String {
        return super.logTag()
    }

    /**
     * Does nothing unless ads are enabled and both the site ID and the URL are set. If configure
     * throws, the error is logged and the SDK stays unconfigured; SDK logging is switched off only
     * after configure succeeds.
     */
    fun prepare(context: Context) {
        if (application.libsProvider.isSmartAdEnabled) {
            val siteId = application.configProvider.sasSiteId
            val sasUrl = application.configProvider.sasUrl
            if (siteId != null && sasUrl != null) {
                try {
                    SASConfiguration.getSharedInstance().configure(context, siteId, sasUrl)
                    SASConfiguration.getSharedInstance().setLoggingEnabled(false)
                } catch (exception: Exception) {
                    Log.e(logTag(), "Failed to prepareAsync !", exception)
                }
            }
        }
    }

    /**
     * Queried again on each splash-screen interstitial request, with the same context that is
     * passed to the loader.
     */
    abstract fun getInterstitialTimeout(context: Context): Int

    abstract fun updatePersonalizedAdConsent(accepted: Boolean, iabConsentString: String?)

    /**
     * Returns true only when ads are enabled, the site, home-page and splash format IDs are all
     * present, and loadAdInterstitial got as far as starting the load. The placement is targeted
     * with the home-page target. On a false return, at most onInterstitialManagerCreated may
     * already have been called.
     */
    fun loadAdInterstitialForSplashScreen(
            lifecycle: Lifecycle,
            context: Context,
            interstitialAdLoadListener: InterstitialAdLoadListener): Boolean {

        if (application.libsProvider.isSmartAdEnabled) {
            val siteId = application.configProvider.sasSiteId?.toLong()
            val pageId = application.configProvider.sasHomePageId?.toLong()
            val formatId = application.configProvider.sasSplashscreenFormatId?.toLong()
            if (siteId != null && pageId != null && formatId != null) {
                try {
                    val sasAdPlacement = SASAdPlacement(siteId, pageId, formatId, getFullTarget(application.configProvider.sasHomeTarget), true)
                    return loadAdInterstitial(lifecycle, context, sasAdPlacement, interstitialAdLoadListener, getInterstitialTimeout(context))
                } catch (exception: Exception) {
                    Log.e(logTag(), "Failed to load interstitial !", exception)
                    return false
                }

            }
        }
        return false
    }

    /**
     * Only the site ID comes from config; the page, format and target come from the given Ad, so
     * each list slot can use a different placement. Nothing is returned: disabled ads, a missing
     * site ID or a thrown exception all mean no listener callback at all.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun loadAdBlockForList(
            lifecycle: Lifecycle,
            ad: Ad,
            sasBannerView: SASBannerView,
            bannerAdLoadListener: BannerAdLoadListener) {

        if (application.libsProvider.isSmartAdEnabled) {
            val siteId = application.configProvider.sasSiteId?.toLong()
            if (siteId != null) {
                try {
                    val sasAdPlacement = SASAdPlacement(siteId, ad.pageId, ad.formatId, getFullTarget(ad.target), true)
                    loadAdBanner(lifecycle, sasBannerView, sasAdPlacement, bannerAdLoadListener)
                } catch (exception: Exception) {
                    Log.e(logTag(), "Failed to load ad block ", exception)
                }
            }
        }
    }

    /**
     * Returns null when ads are disabled or the view constructor throws, so callers must handle a
     * missing banner.
     */
    fun getNewBannerInstance(context: Context): SASBannerView? {
        if (application.libsProvider.isSmartAdEnabled) {
            try {
                return SASBannerView(context)
            } catch (exception: Exception) {
                Log.e(logTag(), "Error while creating SASBannerView", exception)
            }
        }
        return null
    }


    private fun loadAdInterstitial(
            lifecycle: Lifecycle,
            context: Context,
            placement: SASAdPlacement,
            interstitialListener: InterstitialAdLoadListener,
            timeoutDuration: Int): Boolean {

        try {
            val asInterstitialManager = SASInterstitialManager(context, placement)
            // The manager is handed to the caller before the listener is attached and before
            // loading starts, so the caller already holds the object it will later use to show the
            // ad.
            interstitialListener.onInterstitialManagerCreated(asInterstitialManager)

            asInterstitialManager.interstitialListener = object : SASInterstitialManager.InterstitialListener {

                override fun onInterstitialAdLoaded(sasInterstitialManager: SASInterstitialManager, sasAdElement: SASAdElement) {
                    interstitialListener.onInterstitialAdLoaded()
                }

                override fun onInterstitialAdFailedToLoad(sasInterstitialManager: SASInterstitialManager, e: Exception) {
                    interstitialListener.onInterstitialAdFailedToLoad(e)
                }

                override fun onInterstitialAdShown(sasInterstitialManager: SASInterstitialManager) {
                    interstitialListener.onInterstitialAdShown()
                }

                override fun onInterstitialAdFailedToShow(sasInterstitialManager: SASInterstitialManager, e: Exception) {
                    interstitialListener.onInterstitialAdFailedToShow(e)
                }

                override fun onInterstitialAdClicked(sasInterstitialManager: SASInterstitialManager) {
                    interstitialListener.onInterstitialAdClicked()
                }

                override fun onInterstitialAdDismissed(sasInterstitialManager: SASInterstitialManager) {
                    interstitialListener.onInterstitialAdDismissed()
                }

                override fun onInterstitialAdVideoEvent(sasInterstitialManager: SASInterstitialManager, videoEvent: Int) {
                    // Nothing to do
                }
            }

            // Loading starts before the lifecycle observer is registered. If loadAd throws, no
            // observer is added and the catch below returns false.
            asInterstitialManager.loadAd()

            // Handle lifecycle
            lifecycle.addObserver(object : LifecycleObserver {
                // On destroy the observer first unregisters itself, then releases the manager. An
                // exception from either step is logged, so teardown of the host goes on.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onLifeCycleDestroy() {
                    try {
                        lifecycle.removeObserver(this)
                        asInterstitialManager.onDestroy()
                    } catch (exception: Exception) {
                        Log.e(logTag(), "Failed to destroy ad object !", exception)
                    }

                }
            })

            // Reached only after both the load call and the observer registration have returned
            // without throwing.
            interstitialListener.onInterstitialAdLoadingCalled()

            return true

        } catch (exception: Exception) {
            Log.e(logTag(), "Failed to load interstitial !", exception)
            return false
        }
    }

    private fun loadAdBanner(
            lifecycle: Lifecycle,
            sasBannerView: SASBannerView,
            placement: SASAdPlacement,
            bannerAdLoadListener: BannerAdLoadListener) {

        try {
            // Each SDK banner event is forwarded one-to-one. The view and ad-element arguments are
            // dropped, because the app listener takes no SDK types.
            sasBannerView.bannerListener = object : SASBannerView.BannerListener {

                override fun onBannerAdLoaded(sasBannerView: SASBannerView, sasAdElement: SASAdElement) {
                    bannerAdLoadListener.onBannerAdLoaded()
                }

                override fun onBannerAdFailedToLoad(sasBannerView: SASBannerView, e: Exception) {
                    bannerAdLoadListener.onBannerAdFailedToLoad(e)
                }

                override fun onBannerAdExpanded(sasBannerView: SASBannerView) {
                    bannerAdLoadListener.onBannerAdExpanded()
                }

                override fun onBannerAdCollapsed(sasBannerView: SASBannerView) {
                    bannerAdLoadListener.onBannerAdCollapsed()
                }

                override fun onBannerAdResized(sasBannerView: SASBannerView) {
                    bannerAdLoadListener.onBannerAdResized()
                }

                override fun onBannerAdClicked(sasBannerView: SASBannerView) {
                    bannerAdLoadListener.onBannerAdClicked()
                }

                override fun onBannerAdVideoEvent(sasBannerView: SASBannerView, videoEvent: Int) {
                    // The integer video event code is not passed on, so the app listener only
                    // learns that some video event happened.
                    bannerAdLoadListener.onBannerAdVideoEvent()
                }

                override fun onBannerAdClosed(sasBannerView: SASBannerView) {
                    bannerAdLoadListener.onBannerAdClosed()
                }

            }

            // The listener is set before loadAd so that load results reach bannerAdLoadListener.
            sasBannerView.loadAd(placement)

            // Handle lifecycle
            lifecycle.addObserver(object : LifecycleObserver {

                // Destroys the caller-supplied view when the host lifecycle ends, so that view
                // must not be reused afterwards.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onLifeCycleDestroy() {
                    try {
                        lifecycle.removeObserver(this)
                        sasBannerView.onDestroy()
                    } catch (exception: Exception) {
                        Log.e(logTag(), "Failed to destroy ad object !", exception)
                    }

                }
            })

            bannerAdLoadListener.onBannerAdLoadingCalled()

        } catch (exception: Exception) {
            Log.e(logTag(), "Failed to load banner !", exception)
        }
    }

    /**
     * Builds the targeting string. For target "Café l'été", NFD splits each accent into a separate
     * mark and the ASCII filter strips the marks, giving "Cafe l'ete". Spaces and apostrophes then
     * become underscores, and lowercasing gives "rubrique=cafe_l_ete". A null target leaves just
     * "rubrique=". The result is finally prefixed with "version=<name>;".
     */
    private fun getFullTarget(target: String?): String {
        var fullTailOreillerParam: String? = "rubrique="

        if (target != null) {
            // NFD has to run before the ASCII filter; otherwise a precomposed é would be deleted
            // whole instead of leaving its base letter e.
            var updatedParam = Normalizer.normalize(target, Normalizer.Form.NFD)

            updatedParam = updatedParam.replace("[^\\p{ASCII}]".toRegex(), "")

            updatedParam = updatedParam.replace(" ".toRegex(), "_")

            updatedParam = updatedParam.replace("'".toRegex(), "_")

            // Uses the device's default locale, so letters with locale-specific case rules can
            // lowercase differently on different devices.
            updatedParam = updatedParam.lowercase(Locale.getDefault())

            fullTailOreillerParam = "rubrique=$updatedParam"
        }

        // The version name is read from the global AbsApplication.appInstance, not from the
        // application passed to the constructor.
        fullTailOreillerParam = "version=" + AbsApplication.appInstance.configProvider.appVersionName + ";" + fullTailOreillerParam

        // By this point target spaces have already become underscores, so any remaining space
        // comes from the version name and turns into a ';' separator. For example, version name
        // "2.1 beta" yields "version=2.1;beta;rubrique=...".
        fullTailOreillerParam = fullTailOreillerParam.replace(" ".toRegex(), ";")

        return fullTailOreillerParam
    }

    /**
     * Callbacks for one interstitial request. onInterstitialManagerCreated is called before
     * loading starts, and onInterstitialAdLoadingCalled right after the load call returns; the
     * rest relay SDK events.
     */
    interface InterstitialAdLoadListener {
        fun onInterstitialAdLoaded()
        fun onInterstitialAdFailedToLoad(e: Exception)
        fun onInterstitialAdShown()
        fun onInterstitialAdFailedToShow(e: Exception)
        fun onInterstitialAdClicked()
        fun onInterstitialAdDismissed()
        fun onInterstitialAdLoadingCalled()
        fun onInterstitialManagerCreated(sasInterstitialManager: SASInterstitialManager)
    }

    /**
     * onBannerAdLoadingCalled is called after the load request and observer registration succeed.
     * The other methods relay SDK banner events, keeping only the exception on load failure.
     */
    interface BannerAdLoadListener {
        fun onBannerAdLoaded()
        fun onBannerAdFailedToLoad(e: Exception)
        fun onBannerAdExpanded()
        fun onBannerAdCollapsed()
        fun onBannerAdResized()
        fun onBannerAdClicked()
        fun onBannerAdVideoEvent()
        fun onBannerAdClosed()
        fun onBannerAdLoadingCalled()
    }
}

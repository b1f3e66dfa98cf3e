/*
 * Wraps an Ad as a recycler item backed by a banner view from the application's ad provider, or by
 * a test holder when test ads are configured. Binding and loading may happen in either order.
 * extractHolder() stores the holder it builds and hands it the current loaded flag.
 * onBannerAdLoaded() sets that flag and notifies any stored holder, so the view learns of the ad
 * whichever step comes first.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.content.Context
import android.view.View

import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsSmartAdProvider
import com.jalmelia.libs.appy.recycler.holder.AbsAdHolder
import com.jalmelia.libs.appy.recycler.holder.AdHolder
import com.jalmelia.libs.appy.recycler.holder.AdHolderTest
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.ad.Ad
import com.smartadserver.android.library.ui.SASBannerView

import java.lang.ref.WeakReference

/**
 * Wrapper for ad banners.
 */
open class AdWrapper(lifecycle: Lifecycle,
                     context: Context,
                     ad: Ad,
                     autoLoad: Boolean,
                     private val defaultAdWidth: Int) :
        AbsWrapper<Ad>(ad, AbsWrapper.generateUniqueWrapperType(), getAdHolderLayoutRes()),
        AbsSmartAdProvider.BannerAdLoadListener {

    /**
     * Held weakly so the wrapper does not keep the lifecycle reachable; load() sends nothing once
     * it has been cleared.
     */
    private val lifeCycleWeakRef: WeakReference<Lifecycle> = WeakReference(lifecycle)
    private val ad: Ad = ad
    private var holder: AbsAdHolder? = null
    /**
     * Null when the provider returns no banner; then extractHolder() returns null outside test
     * mode and load() does nothing.
     */
    private val sasBanner: SASBannerView? = smartAdProvider.getNewBannerInstance(context)
    @Volatile
    private var isRequestDone = false
    @Volatile
    private var isAdLoaded = false

    init {
        if (autoLoad) {
            load()
        }
    }

    override fun extractHolder(view: View): AbsHolder<Ad>? {
        holder = if (!enableTestAds) {
            if (sasBanner != null) {
                AdHolder(view, sasBanner, recyclerEventsListener, isAdLoaded, defaultAdWidth)
            } else null
        } else {
            AdHolderTest(view, recyclerEventsListener)
        }
        return holder
    }

    fun load() {
        if (!enableTestAds && sasBanner != null && !isRequestDone) {
            // Set before the lifecycle lookup, so the init call and any later load() calls
            // together send at most one request.
            isRequestDone = true
            lifeCycleWeakRef.get()?.let {
                smartAdProvider.loadAdBlockForList(it, ad, sasBanner, this)
            }
        }
    }

    override fun onBannerAdLoaded() {
        // A test holder fails the AdHolder cast, so only a real holder bound before the load is
        // notified; holders built later read isAdLoaded in their constructor instead.
        isAdLoaded = true
        (holder as? AdHolder)?.onAdLoaded()
    }

    override fun onBannerAdLoadingCalled() {}
    override fun onBannerAdExpanded() {}
    override fun onBannerAdCollapsed() {}
    override fun onBannerAdFailedToLoad(e: Exception) {}
    override fun onBannerAdVideoEvent() {}
    override fun onBannerAdResized() {}
    override fun onBannerAdClicked() {}
    override fun onBannerAdClosed() {}

    companion object {
        @LayoutRes
        private fun getAdHolderLayoutRes() = if (enableTestAds) R.layout.item_ad_test else R.layout.item_ad

        private val smartAdProvider: AbsSmartAdProvider = AbsApplication.getAppInstance().smartAdProvider
        /**
         * Read once when the companion is initialised, so both the layout choice and the holder
         * choice use that single value.
         */
        private var enableTestAds = AbsApplication.getAppInstance().configProvider.enableTestAds()
    }
}

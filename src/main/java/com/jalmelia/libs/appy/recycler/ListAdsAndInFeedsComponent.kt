/*
 * Creates ad and in-feed wrappers bound to a Lifecycle and holds back the ones created with
 * autoLoad false until loadPendingAdsAndInFeeds is called. The lifecycle is held weakly, and the
 * component registers itself as an observer when constructed. ON_DESTROY drops the queued wrappers
 * without loading them.
 */
package com.jalmelia.libs.appy.recycler

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalmelia.libs.appy.recycler.wrapper.AdWrapper
import com.jalmelia.libs.appy.recycler.wrapper.InFeedWrapper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.ad.Ad
import com.jalmelia.libs.itineris.model.recommendation.InFeed

import java.lang.ref.WeakReference

class ListAdsAndInFeedsComponent(lifecycle: Lifecycle) : LifecycleObserver, Loggable {

    /**
     * Once the lifecycle has been collected, both factory methods return null and queue nothing.
     */
    private var lifeCycleWeakRef = WeakReference(lifecycle).also {
        lifecycle.addObserver(this)
    }

    private val pendingAdWrappers = arrayListOf<AdWrapper>()
    private val pendingInFeedWrappers = arrayListOf<InFeedWrapper>()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onLifeCycleDestroy() {
        clearPendingAdsAndInFeeds()
    }

    /**
     * Returns a new AdWrapper, or null when the lifecycle is gone. Only wrappers with autoLoad
     * false are queued. Auto-loading ones are not tracked here.
     */
    fun createWrapperFromAd(
        ad: Ad,
        context: Context,
        autoLoad: Boolean,
        defaultAdWidth: Int
    ): AdWrapper? = lifeCycleWeakRef.get()?.let { lifecycle ->
        AdWrapper(lifecycle, context, ad, autoLoad, defaultAdWidth).also { adWrapper ->
            if (autoLoad.not()) pendingAdWrappers.add(adWrapper)
        }
    }

    /**
     * Same flow as createWrapperFromAd, for in-feed wrappers.
     */
    fun createWrapperFromInFeed(
        inFeed: InFeed,
        autoLoad: Boolean,
        isBigImage: Boolean = false
    ): InFeedWrapper? = lifeCycleWeakRef.get()?.let { lifecycle ->
        InFeedWrapper(inFeed, autoLoad, lifecycle, isBigImage = isBigImage).also { inFeedWrapper ->
            if (autoLoad.not()) pendingInFeedWrappers.add(inFeedWrapper)
        }
    }

    /**
     * Loads every queued ad in creation order, then every queued in-feed, then empties both queues
     * so a second call loads nothing again.
     */
    fun loadPendingAdsAndInFeeds() {
        pendingAdWrappers.forEach {
            it.load()
        }
        pendingInFeedWrappers.forEach {
            it.load()
        }
        clearPendingAdsAndInFeeds()
    }

    fun clearPendingAdsAndInFeeds() {
        pendingAdWrappers.clear()
        pendingInFeedWrappers.clear()
    }

}

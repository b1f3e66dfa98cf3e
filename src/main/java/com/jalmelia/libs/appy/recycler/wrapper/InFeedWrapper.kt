/*
 * Wraps an InFeed block as a recycler item and fetches its content through the application's
 * recommendation provider, unless test in-feeds are configured. The view type is 113 for grid,
 * else 112 for big image, else 111. Grid uses the big-image layout, but the holder is only told
 * isBigImage. The stored holder and isInFeedLoaded let the fetch result reach the view whether
 * binding or loading happens first.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.util.Log
import android.view.View

import androidx.lifecycle.Lifecycle

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.OutbrainProvider
import com.jalmelia.libs.appy.recycler.holder.InFeedHolder
import com.jalmelia.libs.appy.recycler.holder.InFeedHolderTest
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.recommendation.InFeed

import java.lang.ref.WeakReference

/**
 * Wraps an Outbrain inFeed to be used on a RecyclerView.
 */
class InFeedWrapper(private val inFeed: InFeed, autoLoad: Boolean, lifecycle: Lifecycle, isGrid: Boolean = false, private val isBigImage: Boolean = false) : AbsWrapper<InFeed>(inFeed, if (isGrid) 113 else
    if (isBigImage) 112 else 111, if (isBigImage || isGrid) R.layout.item_in_feed_big_image else R.layout.item_in_feed_default) {
    //Lifecycle
    private val lifeCycleWeakRef: WeakReference<Lifecycle> = WeakReference(lifecycle)
    private val outbrainProvider: OutbrainProvider = AbsApplication.getAppInstance().outbrainProvider
    private var holder: InFeedHolder? = null
    private var isRequestDone: Boolean = false
    private var isInFeedLoaded = false

    init {
        if (autoLoad) {
            load()
        }
    }

    override fun extractHolder(view: View): AbsHolder<InFeed>? {
        holder = if (!enableTestInFeed) {
            InFeedHolder(view, recyclerEventsListener, isBigImage)
        } else {
            InFeedHolderTest(view)
        }
        // Replays an earlier successful fetch onto the new holder, using the wrapper's own inFeed
        // rather than the callback's value.
        if (isInFeedLoaded) holder?.onInFeedLoaded(inFeed)
        return holder
    }

    fun destroy() {

    }

    fun load() {
        if (!enableTestInFeed && !isRequestDone) {
            lifeCycleWeakRef.get()?.let {
                outbrainProvider.fetchInFeed(inFeed, it,
                        {
                            isInFeedLoaded = true
                            holder?.onInFeedLoaded(it)

                        },
                        {
                            // A failed fetch is only logged; isInFeedLoaded stays false and
                            // isRequestDone is still set, so load() will not request again.
                            Log.e(logTag(), "Fetch recommendations failed : ", it)
                        }
                )
                // Set only after a reachable lifecycle issues the request, so a call made while
                // the lifecycle is cleared can be repeated later.
                isRequestDone = true
            }
        }
    }

    companion object {

        private val enableTestInFeed: Boolean = AbsApplication.getAppInstance().configProvider.enableTestInFeeds()

    }
}

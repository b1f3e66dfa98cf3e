/*
 * Turns a list of API items into list wrappers, starting at a given index. Each item is routed by
 * its runtime class: ad items go to the ads component, in-feed items go to its in-feed builder,
 * and everything else becomes an article wrapper. The article wrapper's kind depends on the
 * big-image and grid flags and on whether the item sits at index 0. Items that yield no wrapper
 * are dropped. Pending ads and in-feeds are cleared before each build.
 */
package com.jalmelia.libs.appy.recycler.wrapper.factory

import android.content.Context

import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.recycler.ListAdsAndInFeedsComponent
import com.jalmelia.libs.appy.recycler.wrapper.AdWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ArticleBigImageWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ArticleDefaultWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ArticleEventWrapper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.ad.AdArticle
import com.jalmelia.libs.itineris.model.ad.AdVideo
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.recommendation.InFeedArticle
import com.jalmelia.libs.itineris.model.recommendation.InFeedVideo
import com.jalmelia.libs.itineris.model.video.Video

object WrappersFactory : Loggable {
    private val configProvider: AbsConfigProvider = AbsApplication.appInstance.configProvider

    /**
     * For example, five items with fromIndex 3 give wrappers for indexes 3 and 4. The absolute
     * index is passed on, so the first-item override applies only when fromIndex is 0.
     */
    fun <T> getWrappers(context: Context,
                        listOfItems: List<T>?,
                        listAdsManager: ListAdsAndInFeedsComponent,
                        userVisibleHint: Boolean,
                        fromIndex: Int,
                        width: Int,
                        useBigImage: Boolean,
                        isGridMode: Boolean): List<AbsWrapper<T>> {

        listAdsManager.clearPendingAdsAndInFeeds()

        // A null list, or a start index at or past the end, yields an empty list; the
        // pending-clear above still happens.
        return if (listOfItems == null || fromIndex >= listOfItems.size) {
            // No items to display
            ArrayList()
        } else {
            (fromIndex until listOfItems.size).mapNotNull { index: Int -> createWrapperFromObject(context, listOfItems[index], index, listAdsManager, userVisibleHint, width, useBigImage, isGridMode) }
        }
    }

    /**
     * Ad checks come first, then in-feed checks. In-feeds are treated as big-image in grid mode
     * too. autoLoad carries the caller's userVisibleHint.
     */
    private fun <T> createWrapperFromObject(context: Context, businessObject: T, index: Int, listAdsManager: ListAdsAndInFeedsComponent, autoLoad: Boolean, width: Int, isBigImage: Boolean, isGridDisplayMode: Boolean): AbsWrapper<T>? {
        return when {
            businessObject is AdVideo || businessObject is AdArticle -> createAdWrappers(context, businessObject, listAdsManager, autoLoad, width, isGridDisplayMode) as AbsWrapper<T>?

            businessObject is InFeedArticle || businessObject is InFeedVideo -> createInFeedWrappers(businessObject, listAdsManager, autoLoad, isBigImage || isGridDisplayMode)

            else -> createWrappers(context, businessObject, index, isBigImage, isGridDisplayMode)
        }
    }

    /**
     * Items that are neither ads nor in-feeds must be NimApiItem, or the casts throw
     * ClassCastException.
     */
    private fun <T> createWrappers(context: Context, businessObject: T, index: Int, isBigImage: Boolean, isGridDisplayMode: Boolean): AbsWrapper<T>? =
            if (isBigImage || isGridDisplayMode)
                ArticleBigImageWrapper(businessObject as NimApiItem, isGridMode = isGridDisplayMode, useRoundedCorners = configProvider.useImageRoundedCorner(context)) as AbsWrapper<T>
            else {
                // Both flags are false on this branch, so only the index decides, and index 0 goes
                // to the override check.
                if (isGridDisplayMode || isBigImage || index != 0)
                    ArticleDefaultWrapper(businessObject as NimApiItem) as AbsWrapper<T>
                else
                    createOverriddenFirstWrapper(context, businessObject)
            }

    /**
     * The index-0 item becomes an event wrapper if it is a Video with the video flag on, or an
     * Article with the article flag on; otherwise it gets the default wrapper.
     */
    private fun <T> createOverriddenFirstWrapper(context: Context, businessObject: T): AbsWrapper<T> {
        val useEventAsFirstVideoInList = configProvider.useEventAsFirstVideoInList(context)
        val useEventAsFirstArticleInList = configProvider.useEventAsFirstArticleInList(context)
        return if (businessObject is Video && useEventAsFirstVideoInList || businessObject is Article && useEventAsFirstArticleInList)
            ArticleEventWrapper(businessObject as NimApiItem) as AbsWrapper<T>
        else
            ArticleDefaultWrapper(businessObject as NimApiItem) as AbsWrapper<T>
    }

    /**
     * Grid mode drops ads entirely by returning null, which getWrappers then filters out.
     */
    private fun <T> createAdWrappers(context: Context, businessObject: T, listOfAds: ListAdsAndInFeedsComponent, autoLoad: Boolean, width: Int, isGridDisplayMode: Boolean): AdWrapper? =
            if (isGridDisplayMode) null
            else
                when (businessObject) {
                    is AdVideo -> listOfAds.createWrapperFromAd(businessObject.ad, context, autoLoad, width)
                    is AdArticle -> listOfAds.createWrapperFromAd(businessObject.ad, context, autoLoad, width)
                    else -> null
                }

    /**
     * Both in-feed kinds pass their inFeed to the component; anything else yields null.
     */
    private fun <T> createInFeedWrappers(businessObject: T, listOfAds: ListAdsAndInFeedsComponent, autoLoad: Boolean, isBigImage: Boolean): AbsWrapper<T>? =
            when (businessObject) {
                is InFeedVideo -> listOfAds.createWrapperFromInFeed(businessObject.inFeed, autoLoad, isBigImage) as AbsWrapper<T>?
                is InFeedArticle -> listOfAds.createWrapperFromInFeed(businessObject.inFeed, autoLoad, isBigImage) as AbsWrapper<T>?
                else -> null
            }
}

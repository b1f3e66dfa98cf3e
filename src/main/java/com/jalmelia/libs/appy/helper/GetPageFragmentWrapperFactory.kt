/*
 * Turns a page's list of Content blocks into a flat, ordered list of recycler wrappers, appending
 * to a list the caller supplies. populateWrappers is the entry point: for each content it picks
 * grid or list handling, and list handling dispatches on the content's integer template to a
 * per-template handler that walks the content's elements and their items. Most handlers hand
 * element types they don't treat specially to addContentIndependentItemWrappers. Each ad or
 * in-feed slot that gets a wrapper goes through injectAdsAndInFeedsWrappersIfAny, which asks the
 * ListAdsAndInFeedsComponent to build it. Layout choices such as big images and rounded corners
 * come from the shared config provider, and the only mutable state is blockIndex, reset at the
 * start of each populateWrappers call.
 */
package com.jalmelia.libs.appy.helper

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import androidx.annotation.WorkerThread

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.recycler.ListAdsAndInFeedsComponent
import com.jalmelia.libs.appy.recycler.wrapper.ArticleBigImageWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ArticleDefaultWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ArticleEventWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ArticleNewsFeedWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ArticleQuoteWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ArticleSimpleWrapper
import com.jalmelia.libs.appy.recycler.wrapper.LiveVideoRedirectorWrapper
import com.jalmelia.libs.appy.recycler.wrapper.PageHeaderWrapper
import com.jalmelia.libs.appy.recycler.wrapper.PollWrapper
import com.jalmelia.libs.appy.recycler.wrapper.ReplayWrapper
import com.jalmelia.libs.appy.recycler.wrapper.SliderItemWrapper
import com.jalmelia.libs.appy.recycler.wrapper.SliderShowItemWrapper
import com.jalmelia.libs.appy.recycler.wrapper.SliderWrapper
import com.jalmelia.libs.appy.recycler.wrapper.TitleWrapper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.Show
import com.jalmelia.libs.itineris.model.ad.Ad
import com.jalmelia.libs.itineris.model.ad.AdContent
import com.jalmelia.libs.itineris.model.ad.AdItem
import com.jalmelia.libs.itineris.model.page.Content
import com.jalmelia.libs.itineris.model.page.Element
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.itineris.model.recommendation.InFeed
import com.jalmelia.libs.itineris.model.recommendation.InFeedContent
import com.jalmelia.libs.itineris.model.recommendation.InFeedItem

import java.util.Locale

object GetPageFragmentWrapperFactory : Loggable {
    /**
     * Evaluated once, when the object is first accessed, so the application instance must be set
     * up before any method here is called.
     */
    private val configProvider: AbsConfigProvider = AbsApplication.appInstance.configProvider

    /**
     * Counts list-mode content blocks within the current populateWrappers call; only its zero
     * value is read, to place the page header. Grid mode never advances it.
     */
    private var blockIndex = 0

    /**
     * Builds one slider holding a SliderShowItemWrapper per show, in input order; an empty list
     * gives a slider with no items.
     */
    fun getHomeTopSliderWrapper(data: List<Show>): SliderWrapper {
        val wrappers = mutableListOf<AbsWrapper<*>>()
        for (item in data) {
            wrappers.add(SliderShowItemWrapper(item))
        }
        return SliderWrapper(wrappers)
    }

    /**
     * Appends to outWrappers rather than replacing its contents, so existing entries stay in
     * front, except that template 11 inserts at index 0 of the whole list. A null contents list
     * adds nothing. In grid mode the page header, content titles, currentProgram and useBigImage
     * are not used.
     */
    @JvmOverloads
    fun populateWrappers(activity: Activity, outWrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, contents: List<Content>?, currentProgram: Program? = null, autoLoadAds: Boolean = false, defaultAdWidth: Int, useBigImage: Boolean, isGridMode: Boolean, useSmallTitleTextSize: Boolean = true, pageHeader: String?) {
        // Reset first because the object is a singleton and keeps this value between calls;
        // without it a later page would never get its header.
        blockIndex = 0

        contents?.let {
            for (content in it) {
                if (isGridMode) {
                    handleContentGrid(activity, content, outWrappers, listAdsAndInFeedsComponent, autoLoadAds, defaultAdWidth)
                } else {
                    // The header is added once per page in list mode, before the first content
                    // block only.
                    if (blockIndex == 0) {
                        pageHeader?.let { header -> outWrappers.add(PageHeaderWrapper(header)) }
                    }

                    // Checked per content, so a disabled flag drops every block title while the
                    // page header still appears.
                    if (configProvider.isContentTitleEnabled(activity)) {
                        addContentTitleIfAny(content, outWrappers, useSmallTitleTextSize)
                    }

                    handleContentAsList(content, outWrappers, activity, listAdsAndInFeedsComponent, currentProgram, autoLoadAds, useBigImage, defaultAdWidth)

                    blockIndex++
                }
            }
        }
    }

    /**
     * Adds nothing for a null or empty title.
     */
    private fun addContentTitleIfAny(content: Content, wrappers: MutableList<AbsWrapper<*>>, useSmallTitleTextSize: Boolean) {
        content.title?.let { title ->
            if (title.isNotEmpty()) {
                wrappers.add(TitleWrapper(title, useSmallTitleTextSize))
            }
        }
    }

    /**
     * In grid mode only template 10 is treated as ads or in-feeds, and only when a component is
     * given; every other template, including 9 and 11, is drawn as image content with isGrid true.
     */
    private fun handleContentGrid(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, autoLoad: Boolean, defaultAdWidth: Int) {
        when (content.intTemplate) {
            10 -> listAdsAndInFeedsComponent?.let {
                handleAdAndInFeedContent(activity, content, wrappers, it, autoLoad, true, defaultAdWidth)
            }
            else -> {
                handleImageContent(activity, content, wrappers, true)
            }
        }
    }

    private fun handleContentAsList(content: Content, outWrappers: MutableList<AbsWrapper<*>>, activity: Activity, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, currentProgram: Program? = null, autoLoadAds: Boolean = false, useBigImage: Boolean, defaultAdWidth: Int) {
        // Templates 9 and 10 add nothing when no ListAdsAndInFeedsComponent is passed. Any
        // template not listed, including negative values, goes to handleUnknownContent, which
        // behaves like template 0.
        when (content.intTemplate) {
            0 -> handleDefaultContent(activity, content, outWrappers, listAdsAndInFeedsComponent, autoLoadAds, useBigImage, false, defaultAdWidth)
            1 -> handlePairContent(activity, content, outWrappers, listAdsAndInFeedsComponent, autoLoadAds, useBigImage, false, defaultAdWidth)
            2 -> handleNewsFeedContent(activity, content, outWrappers, useBigImage, false)
            3, 4 -> handleEventContent(activity, content, outWrappers, listAdsAndInFeedsComponent, autoLoadAds, useBigImage, false, defaultAdWidth)
            5 -> handleSimpleContent(activity, content, outWrappers, listAdsAndInFeedsComponent, autoLoadAds, useBigImage, false, defaultAdWidth)
            6 -> handleQuoteContent(activity, content, outWrappers, useBigImage, false)
            7 -> handleSliderContent(content, outWrappers)
            8 -> handleImageContent(activity, content, outWrappers, false)
            9, 10 -> listAdsAndInFeedsComponent?.let {
                handleAdAndInFeedContent(activity, content, outWrappers, it, autoLoadAds, false, defaultAdWidth)
            }
            11 -> {
                // Inserted at index 0 of the whole output list, so it lands above the page header
                // and any blocks already added, not at this block's position.
                currentProgram?.let { program -> outWrappers.add(0, LiveVideoRedirectorWrapper(program)) }
            }
            else -> handleUnknownContent(activity, content, outWrappers, listAdsAndInFeedsComponent, autoLoadAds, useBigImage, false, defaultAdWidth)
        }
    }

    /**
     * Item types 112 and 113 count as ad or in-feed slots here; such an item adds a wrapper only
     * if the object is an AdItem, AdContent or InFeedContent, since those are the only kinds
     * injectAdsAndInFeedsWrappersIfAny reads. Ads are always injected with isBigImage false.
     */
    private fun handlePairContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, autoLoad: Boolean, useBigImage: Boolean, isGrid: Boolean, defaultAdWidth: Int) {
        content.elements?.let {
            it.forEach { element ->
                if (!element.items.isNullOrEmpty() && element.intType != -1) {
                    // Ad and in-feed slot items are passed on individually to
                    // injectAdsAndInFeedsWrappersIfAny.
                    if (element.items is List<*> && (element.intType == 0 || element.intType == 1)) {
                        val itemList = element.items as List<Item>
                        for (item in itemList) {
                            Log.v(logTag(), "handlePairContent() | item title: ${item.title}")

                            if (item.type != 112 && item.type != 113) {
                                wrappers.add(ArticleDefaultWrapper(item))
                            } else {
                                listAdsAndInFeedsComponent?.let { ladic ->
                                    injectAdsAndInFeedsWrappersIfAny(activity, item, wrappers, ladic, autoLoad, isGrid, defaultAdWidth, false)
                                }
                            }
                        }
                    } else {
                        // No ad component is passed, so ad and in-feed slots inside other element
                        // types are dropped rather than injected.
                        addContentIndependentItemWrappers(activity, wrappers, element, useBigImage = useBigImage, isGrid = isGrid)
                    }
                }
            }
        }
    }

    /**
     * Never injects ads: article elements drop only type-112 items, and other element types are
     * handled without an ad component.
     */
    private fun handleNewsFeedContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, useBigImage: Boolean, isGrid: Boolean) {
        if (content.elements is List<*>) {
            val elementList = content.elements as List<Element>
            elementList.forEach { element ->
                if (!element.items.isNullOrEmpty() && element.intType != -1) {
                    if (element.intType == 0 || element.intType == 1) {
                        handleNewsFeedContentOfTypeArticle(activity, element, wrappers)
                    } else {
                        addContentIndependentItemWrappers(activity, wrappers, element, useBigImage = useBigImage, isGrid = isGrid)
                    }
                }
            }
        }
    }

    /**
     * Repeats the caller's emptiness and type checks. Type-112 items are skipped, but type-113
     * items are still drawn as news-feed articles.
     */
    private fun handleNewsFeedContentOfTypeArticle(activity: Activity, element: Element, wrappers: MutableList<AbsWrapper<*>>) {
        if (!element.items.isNullOrEmpty() && element.intType != -1) {
            element.items!!.filter { it.type != 112 }?.forEach { item ->
                // Items whose tags contain the alert keyword use the alert layout
                if (!TextUtils.isEmpty(item.tags) && item.tags!!.lowercase(Locale.getDefault()).contains(activity.resources.getString(R.string.article_news_feed_alert))) {
                    wrappers.add(ArticleNewsFeedWrapper(item, 2))
                } else {
                    wrappers.add(ArticleNewsFeedWrapper(item, 0))
                }
            }
        }
    }

    /**
     * Element types 0 and 1 take the article path, 3 becomes polls without type-112 items, 5 takes
     * the video path, and any other type reaches addContentIndependentItemWrappers with the ad
     * component, so its ad slots can be filled.
     */
    @WorkerThread
    private fun handleEventContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, autoLoad: Boolean, useBigImage: Boolean, isGrid: Boolean, defaultAdWidth: Int) {
        content.elements?.forEach { element ->
            if (!element.items.isNullOrEmpty() && element.intType != -1) {
                when (element.intType) {
                    0, 1 -> handleEventContentOfTypeArticle(activity, element, wrappers, listAdsAndInFeedsComponent, autoLoad, isGrid, defaultAdWidth)
                    3 -> {
                        element.items!!.filter { it.type != 112 }?.forEach { item ->
                            wrappers.add(PollWrapper(item))
                        }
                    }
                    5 -> handleEventContentOfTypeVideo(activity, element, wrappers, listAdsAndInFeedsComponent, autoLoad, isGrid, defaultAdWidth)
                    else -> addContentIndependentItemWrappers(activity, wrappers, element, listAdsAndInFeedsComponent, autoLoad, useBigImage, isGrid, defaultAdWidth)
                }
            }
        }
    }

    private fun handleEventContentOfTypeArticle(activity: Activity, element: Element, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, autoLoad: Boolean, isGrid: Boolean, defaultAdWidth: Int) {
        if (element.items is List<*> && !element.items.isNullOrEmpty() && element.intType != -1) {
            val itemList = element.items as List<Item>
            // Both flags are read once per element. The default format wins when both are true,
            // and the big-image flag is also passed on as the in-feed size.
            val useDefaultFormatForArticleTypeEvent = configProvider.useDefaultForDynamicHomeArticleEvent(activity)
            val useBigImageFormatForArticleTypeEvent = configProvider.useBigImageForDynamicHomeArticleEvent(activity)
            for (i in itemList.indices) {
                // Here ad slots are recognised by class, not by item type 112 or 113.
                if (itemList[i] is AdItem || itemList[i] is InFeedItem) {
                    listAdsAndInFeedsComponent?.let { ladic ->
                        injectAdsAndInFeedsWrappersIfAny(activity, itemList[i], wrappers, ladic, autoLoad, isGrid, defaultAdWidth, useBigImageFormatForArticleTypeEvent)
                    }
                } else if (useDefaultFormatForArticleTypeEvent) {
                    wrappers.add(ArticleDefaultWrapper(itemList[i]))
                } else if (useBigImageFormatForArticleTypeEvent) {
                    wrappers.add(ArticleBigImageWrapper(itemList[i], false, configProvider.useImageRoundedCorner(activity)))
                } else {
                    // The event layout is used only when neither config flag is set.
                    wrappers.add(ArticleEventWrapper(itemList[i]))
                }
            }
        }
    }

    private fun handleEventContentOfTypeVideo(activity: Activity, element: Element, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, autoLoad: Boolean, isGrid: Boolean, defaultAdWidth: Int) {
        if (element.items is List<*> && !element.items.isNullOrEmpty() && element.intType != -1) {
            val itemList = element.items as List<Item>
            val imageRoundedCornerEnabled = configProvider.useImageRoundedCorner(activity)
            // Both settings are read once per element; only the big-image setting decides the
            // article layout.
            val useBigImageFormatForArticleTypeVideo = configProvider.useBigImage(activity)
            for (i in itemList.indices) {
                if (itemList[i] is AdItem || itemList[i] is InFeedItem) {
                    // In-feed wrappers get a big image when either flag is true: big image false
                    // with rounded corners true still passes true.
                    listAdsAndInFeedsComponent?.let { ladic ->
                        injectAdsAndInFeedsWrappersIfAny(activity, itemList[i], wrappers, ladic, autoLoad, isGrid, defaultAdWidth, useBigImageFormatForArticleTypeVideo or imageRoundedCornerEnabled)
                    }
                } else if (useBigImageFormatForArticleTypeVideo) {
                    wrappers.add(ArticleBigImageWrapper(itemList[i], isGrid, imageRoundedCornerEnabled))
                } else {
                    wrappers.add(ArticleEventWrapper(itemList[i]))
                }
            }
        }
    }

    /**
     * Article elements become simple wrappers, with class-checked ad and in-feed items injected
     * without big image; other element types keep their ad slots through
     * addContentIndependentItemWrappers.
     */
    private fun handleSimpleContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, autoLoad: Boolean, useBigImage: Boolean, isGrid: Boolean, defaultAdWidth: Int) {
        content.elements?.forEach { element ->
            if (!element.items.isNullOrEmpty() && element.intType != -1) {
                if (element.intType == 0 || element.intType == 1) {
                    element.items!!.forEach { item ->
                        if (item is AdItem || item is InFeedItem) {
                            listAdsAndInFeedsComponent?.let { ladic ->
                                injectAdsAndInFeedsWrappersIfAny(activity, item, wrappers, ladic, autoLoad, isGrid, defaultAdWidth, false)
                            }
                        } else {
                            wrappers.add(ArticleSimpleWrapper(item))
                        }
                    }
                } else {
                    addContentIndependentItemWrappers(activity, wrappers, element, listAdsAndInFeedsComponent, autoLoad, useBigImage, isGrid, defaultAdWidth)
                }
            }
        }
    }

    private fun handleQuoteContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, useBigImage: Boolean, isGrid: Boolean) {
        content.elements?.forEach { element ->
            if (!element.items.isNullOrEmpty() && element.intType != -1) {
                if (element.intType == 0 || element.intType == 1) {
                    element.items!!.filter { it.type != 112 }?.forEach { item ->
                        val useImageRoundedCorner = configProvider.useImageRoundedCorner(activity)
                        if (useImageRoundedCorner) {
                            wrappers.add(ArticleBigImageWrapper(item, isGrid, true))
                        } else {
                            wrappers.add(ArticleQuoteWrapper(item))
                        }
                    }
                } else {
                    addContentIndependentItemWrappers(activity, wrappers, element, useBigImage = useBigImage, isGrid = isGrid)
                }
            }
        }
    }

    /**
     * Each qualifying element becomes its own slider, so two elements give two sliders. No item
     * type is filtered out, so ad slot items also become slider items.
     */
    private fun handleSliderContent(content: Content, wrappers: MutableList<AbsWrapper<*>>) {
        content.elements?.forEach { element ->
            if (!element.items.isNullOrEmpty() && element.intType != -1) {
                val sliderItemWrappers = mutableListOf<AbsWrapper<*>>()
                element.items!!.forEach { item ->
                    sliderItemWrappers.add(SliderItemWrapper(item))
                }
                wrappers.add(SliderWrapper(sliderItemWrappers))
            }
        }
    }

    /**
     * Passes the ad component along, so ad slots in these elements can be filled.
     */
    private fun handleDefaultContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, autoLoad: Boolean, useBigImage: Boolean, isGrid: Boolean, defaultAdWidth: Int) {
        content.elements?.forEach { element ->
            if (!element.items.isNullOrEmpty() && element.intType != -1) {
                addContentIndependentItemWrappers(activity, wrappers, element, listAdsAndInFeedsComponent, autoLoad, useBigImage, isGrid, defaultAdWidth)
            }
        }
    }

    /**
     * Unlisted templates reuse the template-0 path unchanged.
     */
    private fun handleUnknownContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent?, autoLoad: Boolean, useBigImage: Boolean, isGrid: Boolean, defaultAdWidth: Int) = handleDefaultContent(activity, content, wrappers, listAdsAndInFeedsComponent, autoLoad, useBigImage, isGrid, defaultAdWidth)

    /**
     * Precondition: a caller that passes a listAdsAndInFeedsComponent must also pass autoLoad and
     * defaultAdWidth, since both are force-unwrapped once an ad slot is reached; without a
     * component those slots are skipped. Element type 2 adds nothing, and types 3 and 4 drop
     * type-112 items.
     */
    @WorkerThread
    private fun addContentIndependentItemWrappers(activity: Activity, wrappers: MutableList<AbsWrapper<*>>, element: Element, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent? = null, autoLoad: Boolean? = null, useBigImage: Boolean, isGrid: Boolean, defaultAdWidth: Int? = null) {
        if (!element.items.isNullOrEmpty() && element.intType != -1) {
            // Read once per element and used both to pick the layout and as the in-feed big-image
            // flag.
            val imageRoundedCornerEnabled = configProvider.useImageRoundedCorner(activity)
            when (element.intType) {
                // Elements of type 2 produce no wrappers
                2 -> Unit
                3 -> {
                    element.items!!.filter { it.type != 112 }?.forEach { item ->
                        wrappers.add(PollWrapper(item))
                    }
                }
                4 -> {
                    element.items!!.filter { it.type != 112 }?.forEach { item ->
                        wrappers.add(ReplayWrapper(item))
                    }
                }
                // Only this branch honours useBigImage; the fallback branch below picks the
                // big-image layout from the rounded-corner setting instead.
                5 -> {
                    element.items!!.forEach { item ->
                        if (item is AdItem || item is InFeedItem) {
                            listAdsAndInFeedsComponent?.let { ladic ->
                                injectAdsAndInFeedsWrappersIfAny(activity, item, wrappers, ladic, autoLoad!!, isGrid, defaultAdWidth!!, imageRoundedCornerEnabled)
                            }
                        } else {
                            if (useBigImage) {
                                wrappers.add(ArticleBigImageWrapper(item, isGrid, imageRoundedCornerEnabled))
                            } else {
                                wrappers.add(ArticleDefaultWrapper(item))
                            }
                        }
                    }
                }
                else -> {
                    element.items!!.forEach { item ->
                        when (item.type) {
                            // Type 104 becomes a poll whatever the element type.
                            104 -> {
                                wrappers.add(PollWrapper(item))
                            }
                            // Items of type 112 and 113 are filled with ads or in-feeds
                            112, 113 -> {
                                // Ad slots are skipped entirely in grid mode, in-feeds included,
                                // while injectAdsAndInFeedsWrappersIfAny itself would still let
                                // in-feeds through.
                                if (!isGrid) {
                                    listAdsAndInFeedsComponent?.let { ladic ->
                                        injectAdsAndInFeedsWrappersIfAny(activity, item, wrappers, ladic, autoLoad!!, isGrid, defaultAdWidth!!, imageRoundedCornerEnabled)
                                    }
                                }
                            }
                            else -> {
                                if (imageRoundedCornerEnabled) {
                                    wrappers.add(ArticleBigImageWrapper(item, isGrid, true))
                                } else {
                                    wrappers.add(ArticleDefaultWrapper(item))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for every grid template except 10 and for list template 8. Type-112 items are skipped
     * in every branch, polls get the extra true flag, and element types other than 3 or 4 become
     * big-image articles.
     */
    private fun handleImageContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, isGrid: Boolean) {
        content.elements?.let {
            it.forEach { element ->
                if (!element.items.isNullOrEmpty() && element.intType != -1) {
                    when (element.intType) {
                        3 -> {
                            element.items!!.filter { it.type != 112 }?.forEach { item ->
                                wrappers.add(PollWrapper(item, true))
                            }
                        }
                        4 -> {
                            element.items!!.filter { it.type != 112 }?.forEach { item ->
                                wrappers.add(ReplayWrapper(item))
                            }
                        }
                        else -> {
                            element.items!!.filter { it.type != 112 }?.forEach { item ->
                                wrappers.add(ArticleBigImageWrapper(item, isGrid, configProvider.useImageRoundedCorner(activity)))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the content itself, so only an AdContent or InFeedContent produces a wrapper, and
     * with no isBigImage given the in-feed size comes from config.
     */
    private fun handleAdAndInFeedContent(activity: Activity, content: Content, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent, autoLoad: Boolean, isGrid: Boolean, defaultAdWidth: Int) {
        injectAdsAndInFeedsWrappersIfAny(activity, content, wrappers, listAdsAndInFeedsComponent, autoLoad, isGrid, defaultAdWidth)
    }

    /**
     * Adds at most one wrapper: the else-if chain sets either an ad or an in-feed, never both.
     */
    private fun injectAdsAndInFeedsWrappersIfAny(activity: Activity, any: Any, wrappers: MutableList<AbsWrapper<*>>, listAdsAndInFeedsComponent: ListAdsAndInFeedsComponent, autoLoad: Boolean, isGrid: Boolean, defaultAdWidth: Int, isBigImage: Boolean? = null) {
        // A null isBigImage falls back to the dynamic-home article-event big-image setting.
        val useBigImage = isBigImage ?: configProvider.useBigImageForDynamicHomeArticleEvent(activity)
        var ad: Ad? = null
        var inFeed: InFeed? = null
        if (any is AdItem) {
            // Ads are dropped in grid mode, while in-feeds from InFeedContent are kept in both
            // modes.
            if (!isGrid) {
                ad = any.ad
            }
        } else if (any is AdContent) {
            if (!isGrid) {
                ad = any.ad
            }
        } else if (any is InFeedContent) {
            inFeed = any.inFeed
        }

        ad?.let {
            // A null result from the component adds nothing.
            listAdsAndInFeedsComponent.createWrapperFromAd(it, activity, autoLoad, defaultAdWidth)?.let { wrapper ->
                wrappers.add(wrapper)
            }
        }

        inFeed?.let {
            listAdsAndInFeedsComponent.createWrapperFromInFeed(it, autoLoad, useBigImage)?.let { wrapper ->
                wrappers.add(wrapper)
            }
        }
    }
}

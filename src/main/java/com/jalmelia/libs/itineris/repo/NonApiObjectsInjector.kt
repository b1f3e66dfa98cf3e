package com.jalmelia.libs.itineris.repo

import android.util.Log

import com.jalmelia.libs.itineris.model.ad.Ad
import com.jalmelia.libs.itineris.model.ad.AdArticle
import com.jalmelia.libs.itineris.model.ad.AdContent
import com.jalmelia.libs.itineris.model.ad.AdVideo
import com.jalmelia.libs.itineris.model.ad.SasData
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.page.Content
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.itineris.model.page.LiveVideoContent
import com.jalmelia.libs.itineris.model.page.Page
import com.jalmelia.libs.itineris.model.recommendation.InFeed
import com.jalmelia.libs.itineris.model.recommendation.InFeedArticle
import com.jalmelia.libs.itineris.model.recommendation.InFeedContent
import com.jalmelia.libs.itineris.model.recommendation.InFeedVideo
import com.jalmelia.libs.itineris.model.recommendation.OutbrainData
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.itineris.utils.Loggable

import kotlin.reflect.KClass

/**
 * A module to inject OUTBRAIN and SAS objects into any NIM API set of items.
 */
object NonApiObjectsInjector : Loggable {
  /** The recommendation list. */
  private var outbrainData: OutbrainData? = null

  /** The ad list. */
  private var sasData: SasData? = null

  /* The page url where the live video is injected. */
  private var liveVideoInjectionUrl: String? = null

  /* The current brand web url. */
  private var brandWebUrl: String? = null

  /**
   * Prepares the injector with new ads, recos and other info.
   *
   * @param sasData The ad-related data to inject.
   * @param outbrainData The list of recommendations.
   * @param liveVideoInjectionUrl The page url where the live video is injected. Ignored if empty.
   * @param brandUrl The current brand URL.
   */
  fun prepare(sasData: SasData?, outbrainData: OutbrainData?, liveVideoInjectionUrl: String, brandUrl: String?) {
    // Replaced on every call, and null disables that injection until the next prepare.
    this.sasData = sasData
    this.outbrainData = outbrainData
    // An empty url keeps the previous injection url rather than clearing it.
    if (liveVideoInjectionUrl.isNotEmpty()) {
      this.liveVideoInjectionUrl = liveVideoInjectionUrl
    }
    // A null brandUrl keeps the earlier value; without any url, no in-feed item is built.
    brandUrl?.let {
      brandWebUrl = it
    }
  }

  /**
   * Inject [NimApiItem]s into an already-fetched article or video list.
   *
   * @param outList The destination item list.
   * @param itemType The item type, used to inject the correct [NimApiItem] type.
   * @param enableRecommendations A flag to indicate if we should inject recommendations or not.
   *  @param adTarget The SAS ad target to use. `null` if no ads must be injected.
   */
  fun injectItems(outList: MutableList<NimApiItem>, itemType: KClass<*>, enableRecommendations: Boolean, adTarget: String?, receivedItemCount: Int) {
    // Shared between both passes so that ad indexes can be shifted by the recommendations added
    // first.
    val addedInFeedPositions: MutableList<Int> = ArrayList()

    // Recommendations
    if (enableRecommendations && outbrainData != null) {
      // Recommendations must run before ads: the ad pass reads their positions.
      injectInFeedItems(outList, itemType, addedInFeedPositions, receivedItemCount)
    }

    // Ads
    if (adTarget != null && sasData != null) {
      // Ads go in after the in-feeds and account for them through addedInFeedPositions.
      injectAdItems(outList, itemType, adTarget, addedInFeedPositions, receivedItemCount)
    }
  }

  /**
   * Inject [NimApiItem]s into an already-fetched list of content.
   *
   * @param page The container of all [Content]s. Method will to through any [com.jalmelia.libs.itineris.model.page.Element] to find the appropriate [Item]s.
   * @param pageUrl The calling request, to know if it is eligible for item(s) injection.
   * @param enableRecommendations A flag to indicate if we should inject recommendations or not.
   * @param adTarget The SAS ad target to use. `null` if no ads must be injected.
   * @param isHomePage Whether we should inject ads from the "home page" section or from the "general" one.
   */
  fun injectContents(page : Page, pageUrl: String?, enableRecommendations: Boolean, adTarget: String?, isHomePage: Boolean) {
    // Nothing is injected when the page has no contents.
    val homeNimContent = page.contents ?: return
    val addedInFeedPositions: MutableList<Int> = ArrayList()
    // Recommendations
    if (enableRecommendations && outbrainData != null) {
      // Runs first so that the ad pass can shift past these positions.
      injectInFeedContents(homeNimContent, addedInFeedPositions)
    }

    // Ads
    if (adTarget != null && sasData != null) {
      // The ad pass counts the in-feed positions recorded above.
      injectAdContents(homeNimContent, adTarget, isHomePage, addedInFeedPositions)
    }

    // Live video (discovery home page)
    if (liveVideoInjectionUrl != null && pageUrl != null) {
      // Runs last, so the live item always lands at index 0, ahead of every injection.
      injectLiveVideoItemIfAny(homeNimContent, pageUrl)
    }
  }

  /**
   * Injects some [InFeedArticle]s (or [InFeedVideo]s).
   *
   * @param outList The destination list.
   * @param itemType The item type, used to know if we want to inject an article/video.
   * @param outInFeedPositions The destination list containing the added items indexes.
   */
  private fun injectInFeedItems(outList: MutableList<NimApiItem>, itemType: KClass<*>, outInFeedPositions: MutableList<Int>, receivedItemCount: Int) {
    // The same list is read again below with !!; both reads see the same field.
    val recoList = outbrainData?.generalInFeedList?: return

    // A bad position ends the loop, but items already inserted stay in the list.
    try {
      if (recoList.isNotEmpty()) {
        // The absolute index just past this page, e.g. a page of 10 after 20 earlier items gives
        // 30.
        val itemIndex = outList.size + receivedItemCount
        var addedRecos = 0

        // The entry's index in the list is passed to InFeed as its own position.
        for (infeedPosition in outbrainData!!.generalInFeedList.withIndex()) {

          val infeed = infeedPosition.value

          // Inject InFeed at the end of the page section if requested
          val i : NimApiItem?
          if (infeed.afterPosition == itemIndex) {
            // Placed at the end when the API position equals the index just past this page.
            i =
              brandWebUrl?.let {
                when {
                  // Any other item type yields null, and so nothing is added.
                  itemType == Article::class -> InFeedArticle(InFeed(infeed.widgetId,infeedPosition.index,it))
                  itemType == Video::class -> InFeedVideo(InFeed(infeed.widgetId,infeedPosition.index,it))
                  else -> null
                }
              }
            // The recorded value is the size after adding, one past the new item.
            i?.let {
              outList.add(it)
              // Recorded so that injectAdItems can shift its indexes past this item.
              outInFeedPositions.add(outList.size)
              addedRecos++
            }
          }

          // Otherwise inject using the 'absolute' position returned by the API
          else if (receivedItemCount <= infeed.afterPosition && itemIndex > infeed.afterPosition) {

            // Take into account infeeds that have been added before
            val infeedIndex = infeed.afterPosition + addedRecos - receivedItemCount

            // Same construction as the end-of-page case.
            i = brandWebUrl?.let {
              when {
                itemType == Article::class -> InFeedArticle(InFeed(infeed.widgetId,infeedPosition.index,it))
                itemType == Video::class -> InFeedVideo(InFeed(infeed.widgetId,infeedPosition.index,it))
                else -> null
              }
            }

            i?.let {
              // An index above size throws IndexOutOfBounds, which stops all further
              // recommendations.
              outList.add(infeedIndex,it)
              outInFeedPositions.add(infeedIndex)
              addedRecos++
            }
          }
        }
      }
    } catch (e: Exception) {
      Log.e(logTag(), "Failed to inject InFeeds", e)
    }
  }

  /**
   * Injects some [AdArticle]s (or [AdVideo]s).
   *
   * @param outList The destination list.
   * @param itemType The item type, used to know if we want to inject an article/video.
   * @param adTarget The SAS ad unit to use.
   * @param addedInFeedPositions The indexes of the already injected in-feed items.
   */
  private fun injectAdItems(outList: MutableList<NimApiItem>, itemType: KClass<*>, adTarget: String, addedInFeedPositions: MutableList<Int>, receivedItemCount: Int) {
    // Taken into a local so the smart cast holds inside the loop.
    val sas = sasData?: return

    try {
      if (sas.generalListAds.isNotEmpty()) {
        // Same absolute end index as for in-feeds; the +1 below lets an ad sit exactly at the end.
        val itemIndex = outList.size + receivedItemCount
        var addedAds = 0

        for (data in sas.generalListAds) {
          // Only accepts an ad whose position falls in this page or exactly at its end.
          if (receivedItemCount <= data.afterPosition && itemIndex + 1 > data.afterPosition) {

            val obj = when {
              // Any other item type skips the ad without counting it.
              itemType  == Article::class -> AdArticle(Ad(adTarget, sas.generalPageId, data.formatId))
              itemType == Video::class -> AdVideo(Ad(adTarget, sas.generalPageId, data.formatId))
              else -> null
            }

            obj?.let {
              // Inject the ad at the end of the page section if requested
              if (data.afterPosition == itemIndex) {
                // Appended at the end; addedAds still counts it.
                outList.add(it)
              }
              // Otherwise inject using the 'absolute' position returned by the API
              else {
                // Take into account ads that have been added before AND infeeds that had been added before
                outList.add(data.afterPosition + addedAds - receivedItemCount + addedInFeedPositions.count { i -> i < data.afterPosition + addedAds - receivedItemCount }, obj)
              }
              // Counted only when an ad was built, so skipped types do not shift later indexes.
              addedAds++
            }
          }
        }
      }
    } catch (e: Exception) {
      Log.e(logTag(), "Failed to inject ads", e)
    }
  }

  /**
   * Injects some [InFeedContent]s.
   *
   * @param outList The destination list.
   * @param outInFeedPositions The destination list containing the added items indexes.
   */
  private fun injectInFeedContents(outList: MutableList<Content>, outInFeedPositions: MutableList<Int>) {
    // Failures are dropped silently, and items inserted before the failure stay.
    try {
      outbrainData?.let {
        // Counts every entry, skipped or not, so each InFeed keeps its index in the list.
        var inFeedIndex = 0
        var addedInFeeds = 0

        // Entries are assumed ordered by position; otherwise the addedInFeeds shift is wrong.
        for (inFeed in it.homeInFeedList) {
          // Inject InFeed at the end of the page section if requested
          if (inFeed.afterPosition == outList.size) {
            brandWebUrl?.let { url ->
              outList.add(InFeedContent(InFeed(inFeed.widgetId, inFeedIndex, url)))
              // The raw API position is stored, not the shifted index, matching how
              // injectAdContents compares.
              outInFeedPositions.add(inFeed.afterPosition)
              addedInFeeds++
            }
          }
          // Otherwise inject using the 'absolute' position returned by the API
          else if (inFeed.afterPosition >= 0 && outList.size > inFeed.afterPosition) {
            brandWebUrl?.let { url ->
              outList.add(inFeed.afterPosition + addedInFeeds, InFeedContent(InFeed(inFeed.widgetId, inFeedIndex, url)))
              outInFeedPositions.add(inFeed.afterPosition)
              addedInFeeds++
            }
          }

          // Incremented even when no item was added.
          inFeedIndex++
        }
      }
    } catch (e: Exception) {
      // Injection errors are silently ignored
    }
  }

  /**
   * Injects some [AdContent]s.
   *
   * @param outList The destination list.
   * @param adTarget The SAS ad unit to use.
   * @param isHomePage Whether we should inject ads from the "home page" section or from the "general" one.
   * @param addedInFeedPositions The indexes of the already injected in-feed contents.
   */
  private fun injectAdContents(outList: MutableList<Content>, adTarget: String, isHomePage: Boolean, addedInFeedPositions: MutableList<Int>) {
    // Errors are swallowed; earlier insertions remain.
    try {
      sasData?.let { sas ->
        val listAds = sas.homeListAds
        // The only effect of isHomePage here.
        val pageId = if (isHomePage) sas.homePageId else sas.generalPageId

        var addedAds = 0
        for (data in listAds) {
          // Compared with the current size, which already includes the injected in-feeds.
          if (data.afterPosition == outList.size) {
            outList.add(AdContent(Ad(adTarget, pageId, data.formatId)))
          } else if (outList.size > data.afterPosition && data.afterPosition >= 0) {
            // Shifted by the earlier ads and by the in-feeds whose raw positions come before this
            // one.
            outList.add(data.afterPosition + addedAds + addedInFeedPositions.count { i -> i < data.afterPosition }, AdContent(Ad(adTarget, pageId, data.formatId)))
          } else {
            // Positions out of range are not counted as added.
            continue
          }

          addedAds++
        }
      }
    } catch (e: Exception) {
      // Injection errors are silently ignored
    }
  }

  /**
   * Injects the live video object at the beginning of the list when the given url is the live video injection url.
   *
   * @param outList The destination list.
   * @param url The url.
   */
  private fun injectLiveVideoItemIfAny(outList: MutableList<Content>, url: String) {
    // Exact string match; a null injection url never matches.
    if (url == liveVideoInjectionUrl) {
      // Always first, ahead of any ads or in-feeds.
      outList.add(0, LiveVideoContent())
    }
  }

  /**
   * Retrieves the long URL of the article/video at the given position.
   *
   * @param list The list of items.
   * @param itemType The item type, used to know if we want to return an article/video.
   * @param position The requested position.
   * @return The item long URL, or `null` if the item type is neither an article nor a video.
   */
  private fun getPreviousItemUrl(list: List<NimApiItem>, itemType: KClass<*>, position: Int): String? {
    // Throws ClassCastException or IndexOutOfBounds if the item at that position is not of the
    // given type.
    return when {
      itemType == Article::class -> (list[position] as Article).longUrl
      itemType == Video::class -> (list[position] as Video).longUrl
      else -> null
    }
  }

  /**
   * Retrieves the URL of the last item of the given [content].
   *
   * @param content The content.
   * @return The url of the last item OR `null` if no items.
   */
  private fun getContentLastItemUrl(content: Content): String? {
    // Null when the content has no elements or its last element has no items.
    content.elements?.let { elements ->
      if(elements.isNotEmpty()) {
        elements[elements.size-1].items?.let{ items ->
          if(items.isNotEmpty()) return items[items.size-1].longUrl
        }
      }
    }
    // Also reached when the last element has an empty item list; earlier elements are not
    // searched.
    return null
  }
}

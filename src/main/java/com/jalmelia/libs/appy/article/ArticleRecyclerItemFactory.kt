/*
 * Turns a DetailedArticle, or a video with its related videos, into the ordered list of
 * ArticleRecyclerItem rows an article screen displays. For a normal article, the list is a header
 * (optional section, title, main-image placeholder), then one item per recognised content element,
 * then the author and a share button. For a media article, the header is omitted and the first
 * video element goes to MediaArticleHost instead of the list. A poll is never appended in place;
 * it is inserted at the position just after the header. The video variant puts the optional
 * information row first, then the main video and its related videos.
 */
package com.jalmelia.libs.appy.article

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.Log

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.helper.EmbedHelper
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.model.article.ElementWrapper
import com.jalmelia.libs.itineris.model.video.Video

import java.util.Date

/**
 * Stateless apart from reading the application-wide config provider for live articles, so it can
 * be called from any screen.
 */
object ArticleRecyclerItemFactory : Loggable {

    /***
     * Interface to communicate with the media article host.
     */
    interface MediaArticleHost {
        /**
         * Called when the first video of a media article is known only by id, so the host can load
         * it itself.
         */
        fun onMainVideoLoadingRequested(videoId: Long)
        /**
         * Called when the first video of a media article arrives as a full Video; across both
         * callbacks, at most one call is made per article build.
         */
        fun onMainVideoWithPayloadLoaded(video: Video?)
    }

    /***
     * Transform [DetailedArticle] content into Appy defined items.
     */
    fun createItemsForArticle(
        context: Context,
        detailedArticle: DetailedArticle,
        isMediaArticle: Boolean,
        mediaArticleHost: MediaArticleHost?,
        isArticleSectionEnabled: Boolean,
        isMelsadexEnabled: Boolean
    ): List<ArticleRecyclerItem> {
        val itemList = arrayListOf<ArticleRecyclerItem>()
        // With no contents, the result is completely empty, with no header, author or share
        // button.
        if (detailedArticle.contents.isNullOrEmpty()) return itemList

        // Header
        var pollPosition = -1
        if (!isMediaArticle) {
            if (isArticleSectionEnabled) {
                itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_SECTION, detailedArticle.section))
            }
            itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_TITLE, detailedArticle.title))
            itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_MAIN_IMAGE, null))
            // Index right after the main-image placeholder: 3 with a section row, 2 without; it
            // stays -1 for media articles, which skip polls.
            pollPosition = itemList.size
        }

        var hasMainVideoBeenLoaded = false
        var elementIndex = 0
        // Elements with a null type or null data are skipped; return@forEach acts as a continue
        // for the current element.
        detailedArticle.contents!!.forEach { contentWrapper ->
            if (contentWrapper.type == null || contentWrapper.data == null) return@forEach
            when (contentWrapper.type) {
                // Paragraph !
                "paragraphe" -> {
                    // elementIndex counts only paragraph elements, including empty ones, so the ad
                    // placeholder follows the first paragraph element even when that paragraph
                    // added no row.
                    val text = (contentWrapper as ElementWrapper.StringWrapper).data
                    if (!TextUtils.isEmpty(text)) itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_PARAGRAPH, text))

                    // Add Melsadex placeholder after first paragraph
                    elementIndex++
                    if (elementIndex == 1 && !isMediaArticle && isMelsadexEnabled) {
                        itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_MELSADEX_AD, null))
                    }
                }

                // Chapo !
                "chapo" -> {
                    // The date row is added for each chapo element, even when the chapo text is
                    // empty.
                    val chapo = (contentWrapper as ElementWrapper.StringWrapper).data
                    if (!TextUtils.isEmpty(chapo)) itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_CHAPO, chapo))
                    itemList.add(
                        ArticleRecyclerItem(
                            ArticleRecyclerItem.TYPE_DATE,
                            DateHelper.getFormattedArticleDate(
                                context,
                                Date(detailedArticle.dateInMs),
                                Date(detailedArticle.editDateInMs),
                                R.string.article_date,
                                R.string.article_edit_date
                            )
                        )
                    )
                }

                // Poll !
                "poll" -> {
                    if (!isMediaArticle) {
                        val poll = (contentWrapper as ElementWrapper.StringWrapper).data
                        // Each poll is inserted at the same index, so polls sit between the header
                        // and the body; if there are several, later ones end up above earlier
                        // ones.
                        itemList.add(pollPosition, ArticleRecyclerItem(ArticleRecyclerItem.TYPE_POLL, poll))
                    }
                }

                // Intertitre !
                "intertitre" -> {
                    val intertitre = (contentWrapper as ElementWrapper.StringWrapper).data
                    // Stored as formatted text built from the HTML markup rather than as a raw
                    // string.
                    itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_INTER_TITRE, Html.fromHtml(intertitre)))
                }

                // Image !
                "image" -> {
                    // If we already display an image for this type of article (e.g. media) we omit this image
                    val imageDetail = (contentWrapper as ElementWrapper.ImageDetailWrapper).data
                    // The image is kept when the article has no imageFileName or a different one;
                    // an image whose file name matches the article's own is left out.
                    if (imageDetail != null &&
                        (detailedArticle.imageFileName == null ||
                        detailedArticle.imageFileName != imageDetail.imageFileName)
                    ) itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_IMAGE, imageDetail))
                }

                // Embed (chrome tab / render view / others) or simple url !
                "embed",
                "external_video" -> {
                    val urlContent = (contentWrapper as ElementWrapper.StringWrapper).data
                    val embedType = EmbedHelper.getEmbedType(urlContent)
                    // Embed types that are disabled produce no row at all.
                    if (!embedType.isEnabled()) return@forEach

                    // Embed opened in Chrome Tabs
                    if (embedType.isDisplayedInChromeTabs()) {
                        // When the embed should open in Chrome Tabs but no URL can be built, only
                        // a warning is logged and no row is added.
                        embedType.getChromeTabsUrl(urlContent)?.let {
                            itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_EMBED_BUTTON, it))
                        } ?: Log.w(logTag(), "Embed should be opened in Chrome Tabs but url is null")
                    }
                    // Appy way to display embed
                    else itemList.add(
                        ArticleRecyclerItem(
                            embedType.category,
                            embedType.applyCustomOperationIfAny(context, urlContent)
                        )
                    )
                }

                // Video element => Actual video in main part of media article or as grid item !
                "video" -> {
                    // Only VideoWrapper and LongWrapper are handled; other wrapper types under
                    // "video" add nothing.
                    when (contentWrapper) {
                        is ElementWrapper.VideoWrapper -> {
                            val video = contentWrapper.data as Video
                            // The shared hasMainVideoBeenLoaded flag means only the first video of
                            // a media article, in either form, goes to the host; every later video
                            // becomes a list row.
                            if (isMediaArticle && !hasMainVideoBeenLoaded) {
                                mediaArticleHost?.onMainVideoWithPayloadLoaded(video)
                                hasMainVideoBeenLoaded = true
                            }
                            // Add video in item
                            else itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_VIDEO, video))
                        }
                        is ElementWrapper.LongWrapper -> {
                            // The id is read as any Number and widened to Long.
                            val videoId = (contentWrapper.data as Number).toLong()
                            if (isMediaArticle && !hasMainVideoBeenLoaded) {
                                mediaArticleHost?.onMainVideoLoadingRequested(videoId)
                                hasMainVideoBeenLoaded = true
                            }
                            // Add video id in item
                            else itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_VIDEO, videoId))
                        }
                    }
                }

                // Embed live articles !
                "live" -> (contentWrapper as ElementWrapper.StringWrapper).data?.let {
                    // Splits on single spaces and drops trailing empty tokens; for "abc xyz" the
                    // brand is "xyz", and a value without a second token adds nothing.
                    val splits = it.split(Regex(" ")).dropLastWhile { it.isEmpty() }
                    if (splits.size > 1) {
                        val brand = splits[1]
                        // The brand must be supported by the application's config provider, or no
                        // live row is added.
                        if (AbsApplication.appInstance.configProvider.isLiveArticleSupportedForBrand(
                                brand
                            )) itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_LIVE, brand))
                    }
                }

                // Slider articles !
                "slideshow" -> {
                    val slider = (contentWrapper as ElementWrapper.SlideshowWrapper).data
                    itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_ARTICLE_SLIDESHOW, slider))
                }

                // Encadre
                "encadre" -> {
                    val encadre = (contentWrapper as ElementWrapper.EncadreWrapper).data
                    itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_ENCADRE, encadre))
                }

                // Others !
                else -> Unit
            }
        }

        // Article author
        if (!TextUtils.isEmpty(detailedArticle.author))
            // The author row always comes after every content row and before the share button.
            itemList.add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_AUTHOR, detailedArticle.author))

        // Footer
        itemList.apply {
            // The share button is always the last row of any non-empty article.
            add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_SHARE_BUTTON, null))
        }

        return itemList
    }

    /***
     * Transform [Video] content into Appy defined items.
     */
    fun createItemsForVideoArticle(
        video: Video,
        relatedVideos: List<Video>,
        isVideoInformationInList: Boolean
    ): List<ArticleRecyclerItem> = arrayListOf<ArticleRecyclerItem>().apply {
        // Add video information
        if (isVideoInformationInList) add(
            ArticleRecyclerItem(
                ArticleRecyclerItem.TYPE_VIDEO_INFORMATION,
                video
            )
        )

        // Add details, then similar videos
        add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_RELATED_VIDEO, video))

        // Add related videos
        relatedVideos.forEach {
            // The main video was already added above as a related-video row, so any related entry
            // with the same id is skipped to avoid showing it twice.
            if (it.id != video.id) add(ArticleRecyclerItem(ArticleRecyclerItem.TYPE_RELATED_VIDEO, it))
        }
    }
}

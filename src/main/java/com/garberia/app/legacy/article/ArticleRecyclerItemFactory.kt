/*
 * Turns a detailed article, or a video with its related videos, into an ordered list of recycler
 * rows, each an ArticleRecyclerItemImpl with a numeric row type and a payload. Text articles get
 * header rows first, then rows for content elements in source order, then optional author and
 * sharing rows. Polls are inserted back into the header area, and an ad row may follow the first
 * paragraph. Media articles skip the header and polls, and hand their first video to a
 * MediaArticleHost instead of listing it.
 */
package com.garberia.app.legacy.article

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.Log
import com.garberia.R
import com.garberia.app.legacy.helper.DateHelper
import com.garberia.app.legacy.helper.EmbedHelper
import com.garberia.app.legacy.recycler.ArticleRecyclerItemImpl
import com.garberia.app.legacy.utils.Loggable
import com.garberia.domain.article.entity.ArticleRecyclerItem
import com.garberia.domain.article.entity.DetailedArticle
import com.garberia.domain.article.entity.ElementWrapper.EncadreWrapper
import com.garberia.domain.article.entity.ElementWrapper.ImageDetailWrapper
import com.garberia.domain.article.entity.ElementWrapper.LongWrapper
import com.garberia.domain.article.entity.ElementWrapper.StringWrapper
import com.garberia.domain.article.entity.ElementWrapper.VideoWrapper
import com.garberia.domain.article.entity.Encadre
import com.garberia.domain.article.entity.ImageDetail
import com.garberia.domain.video.entity.Video
import java.util.Date

object ArticleRecyclerItemFactory : Loggable {

    /**
     * Returns an empty list when the article has no contents. Example with a non-media article,
     * section and Melsadex enabled, and contents chapo, paragraph, poll, paragraph: header rows
     * 101, 102 and 127 come first. Next come 109, 104, 105 and 500, then 105. The poll 113 is
     * inserted at index 3, giving 101, 102, 127, 113, 109, 104, 105, 500, 105, with 128 and 131
     * appended when author and sharing apply.
     */
    fun createItemsForArticle(context: Context, detailedArticle: DetailedArticle,
                              isMediaArticle: Boolean,
                              mediaArticleHost: MediaArticleHost?,
                              isArticleSectionEnabled: Boolean,
                              isMelsadexEnabled: Boolean, isSharingEnabled: Boolean): List<ArticleRecyclerItem> {
        val res: MutableList<ArticleRecyclerItem> = ArrayList()
        if (detailedArticle.contents != null) {
            val contents = detailedArticle.getContents()
            if (contents != null && contents.isNotEmpty()) {
                // This counter is compared with 1 after each paragraph. It starts at 1 only when
                // Melsadex is on, so the ad row (500) follows the first paragraph. Starting at -1, it
                // reaches 1 only at the third paragraph, and the isMelsadexEnabled check then blocks
                // the ad.
                var firstParagraphPos = if (isMelsadexEnabled) 1 else -1
                var hasMainVideo = false
                // Index just past the header rows, or -1 for media articles, whose polls are
                // skipped before it is used. Every poll is inserted at this same index, so several
                // polls end up in reverse source order, all ahead of the body rows.
                val pollInsertionPos: Int
                if (isMediaArticle) {
                    pollInsertionPos = -1
                } else {
                    if (isArticleSectionEnabled) {
                        res.add(ArticleRecyclerItemImpl(101, detailedArticle.getSection()))
                    }
                    res.add(ArticleRecyclerItemImpl(102, detailedArticle.getTitle()))
                    res.add(ArticleRecyclerItemImpl(127, null))
                    pollInsertionPos = res.size
                }
                for (wrapper in contents) {
                    // Elements with a null type or null data are dropped, and types not matched
                    // below add nothing.
                    if (wrapper.type != null && wrapper.data != null) {
                        when (wrapper.type) {
                            "chapo" -> {
                                val chapoText: String? = (wrapper as StringWrapper).data
                                if (!TextUtils.isEmpty(chapoText)) {
                                    res.add(ArticleRecyclerItemImpl(109, chapoText))
                                }
                                // The date row, built from the publication and edit dates, is
                                // added even when the chapo text is empty, and once per chapo
                                // element.
                                val date = Date(detailedArticle.getDateInMs())
                                val update = Date(detailedArticle.getEditDateInMs())
                                val rawText = DateHelper.getFormattedArticleDate(context, date, update, R.string.article_date, R.string.article_edit_date)
                                res.add(ArticleRecyclerItemImpl(104, rawText))
                            }
                            "intertitre" -> res.add(ArticleRecyclerItemImpl(117, Html.fromHtml((wrapper as StringWrapper).data)))
                            "petit_intertitre" -> res.add(ArticleRecyclerItemImpl(141, Html.fromHtml((wrapper as StringWrapper).data)))
                            "blockquote" -> {
                                val quoteText: String? = (wrapper as StringWrapper).data
                                if (!TextUtils.isEmpty(quoteText)) {
                                    res.add(ArticleRecyclerItemImpl(140, quoteText))
                                }
                            }
                            "embed", "external_video" -> {
                                // EmbedHelper decides the treatment. Disabled embeds add no row.
                                // Chrome Tabs embeds add a 135 row when a URL can be extracted.
                                // Others use the embed's own category as the row type, with its
                                // processed HTML as payload.
                                val rawHtml: String? = (wrapper as StringWrapper).data
                                val embed = EmbedHelper.getEmbedType(rawHtml)
                                if (embed.isEnabled) {
                                    if (embed.isDisplayedInChromeTabs) {
                                        val url = embed.getChromeTabsUrl(rawHtml)
                                        if (url != null) {
                                            res.add(ArticleRecyclerItemImpl(135, url))
                                        } else Log.w(logTag(), "Embed should be opened in Chrome Tabs but url is null")
                                    } else {
                                        val rawHtmlTreated: String? = embed.applyCustomOperationIfAny(context, rawHtml)
                                        res.add(ArticleRecyclerItemImpl(embed.category, rawHtmlTreated))
                                    }
                                }
                            }
                            "paragraphe" -> {
                                val paragraphText: String? = (wrapper as StringWrapper).data
                                // An empty paragraph adds no text row but still advances the
                                // counter below, so the ad row can follow an empty first
                                // paragraph.
                                if (!TextUtils.isEmpty(paragraphText)) {
                                    res.add(ArticleRecyclerItemImpl(105, paragraphText))
                                }
                                if (firstParagraphPos++ == 1 && !isMediaArticle) { // Melsadex slot right after the first paragraph
                                    if (isMelsadexEnabled) {
                                        res.add(ArticleRecyclerItemImpl(500, null))
                                    }
                                }
                            }
                            "encadre" -> {
                                val encadre: Encadre? = (wrapper as EncadreWrapper).data
                                res.add(ArticleRecyclerItemImpl(121, encadre))
                            }
                            "poll" -> {
                                if (isMediaArticle) {
                                    continue
                                }
                                val webViewHtml: String? = (wrapper as StringWrapper).data
                                res.add(pollInsertionPos, ArticleRecyclerItemImpl(113, webViewHtml))
                            }
                            "live" -> {
                                // The element is skipped when the cast wrapper yields null data.
                                val webViewUrl: String = (wrapper as StringWrapper).data ?: continue
                                res.add(ArticleRecyclerItemImpl(122, webViewUrl))
                            }
                            "video" -> {
                                // A VideoWrapper fills videoToDisplay and a LongWrapper fills
                                // videoIdToLoad; any other wrapper class is skipped, and the row
                                // payload is whichever value was filled.
                                var videoToDisplay: Video? = null
                                var videoIdToLoad = -1L
                                if (wrapper is VideoWrapper) {
                                    videoToDisplay = (wrapper.data as Video?)!!
                                } else if (wrapper is LongWrapper) {
                                    videoIdToLoad = (wrapper.data as Long?)!!
                                } else {
                                    continue
                                }
                                // Only the first video of a media article goes to the host and
                                // never becomes a row. hasMainVideo is set even when the host is
                                // null, so that video is then dropped. Later videos, and all
                                // videos of non-media articles, become 107 rows.
                                if (isMediaArticle && !hasMainVideo) {
                                    hasMainVideo = true
                                    if (mediaArticleHost != null) {
                                        if (videoToDisplay != null) {
                                            mediaArticleHost.onMainVideoWithPayloadLoaded(videoToDisplay)
                                        } else mediaArticleHost.onMainVideoLoadingRequested(videoIdToLoad)
                                    }
                                } else {
                                    if (videoToDisplay != null) {
                                        res.add(ArticleRecyclerItemImpl(107, videoToDisplay))
                                    } else res.add(ArticleRecyclerItemImpl(107, videoIdToLoad))
                                }
                            }
                            "image" -> {
                                val detail: ImageDetail? = (wrapper as ImageDetailWrapper).data
                                //Do not add image if it is the same than article
                                if (detail != null && (detailedArticle.getImageFileName() == null || detailedArticle.getImageFileName() != detail.getImageFileName())) {
                                    res.add(ArticleRecyclerItemImpl(108, detail))
                                }
                            }
                        }
                    }
                }

                // Add article author and media signature
                val author = detailedArticle.getAuthor()
                // These closing rows sit inside the non-empty contents branch, so an article
                // without contents gets neither.
                if (!TextUtils.isEmpty(author)) {
                    res.add(ArticleRecyclerItemImpl(128, author))
                }

                // Add sharing icons at the end of the article
                if (isSharingEnabled) {
                    res.add(ArticleRecyclerItemImpl(131, null))
                }
            }
        }
        return res
    }

    /**
     * Adds an optional information row 130, then the main video as a 129 row, then related videos
     * as 129 rows in their given order. A related entry whose id_2 equals the main video's is
     * skipped so the main video is not listed twice, but duplicates among the related videos are
     * kept.
     */
    fun createItemsForVideoArticle(video: Video, relatedVideos: List<Video>, isVideoInformationInList: Boolean): List<ArticleRecyclerItem> {
        val res: MutableList<ArticleRecyclerItem> = ArrayList()
        if (isVideoInformationInList) {
            res.add(ArticleRecyclerItemImpl(130, video))
        }
        res.add(ArticleRecyclerItemImpl(129, video))
        for (relatedVideo in relatedVideos) {
            if (relatedVideo.id_2 != video.id_2) {
                res.add(ArticleRecyclerItemImpl(129, relatedVideo))
            }
        }
        return res
    }

    /**
     * Called synchronously from createItemsForArticle, at most once per call, with either the full
     * main video or only its id to load.
     */
    interface MediaArticleHost {
        fun onMainVideoWithPayloadLoaded(video: Video?)
        fun onMainVideoLoadingRequested(videoId: Long)
    }
}

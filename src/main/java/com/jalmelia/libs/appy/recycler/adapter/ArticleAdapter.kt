/*
 * Turns an article's list of ArticleRecyclerItem entries into RecyclerView rows, one holder type
 * per item type. onCreateViewHolderImpl reduces the view type modulo 1000 and inflates the
 * matching layout and holder, and onBindViewHolderImpl switches on the item's type to fill that
 * holder. Text is cleaned through ArticleHelper.transformHtmlContent and parsed as HTML, while
 * images, videos, polls, embeds and clicks are handed to articleAdapterHost. Every bind of a
 * stylable holder ends with applyStyle using the stored zoom ratio. detailedArticle is shared
 * state that must be set before the main image and the Melsadex ad rows are bound, because those
 * two read it instead of the item data.
 */
package com.jalmelia.libs.appy.recycler.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.article.MelsadexHelper
import com.jalmelia.libs.appy.helper.ArticleHelper
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.holder.AbsStylableViewHolder
import com.jalmelia.libs.appy.recycler.holder.ArticleSlideshowViewHolder
import com.jalmelia.libs.appy.recycler.holder.AuthorViewHolder
import com.jalmelia.libs.appy.recycler.holder.DateViewHolder
import com.jalmelia.libs.appy.recycler.holder.EmbedButtonViewHolder
import com.jalmelia.libs.appy.recycler.holder.EncadreViewHolder
import com.jalmelia.libs.appy.recycler.holder.ImageViewHolder
import com.jalmelia.libs.appy.recycler.holder.MainImageViewHolder
import com.jalmelia.libs.appy.recycler.holder.PageItemAdViewHolder
import com.jalmelia.libs.appy.recycler.holder.PollArticleViewHolder
import com.jalmelia.libs.appy.recycler.holder.SectionSeparatorViewHolder
import com.jalmelia.libs.appy.recycler.holder.ShareButtonViewHolder
import com.jalmelia.libs.appy.recycler.holder.TextViewHolder
import com.jalmelia.libs.appy.recycler.holder.VideoViewHolder
import com.jalmelia.libs.appy.recycler.holder.WebViewHolder
import com.jalmelia.libs.appy.recycler.holder.base.RecyclableViewHolder
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.model.article.Encadre
import com.jalmelia.libs.itineris.model.article.ImageDetail
import com.jalmelia.libs.itineris.model.video.Video

class ArticleAdapter(context: Context, articleAdapterHost: AbsArticleAdapter.ArticleAdapterHost) :
    AbsArticleAdapter(context, articleAdapterHost), Loggable {
    /**
     * Taken once from the application instance when the adapter is built; only the live-row
     * binding reads it, to find the drawable for a brand.
     */
    private val configProvider: AbsConfigProvider

    /**
     * Article-level data that item data does not carry. The main image row draws nothing while it
     * is null, and the ad row then gets an empty URL.
     */
    var detailedArticle: DetailedArticle? = null

    init {
        configProvider = AbsApplication.appInstance.configProvider
    }

    /**
     * Runs the base recycling first, then lets holders that own resources release or reset them.
     */
    override fun onViewRecycledImpl(holder: RecyclerView.ViewHolder) {
        super.onViewRecycledImpl(holder)

        if (holder is RecyclableViewHolder) {
            holder.onViewRecycled()
        }
    }

    /**
     * Switching the text view off and straight back on leaves it enabled after every attach, while
     * still making it process an enabled-state change each time the row comes back on screen.
     */
    override fun onViewAttachedToWindowImpl(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindowImpl(holder)

        if (holder is TextViewHolder) {
            holder.textView.isEnabled = false
            holder.textView.isEnabled = true
        }
    }

    /**
     * Calls the base handling first, then forwards the detach to holders that track their own
     * attach state.
     */
    override fun onViewDetachedFromWindowImpl(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindowImpl(holder)

        if (holder is RecyclableViewHolder) {
            holder.onViewDetachedFromWindow()
        }
    }

    /**
     * The casts below assume that onCreateViewHolderImpl built the holder class that matches the
     * item's type. If the two disagree, the cast throws ClassCastException.
     */
    override fun onBindViewHolderImpl(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Nothing is bound or styled when there is no item
        val item = articleRecyclerItems?.get(position) ?: return
        val type = item.type
        val data: Any? = item.data

        when (type) {
            // The date string is cleaned with the date rules of transformHtmlContent, then parsed
            // as HTML.
            ArticleRecyclerItem.TYPE_DATE -> {
                if (data != null) {

                    (viewHolder as DateViewHolder).textView.text =
                        Html.fromHtml(ArticleHelper.transformHtmlContent(data as String, ArticleRecyclerItem.TYPE_DATE))

                }
            }

            ArticleRecyclerItem.TYPE_AUTHOR -> {
                if (data != null) {
                    // Author markup is cleaned with the TYPE_DATE rules and then inserted as the
                    // format argument of the R.string.article_author template.
                    val sAuthors =
                        ArticleHelper.transformHtmlContent(data as String, ArticleRecyclerItem.TYPE_DATE)
                    val authorStringTemplate = context.getString(R.string.article_author)
                    (viewHolder as AuthorViewHolder).textView.text =
                        String.format(authorStringTemplate, Html.fromHtml(sAuthors))
                }
            }

            // These four text kinds share one holder class and one set of cleaning rules
            // (TYPE_TITLE). They are told apart only by the styling that applyStyle gives them
            // afterwards.
            ArticleRecyclerItem.TYPE_CHAPO, ArticleRecyclerItem.TYPE_SECTION, ArticleRecyclerItem.TYPE_BIG_SECTION, ArticleRecyclerItem.TYPE_TITLE -> {
                if (data != null) {
                    (viewHolder as TextViewHolder).textView.text =
                        Html.fromHtml(ArticleHelper.transformHtmlContent(data as String, ArticleRecyclerItem.TYPE_TITLE))
                }
            }

            // The image comes from detailedArticle, not from the item, so this row stays empty
            // until the article is set.
            ArticleRecyclerItem.TYPE_MAIN_IMAGE -> {
                if (detailedArticle != null) {
                    val articleImageViewHolder = viewHolder as MainImageViewHolder
                    val imageView = articleImageViewHolder.imageView
                    val expandView = articleImageViewHolder.infoImageView
                    // When the article has no usable URL, no image is requested, but the info
                    // button below is still wired.
                    val img = detailedArticle!!.availableImageUrl

                    if (img != null) {
                        articleAdapterHost.onImageDisplayed(context, imageView, img)
                    }
                    // The id is read when the user clicks, not at bind time, so a click follows
                    // whatever article is current and does nothing if it has no id.
                    expandView.setOnClickListener(View.OnClickListener {
                        val id = detailedArticle?.id
                        if (id != null) {
                            articleAdapterHost.onImageClick(id)
                        }
                    })
                }
            }

            // Trims the text by hand. Any character at or below ' ' counts as blank, so line
            // breaks, tabs and other control characters are removed along with spaces.
            ArticleRecyclerItem.TYPE_INTER_TITRE -> {
                if (data != null) {
                    val textView = (viewHolder as TextViewHolder).textView
                    val msg = data.toString()

                    var start = 0
                    var end = msg.length - 1
                    var excludeSpaces = true

                    // There are two phases. While excludeSpaces is true, start moves forward past
                    // blanks. Once a visible character is found, end moves back past blanks until
                    // one is found. For "  Titre \n", start stops at 2 ('T'), end moves from 8 to
                    // 6 ('e'), and the result is "Titre". An empty or all-blank string leaves
                    // start > end and gives "".
                    while (start <= end) {
                        val startChar = msg.get(if (excludeSpaces) start else end)
                        val endChar = msg.get(if (excludeSpaces) start else end)

                        // Both characters are read from the same index, so this checks the one
                        // character under the cursor of the current phase.
                        val isSpaceOrLine = startChar <= ' ' || endChar <= ' '

                        if (excludeSpaces) {
                            if (isSpaceOrLine) {
                                start++
                                continue
                            } else {
                                excludeSpaces = false
                            }
                        } else {
                            if (isSpaceOrLine) {
                                end--
                                continue
                            } else {
                                break
                            }
                        }
                    }

                    // end is inclusive, so one is added to get the exclusive bound of subSequence.
                    textView.text = msg.subSequence(start, end + 1).toString()
                }
            }

            // Both kinds render their string data in a web view through the host. The helper below
            // does nothing when the data is null.
            ArticleRecyclerItem.TYPE_EXTERNAL_VIDEO, ArticleRecyclerItem.TYPE_EMBED -> injectEmbedContentIfAny(
                item,
                viewHolder
            )


            // Paragraphs are parsed with ArticleHelper.fromHtml, not with Html.fromHtml like the
            // other text rows.
            ArticleRecyclerItem.TYPE_PARAGRAPH -> {
                if (data != null) {
                    (viewHolder as TextViewHolder).textView.text =
                        ArticleHelper.fromHtml(ArticleHelper.transformHtmlContent(data as String, ArticleRecyclerItem.TYPE_PARAGRAPH))
                }
            }

            ArticleRecyclerItem.TYPE_ENCADRE -> {
                if (data != null) {
                    val encadreViewHolder = viewHolder as EncadreViewHolder
                    val titleView = encadreViewHolder.titleView
                    val textView = encadreViewHolder.textView
                    // The null check above is what makes the non-null assertion below hold. The
                    // title is set even when it is null, while the body is only parsed and set
                    // when it has text.
                    val encadre = data as Encadre?

                    val title = encadre!!.title
                    val text = encadre.text

                    titleView.text = title

                    if (text != null) {
                        textView.text = Html.fromHtml(ArticleHelper.transformHtmlContent(text, ArticleRecyclerItem.TYPE_ENCADRE))
                    }
                }
            }

            // For live rows the data is a brand name. The config maps it to a drawable resource,
            // and the id 0 is taken to mean there is none for that brand.
            ArticleRecyclerItem.TYPE_LIVE -> {
                if (data != null) {

                    val brandName = data as String
                    val drawableResId = configProvider.getLiveArticleDrawableForBrand(brandName)

                    val imageView = (viewHolder as ImageViewHolder).imageView

                    // With a drawable, the banner is shown and a click reports the brand to the
                    // host. Without one, the whole row is collapsed with GONE, so it takes no
                    // space.
                    if (drawableResId != 0) {
                        BitmapDownloader.loadDrawable(imageView, drawableResId)
                        imageView.setOnClickListener(View.OnClickListener { articleAdapterHost.onLiveClick(brandName) })
                    } else {
                        viewHolder.itemView.visibility = View.GONE
                    }

                }
            }

            ArticleRecyclerItem.TYPE_IMAGE -> {
                if (data != null) {
                    val imageViewHolder = viewHolder as ImageViewHolder
                    val imageTextView = imageViewHolder.textView
                    val imageDetail = data as ImageDetail

                    val copyright = imageDetail.copyright

                    if (!TextUtils.isEmpty(copyright)) {
                        imageTextView.text = copyright
                    } else {
                        imageTextView.text = ""
                    }

                    val url = imageDetail.url

                    // Loading the picture is left to the host, and only when the image has a URL.
                    if (url != null) {
                        articleAdapterHost.onImageViewHolderDisplayed(imageViewHolder, url)
                    }
                }
            }

            ArticleRecyclerItem.TYPE_ARTICLE_SLIDESHOW -> {
                if (data != null) {
                    val detailedArticleSlideshow = data as Slideshow?
                    val articleSlideshowViewHolder = viewHolder as ArticleSlideshowViewHolder

                    // A null title leaves the title view untouched. Otherwise it is cleaned with
                    // the slideshow rules and parsed as HTML.
                    if (detailedArticleSlideshow!!.title != null) {
                        val slideshowTitle = ArticleHelper.transformHtmlContent(detailedArticleSlideshow.title!!, ArticleRecyclerItem.TYPE_ARTICLE_SLIDESHOW)
                        articleSlideshowViewHolder.title.text =
                            Html.fromHtml(slideshowTitle)
                    }

                    val imageUrl = detailedArticleSlideshow.availableImageUrl
                    if (imageUrl != null) {
                        articleAdapterHost.onImageDisplayed(context, articleSlideshowViewHolder.image, imageUrl)
                    }

                    // A click anywhere on the row opens the slideshow through the host, with -1 as
                    // the second argument.
                    viewHolder.itemView.setOnClickListener(View.OnClickListener { articleAdapterHost.onSlideshowImageClick(detailedArticleSlideshow, -1) })
                }
            }

            // Video data is either a Video object or a Long. A click only reaches the host for a
            // Video, while display goes to one of two host overloads. The Long overload also
            // receives the item itself.
            ArticleRecyclerItem.TYPE_VIDEO -> {
                if (data != null) {
                    val videoViewHolder = viewHolder as VideoViewHolder
                    val videoRecyclerItem = item
                    videoViewHolder.imageView.setOnClickListener {
                        if (videoRecyclerItem.data is Video) {
                            articleAdapterHost.onArticleVideoItemClick(videoRecyclerItem.data as Video)
                        }
                    }

                    if (videoRecyclerItem.data is Video) {
                        articleAdapterHost.onVideoDisplayed(context, videoViewHolder, videoRecyclerItem.data as Video)
                    } else if (videoRecyclerItem.data is Long) {
                        articleAdapterHost.onVideoDisplayed(
                            videoRecyclerItem,
                            context,
                            videoViewHolder,
                            videoRecyclerItem.data as Long
                        )
                    }
                }
            }

            // The poll id is stored as a string and parsed here. Text that is not a number throws
            // NumberFormatException during binding.
            ArticleRecyclerItem.TYPE_POLL -> if (data != null) {
                articleAdapterHost.onPollDisplayed(
                    context,
                    viewHolder as PollArticleViewHolder,
                    (data as String).toLong()
                )
            }

            // This row needs no data; its only job is to forward clicks to the host.
            ArticleRecyclerItem.TYPE_SHARE_BUTTON -> {
                (viewHolder as ShareButtonViewHolder).itemView.setOnClickListener { articleAdapterHost.onShareButtonClick() }
            }

            // The item data is the URL that the host is asked to open when the button is clicked.
            ArticleRecyclerItem.TYPE_EMBED_BUTTON -> {
                if (data != null) {
                    val urlToOpen = data as String
                    val embedButtonViewHolder = viewHolder as EmbedButtonViewHolder
                    embedButtonViewHolder.itemView.setOnClickListener(View.OnClickListener { articleAdapterHost.onEmbedButtonClicked(urlToOpen) })
                }
            }


            // The ad is loaded into the holder's view with the article's long URL, or an empty
            // string when there is no article or no URL.
            ArticleRecyclerItem.TYPE_MELSADEX_AD -> MelsadexHelper.loadAd(viewHolder.itemView, detailedArticle?.longUrl ?: "")
        }

        // Styling runs after the content branch for every item type whose holder supports it,
        // including rows whose data was null. It uses the item's type and the zoom ratio read from
        // preferences on each bind.
        if (viewHolder is AbsStylableViewHolder) {
            viewHolder.applyStyle(
                context,
                item.type,
                200,
                PreferencesHelper.getCurrentZoomRatio(context)
            )
        }
    }

    /**
     * Only the remainder modulo 1000 selects the holder. For example, the view types 2012 and 12
     * both give data type 12 and the same layout. Each holder class built here has to match the
     * cast for its type in onBindViewHolderImpl.
     */
    override fun onCreateViewHolderImpl(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val dataType = viewType % 1000
        val holder: RecyclerView.ViewHolder

        when (dataType) {
            ArticleRecyclerItem.TYPE_DATE -> {
                val viewDate = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_date, viewGroup, false)
                holder = DateViewHolder(viewDate)
            }

            ArticleRecyclerItem.TYPE_AUTHOR -> {
                val viewAuthor = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_author, viewGroup, false)
                holder = AuthorViewHolder(viewAuthor)
            }

            ArticleRecyclerItem.TYPE_PARAGRAPH -> {
                val viewQuote = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_paragraph, viewGroup, false)  // Same as paragraph layout
                holder = TextViewHolder(viewQuote)
            }

            ArticleRecyclerItem.TYPE_INTER_TITRE -> {
                val viewParagraph = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_paragraph, viewGroup, false)
                holder = TextViewHolder(viewParagraph)
            }

            ArticleRecyclerItem.TYPE_MAIN_IMAGE -> {
                val viewImage = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_main_image, viewGroup, false)
                holder = MainImageViewHolder(viewImage)
            }

            // Image and live rows share one layout, which gives the live branch the image view it
            // uses to show the brand banner.
            ArticleRecyclerItem.TYPE_IMAGE, ArticleRecyclerItem.TYPE_LIVE -> {
                val viewExtendedImage = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_image, viewGroup, false)
                holder = ImageViewHolder(viewExtendedImage)
            }

            ArticleRecyclerItem.TYPE_VIDEO -> {
                val viewVideo = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_video, viewGroup, false)
                holder = VideoViewHolder(viewVideo)
            }

            ArticleRecyclerItem.TYPE_ARTICLE_SLIDESHOW -> {
                val slideshowArticleView = LayoutInflater.from(context).inflate(R.layout.item_slideshow, viewGroup, false)
                holder = ArticleSlideshowViewHolder(slideshowArticleView)
            }

            // Both embed kinds get a web view holder with a container and a progress bar, which
            // injectEmbedContentIfAny passes to the host.
            ArticleRecyclerItem.TYPE_EXTERNAL_VIDEO, ArticleRecyclerItem.TYPE_EMBED -> {
                val viewWebview = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_webview, viewGroup, false)
                holder = WebViewHolder(viewWebview)
            }

            ArticleRecyclerItem.TYPE_POLL -> {
                val viewPoll = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_poll, viewGroup, false)
                holder = PollArticleViewHolder(viewPoll)
            }

            // These text kinds reuse the paragraph layout. Their look comes only from applyStyle
            // at bind time.
            ArticleRecyclerItem.TYPE_SECTION, ArticleRecyclerItem.TYPE_TITLE, ArticleRecyclerItem.TYPE_CHAPO, ArticleRecyclerItem.TYPE_BIG_SECTION -> {
                val descriptionViewHolder = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_paragraph, viewGroup, false)
                holder = TextViewHolder(descriptionViewHolder)
            }

            ArticleRecyclerItem.TYPE_ENCADRE -> {
                val encadreViewHolder = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_encadre, viewGroup, false)
                holder = EncadreViewHolder(encadreViewHolder)
            }

            ArticleRecyclerItem.TYPE_SHARE_BUTTON -> {
                val viewShareButton = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_share_button, viewGroup, false)
                holder = ShareButtonViewHolder(viewShareButton)
            }

            ArticleRecyclerItem.TYPE_EMBED_BUTTON -> {
                val viewEmbedButton = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_embed_button, viewGroup, false)
                holder = EmbedButtonViewHolder(viewEmbedButton)
            }

            ArticleRecyclerItem.TYPE_MELSADEX_AD -> {
                // The ad view is built by MelsadexHelper rather than inflated, and the host is handed
                // to it.
                val melsadexAdContainer = MelsadexHelper.createInReadAdView(context, articleAdapterHost)
                holder = PageItemAdViewHolder(melsadexAdContainer)
            }

            // The separator has no case in onBindViewHolderImpl, so the only thing that can happen
            // to it at bind time is styling, if its holder is stylable.
            ArticleRecyclerItem.TYPE_SECTION_SEPARATOR -> {
                val viewSeparator = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_view, viewGroup, false)
                holder = SectionSeparatorViewHolder(viewSeparator)
            }

            else -> {
                // Any unrecognised type falls back to a plain paragraph text holder. Since binding
                // has no case for such types either, the row keeps the layout's default text.
                val viewParagraph = LayoutInflater.from(context).inflate(R.layout.recycler_item_article_paragraph, viewGroup, false)
                holder = TextViewHolder(viewParagraph)
            }
        }
        return holder
    }

    /**
     * Serves both embed kinds. The item data is taken as the markup or address to render, and the
     * host receives the holder's container and progress bar, followed by null and false as its
     * last two arguments. Null data leaves the holder untouched.
     */
    private fun injectEmbedContentIfAny(item: ArticleRecyclerItem, viewHolder: RecyclerView.ViewHolder) {
        val content = item.data as String?
        if (content != null) {
            val webViewHolder = viewHolder as WebViewHolder
            articleAdapterHost.onEmbeddedWebviewDisplayed(
                context,
                webViewHolder.webviewContainer,
                webViewHolder.progressBar,
                content,
                null,
                false
            )
        }
    }
}

/*
 * Models one entry of a page feed, either read by Gson from the JSON field names or built in code
 * from articles and slideshows by the factory object. Several JSON fields can describe the same
 * thing, and the overridden getters pick among them in a fixed order, such as mobile title over
 * alternate title over plain title. The integer type is worked out lazily, first from the type
 * string and then from which id is set, and is cached in mIntType. The nested deserializer accepts
 * an item unless it carries a video value that the video check rejects.
 */
package com.jalmelia.libs.itineris.model.page

import android.text.TextUtils
import com.jalmelia.libs.itineris.model.AbsListDeserializer
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.SlideshowItem
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.video.Video
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

open class Item : NimApiItem {

    companion object {
        const val TYPE_SIMPLE = 100
        const val TYPE_MEDIA = 101
        const val TYPE_WEBVIEW = 102

        const val TYPE_LIVE = 103
        const val TYPE_OPINION = 104
        const val TYPE_MESSAGE = 105
        const val TYPE_ARTICLE = 106
        const val TYPE_SLIDESHOW = 107
        const val TYPE_VIDEO = 110

        const val TYPE_EMPTY = 111
        const val AD = 112
        const val IN_FEED = 113


        /**
         * Maps the JSON type string to its constant. Keys are case sensitive, so "inFeed" matches
         * but "infeed" does not and falls through to the id-based guess in type.
         */
        private val typeLookupMap = HashMap<String, Int>().apply {
            this["simple"] = TYPE_SIMPLE
            this["media"] = TYPE_MEDIA
            this["webview"] = TYPE_WEBVIEW
            this["live"] = TYPE_LIVE
            this["opinion"] = TYPE_OPINION
            this["depeche"] = TYPE_MESSAGE
            this["article"] = TYPE_ARTICLE
            this["diaporama"] = TYPE_SLIDESHOW
            this["empty"] = TYPE_EMPTY
            this["ad"] = AD
            this["inFeed"] = IN_FEED
        }
    }

    object NonJsonItemFactory {
        /**
         * Sets only the integer type, so type returns it at once without using the string map, and
         * every other field keeps its default.
         */
        fun createItemFromType(type: Int): Item {
            val item = Item()
            item.mIntType = type
            return item
        }

        /**
         * Leaves mIntType unset, so type later tries the map with a null string and then the ids,
         * which all stay zero here, giving -1.
         */
        fun createItemFromArticle(article: DetailedArticle): Item {
            val item = Item()
            item.imageUrl = article.availableImageUrl
            item.title = article.interpretedTitle
            item.description = article.catcher
            item.copyrights = article.author
            return item
        }

        /**
         * Copies the slideshow's fields and turns each of its entries into a child item; a null
         * entry list stays null rather than becoming empty.
         */
        fun createItemFromSlideshow(slideshow: Slideshow): Item {
            val item = Item()
            item.mIntType = TYPE_SLIDESHOW
            item.image = Image.NonJsonImageFactory.createImageFromSlideshow(slideshow)
            item.mDate = slideshow.date
            item.mEditDate = slideshow.updateDate
            item.slideshow = slideshow.slideshowId
            item.title = slideshow.title
            item.mTitleAlt = slideshow.titleAlt
            item.mTitleMobile = slideshow.titleMobile
            item.description = slideshow.description
            item.longUrl = slideshow.url
            item.items = slideshow.items?.map { createItemFromSlideshowItem(it) }?.toMutableList()
            return item
        }

        /**
         * Child entries carry the slideshow type but no slideshow id, so their id works out to 0.
         */
        fun createItemFromSlideshowItem(slideshowItem: SlideshowItem): Item {
            val item = Item()
            item.mIntType = TYPE_SLIDESHOW
            item.imageUrl = slideshowItem.image
            item.title = slideshowItem.title
            item.description = slideshowItem.description
            item.copyrights = slideshowItem.copyrights
            item.longUrl = slideshowItem.url
            return item
        }
    }

    @SerializedName("titre_alt") private var mTitleAlt: String? = null
    @SerializedName("title_mobile") private var mTitleMobile: String? = null
    @SerializedName("type") protected var mType: String? = null
    @SerializedName("section") private var mSection: String? = null
    @SerializedName("section_alt") private var mSectionAlt: String? = null
    @SerializedName("keywords") private var mKeywords: String? = null
    @SerializedName("categories") private var _categories: String? = null
    @SerializedName("tags") private var mTags: String? = null
    @SerializedName("date") private var mDate: Long = 0
    @SerializedName("begin_date") private var mBeginDate: Long = 0
    @SerializedName("video_duration_ms") private var mVideoDurationMs: Long = 0
    @SerializedName("edit_date") private var mEditDate: Long = 0
    @SerializedName("alt_image_url") private var mAltImageUrl: String? = null
    @SerializedName("title_citation") private var mTitleCitation: String? = null

    @SerializedName("section_id")
    var sectionId: Int = 0
        private set

    @SerializedName("video")
    var video: Long = 0

    @SerializedName("slideshow")
    var slideshow: Long = 0
        private set

    @SerializedName("article")
    var article: Long = 0

    @SerializedName("chapo")
    var chapo: String? = null

    @SerializedName("chapo_alt")
    var chapoAlt: String? = null

    @SerializedName("items")
    var items: MutableList<Item>? = null
        private set

    @SerializedName("copyrights")
    var copyrights: String? = null
        private set

    @SerializedName("image_url")
    var imageUrl: String? = null
        protected set

    @SerializedName("description")
    var description: String? = null
        private set

    @SerializedName("title")
    var title: String? = null
        protected set

    @SerializedName("image")
    var image: Image? = null
        private set

    @SerializedName("long_url")
    var longUrl: String? = null
        private set

    /**
     * Cache for type. Null means not yet resolved or resolved to nothing, and in that case the
     * lookup runs again on the next read.
     */
    private var mIntType: Int? = null
    private var mPosition: Int = 0

    class ItemsListDeserializer : AbsListDeserializer<Item>() {

        /**
         * Returns true when the video element is absent or its string is empty; otherwise the
         * video-specific check decides.
         */
        override fun isItemValid(jsonObject: JsonObject): Boolean {
            val video = jsonObject["video"]
            return if (!video?.asString.isNullOrEmpty()) Video.VideosListDeserializer.isJsonVideoItemValid(jsonObject) else true
        }

        override fun getAlternativeIdKeys(): Array<String> = arrayOf("article", "slideshow", "categories", "video")
        override fun getGenericTypeClass(): Class<Item> = Item::class.java
    }

    /**
     * Turns both a null and an empty citation into an empty string, so callers never get null.
     */
    val titleCitation get() = if (!TextUtils.isEmpty(mTitleCitation)) mTitleCitation else ""

    override val keywords get() = mKeywords
    override val tags get() = mTags
    override val categories get() = _categories
    /**
     * A zero date counts as unset; for example, mDate 0 and mBeginDate 1500 give 1500.
     */
    override val date get() = if (mDate == 0L) mBeginDate else mDate
    override val editDate get() = mEditDate
    /**
     * Prefers a non-zero video id, then a positive slideshow id, then the article id; for example,
     * video 0, slideshow -1 and article 42 give 42.
     */
    override val id: Long get() {
        var id = video
        if (id == 0L) {
            id = slideshow
            if (id <= 0) id = article
        }
        return id
    }
    override val videoId get() = video
    /**
     * Empty strings count as missing at each step of this fallback.
     */
    override val interpretedTitle: String? get() {
        if (!TextUtils.isEmpty(mTitleMobile)) return mTitleMobile

        return if (!TextUtils.isEmpty(mTitleAlt)) mTitleAlt else title
    }
    /**
     * Falls back to chapoAlt without checking it, so the result may be null or empty.
     */
    override val catcher get() =
        when {
            !TextUtils.isEmpty(chapo) -> chapo
            !TextUtils.isEmpty(description) -> description
            else -> chapoAlt
        }
    /**
     * A non-empty direct URL wins; otherwise the nested image's URL is used, or null when there is
     * no image.
     */
    override val availableImageUrl get() = if (!TextUtils.isEmpty(imageUrl)) imageUrl else if (image != null) image!!.imageUrl else null
    override val altImageUrl get() = mAltImageUrl
    /**
     * Example: the type string "diaporama" gives 107; an unknown string with slideshow 0 and video
     * 5 gives 110; nothing matching gives -1.
     */
    override val type: Int get() {
        if (mIntType == null) {
            mIntType = typeLookupMap[mType]
        }
        if (mIntType == null) {
            if (slideshow > 0) {
                mIntType = TYPE_SLIDESHOW
            } else if (video != 0L) {
                mIntType = TYPE_VIDEO
            }
        }
        return mIntType ?: -1
    }
    /**
     * A non-empty alternate section replaces the main one.
     */
    override val section get() = if (!TextUtils.isEmpty(mSectionAlt)) mSectionAlt else mSection
    override val videoDuration get() = mVideoDurationMs
    override val position get() = mPosition

    override fun hasMedia() = super.hasMedia()

}

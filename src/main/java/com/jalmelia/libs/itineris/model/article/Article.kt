package com.jalmelia.libs.itineris.model.article

import android.text.TextUtils
import com.jalmelia.libs.itineris.model.AbsListDeserializer
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.google.gson.annotations.SerializedName

open class Article : NimApiItem {
    @SerializedName("image")
    var image: ImageDetail? = null
    @SerializedName("image_url")
    protected var imageUrl: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("section")
    protected var mSection: String? = null
    @SerializedName("section_alt")
    private var sectionAlt: String? = null
    @SerializedName("alt_image_url")
    private var altImageUrl: String? = null
    @SerializedName("chapo")
    private var chapo: String? = null
    @SerializedName("date")
    protected var date: Int = 0 //in seconds
    @SerializedName("edit_date")
    protected var editDate: Int = 0 //in seconds
    @SerializedName("subsection")
    var subSection: String? = null
    @SerializedName("keywords")
    private var keywords: String? = null
    @SerializedName("tags")
    private var tags: String? = null
    @SerializedName("type")
    private var type: String? = null
    @SerializedName("article")
    private var articleId: Long = 0
    @SerializedName("title_mobile")
    private var titleMobile: String? = null
    @SerializedName("title_alt")
    private var titleAlt: String? = null
    @SerializedName("long_url")
    var longUrl: String? = null

    /**
     * Cached result of getType; it stays null while the type string matches none of the known
     * values.
     */
    private var itemType: Int? = null

    /**
     * Articles have no list position or attached video, so these are always 0.
     */
    override val position: Int
        get() = 0

    override val videoId: Long
        get() = 0

    override val videoDuration: Long
        get() = 0

    override fun getSection(): String? {
        // A non-empty sectionAlt takes precedence over section.
        return if (!TextUtils.isEmpty(sectionAlt)) {
            sectionAlt
        } else this.mSection
    }

    /**
     * Precedence is titleMobile, then titleAlt, then title; never null, "" when all are empty.
     */
    override fun getInterpretedTitle(): String? {
        return if (!TextUtils.isEmpty(titleMobile)) {
            titleMobile
        } else if (!TextUtils.isEmpty(titleAlt)) {
            titleAlt
        } else if (!TextUtils.isEmpty(title)) {
            title
        } else {
            ""
        }
    }

    override fun getCatcher(): String? {
        return chapo
    }

    /**
     * A non-empty imageUrl wins over the url of the nested image.
     */
    override fun getAvailableImageUrl(): String? {
        return when {
            !TextUtils.isEmpty(imageUrl) -> imageUrl
            else -> image?.url
        }
    }

    override fun getAltImageUrl(): String? {
        return altImageUrl
    }

    /**
     * Matching is case-insensitive; unknown or null types are retried on each call and fall back
     * to TYPE_SIMPLE.
     */
    override fun getType(): Int {
        if (itemType == null) {
            when {
                "media".equals(this.type, ignoreCase = true) -> itemType = Article.TYPE_MEDIA
                "webview".equals(this.type, ignoreCase = true) -> itemType = Article.TYPE_WEBVIEW
                "diaporama".equals(this.type, ignoreCase = true) -> itemType = Article.TYPE_DIAPORAMA
            }
        }
        return itemType ?: TYPE_SIMPLE
    }

    override fun getKeywords(): String? {
        return keywords
    }

    override fun getTags(): String? {
        return tags
    }

    override fun getDate(): Long {
        return date.toLong()
    }

    override fun getEditDate(): Long {
        return editDate.toLong()
    }

    override fun getId(): Long {
        return articleId
    }

    //parse the url to get the part that contains the filename
    val imageFileName: String?
        get() {
            // "a/b/pic.jpg" gives "pic.jpg"; a URL ending in "/" gives "".
            var ret: String? = null

            val imgUrl = getAvailableImageUrl()
            if (imgUrl != null) {
                val pathParts = imgUrl.split("/")
                // split always returns at least one element, so this check never fails.
                if (pathParts.isNotEmpty()) {
                    ret = pathParts[pathParts.size - 1]
                }
            }
            return ret
        }

    val dateInMs: Long
        get() {
            // Seconds to milliseconds, e.g. 1500 gives 1500000; the value is widened to Long
            // first, so it does not overflow.
            return getDate() * 1000
        }

    val editDateInMs: Long
        get() {
            return getEditDate() * 1000
        }

    class ArticlesListDeserializer : AbsListDeserializer<Article>() {
        /**
         * "article" is listed as an alternative id key, matching the JSON key of articleId.
         */
        override fun getAlternativeIdKeys(): Array<String> {
            return arrayOf("article")
        }

        override val genericTypeClass: Class<Article>
            get() = Article::class.java
    }

    companion object {
        const val TYPE_MEDIA = 0
        const val TYPE_WEBVIEW = 1
        const val TYPE_DIAPORAMA = 2
        /**
         * -1 keeps the fallback type apart from the three parsed types.
         */
        const val TYPE_SIMPLE = -1
    }
}

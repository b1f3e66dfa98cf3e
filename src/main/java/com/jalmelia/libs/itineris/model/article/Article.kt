/*
 * Models a news article that Gson builds from JSON and exposes through the NimApiItem interface.
 * Several getters choose between alternate fields: the first non-empty of titleMobile, titleAlt
 * and title; sectionAlt over section; and imageUrl over image.url. The type string is mapped to an
 * int constant, and the result is cached in itemType once a known string is found. Dates are
 * stored in seconds and converted to milliseconds on demand. A nested deserializer plugs the class
 * into the shared list deserializer, with "article" as an alternative id key.
 */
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
    private var mAltImageUrl: String? = null
    @SerializedName("chapo")
    private var chapo: String? = null
    @SerializedName("date")
    protected var mDate: Int = 0 //in seconds
    @SerializedName("edit_date")
    protected var mEditDate: Int = 0 //in seconds
    @SerializedName("subsection")
    var subSection: String? = null
    @SerializedName("keywords")
    private var mKeywords: String? = null
    @SerializedName("tags")
    private var mTags: String? = null
    @SerializedName("type")
    private var mType: String? = null
    @SerializedName("article")
    private var articleId: Long = 0
    @SerializedName("title_mobile")
    private var titleMobile: String? = null
    @SerializedName("title_alt")
    private var titleAlt: String? = null
    @SerializedName("long_url")
    var longUrl: String? = null

    /**
     * Cache for type; it stays null until the getter matches a known type string.
     */
    private var itemType: Int? = null

    /**
     * Position and the video fields return 0 here.
     */
    override val position: Int
        get() = 0

    override val videoId: Long
        get() = 0

    override val videoDuration: Long
        get() = 0

    override val section: String? get() {
        return if (!TextUtils.isEmpty(sectionAlt)) {
            sectionAlt
        } else this.mSection
    }

    override val interpretedTitle: String? get() {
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

    override val catcher: String? get() {
        return chapo
    }

    override val availableImageUrl: String? get() {
        return when {
            !TextUtils.isEmpty(imageUrl) -> imageUrl
            else -> image?.url
        }
    }

    override val altImageUrl: String? get() {
        return mAltImageUrl
    }

    /**
     * Matches mType case-insensitively, so "WebView" gives TYPE_WEBVIEW. An unknown or null mType
     * leaves the cache null, so the match is tried again on every call and TYPE_SIMPLE is
     * returned.
     */
    override val type: Int get() {
        if (itemType == null) {
            when {
                "media".equals(this.mType, ignoreCase = true) -> itemType = Article.TYPE_MEDIA
                "webview".equals(this.mType, ignoreCase = true) -> itemType = Article.TYPE_WEBVIEW
                "diaporama".equals(this.mType, ignoreCase = true) -> itemType = Article.TYPE_DIAPORAMA
            }
        }
        return itemType ?: TYPE_SIMPLE
    }

    override val keywords: String? get() {
        return mKeywords
    }

    override val tags: String? get() {
        return mTags
    }

    override val date: Long get() {
        return mDate.toLong()
    }

    override val editDate: Long get() {
        return mEditDate.toLong()
    }

    override val id: Long get() {
        return articleId
    }

    //parse the url to get the part that contains the filename
    val imageFileName: String?
        get() {
            var ret: String? = null

            val imgUrl = availableImageUrl
            if (imgUrl != null) {
                val pathParts = imgUrl.split("/")
                if (pathParts.isNotEmpty()) {
                    ret = pathParts[pathParts.size - 1]
                }
            }
            return ret
        }

    val dateInMs: Long
        get() {
            // Converts seconds to milliseconds, so a date of 1000 gives 1000000. An unset date of
            // 0 stays 0.
            return date * 1000
        }

    val editDateInMs: Long
        get() {
            return editDate * 1000
        }

    /**
     * Gives the list deserializer Article as the element class and "article" as an alternative id
     * key.
     */
    class ArticlesListDeserializer : AbsListDeserializer<Article>() {
        override fun getAlternativeIdKeys(): Array<String> {
            return arrayOf("article")
        }

        override fun getGenericTypeClass(): Class<Article>
            = Article::class.java
    }

    companion object {
        /**
         * These are the values returned by type; TYPE_SIMPLE covers any unrecognised or missing
         * type string.
         */
        const val TYPE_MEDIA = 0
        const val TYPE_WEBVIEW = 1
        const val TYPE_DIAPORAMA = 2
        const val TYPE_SIMPLE = -1
    }
}

/*
 * Models one navigation menu entry decoded from JSON, with optional nested sub-items, and maps its
 * type string and live-video provider string to integer codes. parseArray decodes a JSON array and
 * drops each entry whose type resolves to TYPE_UNKNOWN, while NonJsonMenuItemsFactory builds
 * entries in code instead. Both integer codes are resolved on first read and cached in private
 * fields. Equality and hashing follow homeTitle whenever it is set.
 */
package com.jalmelia.libs.itineris.model.config

import androidx.annotation.WorkerThread

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

open class MenuItem : Serializable {

    @SerializedName("id")
    var id: String? = null
    /**
     * Raw type string from JSON. It is only read through intType, which looks it up in
     * TYPE_LOOKUP_MAP.
     */
    @SerializedName("type")
    private var mType: String? = null
    @SerializedName("menu_title")
    var menuTitle: String? = null
        private set
    @SerializedName("home_title")
    var homeTitle: String? = null
        private set
    @SerializedName("url")
    open var url: String? = null
    @SerializedName("categoryId")
    var categoryId: Int = 0
        private set
    @SerializedName("sas_enabled")
    var isSasEnabled: Boolean= false
    @SerializedName("infeed_enabled")
    var isInFeedEnabled: Boolean = false
    @SerializedName("sub_items")
    var subItems: List<MenuItem>? = null
    /**
     * Cache for intType. The factory may set it directly, and in that case mType is never
     * consulted.
     */
    private var mIntType: Int? = null
    @SerializedName("icon")
    var iconId: String? = null

    @SerializedName("live_video_provider")
    var liveVideoProvider: String? = null
    /**
     * Cache for intLiveVideoProviderType, filled on first read from liveVideoProvider.
     */
    private var liveVideoProviderType: Int? = null
    @SerializedName("is_default_selected_tab")
    var isDefaultSelectedTab: Boolean? = null

    @SerializedName("feature_id")
    var featureId: String? = null

    @SerializedName("page_header")
    var pageHeader: String? = null

    /**
     * Resolves mType once: "VIDEOS" gives 5, while a null or unlisted string gives TYPE_UNKNOWN
     * (21). A failed lookup leaves the cache null, so the lookup runs again on each read.
     */
    val intType: Int
        get() {
            if (mIntType == null) {
                mIntType = TYPE_LOOKUP_MAP[mType]
            }
            return if (mIntType != null) mIntType!! else TYPE_UNKNOWN
        }

    /**
     * A missing or unlisted provider falls back to BRIGHTCOVE (2), and only "DAILYMOTION" gives 1.
     * The lookup is case-sensitive, so "dailymotion" also yields 2.
     */
    val intLiveVideoProviderType: Int
        get() {
            if (liveVideoProviderType == null) {
                liveVideoProviderType = LIVE_VIDEO_PROVIDER_TYPE_LOOKUP_MAP[liveVideoProvider]
            }
            return if (liveVideoProviderType != null) liveVideoProviderType!! else LIVE_VIDEO_PROVIDER_BRIGHTCOVE
        }

    /**
     * Kept consistent with equals: items with the same non-null homeTitle hash alike, and
     * otherwise the identity hash is used.
     */
    override fun hashCode(): Int {
        return homeTitle?.hashCode() ?: super.hashCode()
    }

    /**
     * Two items with equal non-null homeTitle are equal even if every other field differs. When
     * this item's homeTitle is null, identity comparison applies.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is MenuItem && homeTitle != null) homeTitle == other.homeTitle else super.equals(other)
    }

    object NonJsonMenuItemsFactory {
        /**
         * Builds an entry that does not come from JSON; subItems, liveVideoProvider and the other
         * unset fields keep their defaults.
         */
        fun createMenuItem(title: String?, titleHome: String?, menuTypeInt: Int, categoryId:Int, sasEnabled: Boolean, inFeedEnabled: Boolean, url: String, menuTypeString: String? = null): MenuItem {
            val item = MenuItem()
            item.menuTitle = title
            item.homeTitle = titleHome
            item.categoryId = categoryId
            item.isSasEnabled = sasEnabled
            item.isInFeedEnabled = inFeedEnabled
            item.url = url

            // A type string wins over the integer: with menuTypeString "RADIO" and menuTypeInt 2,
            // intType later reads 25. With no string, the integer is cached as given and the
            // lookup map is skipped.
            when{
                menuTypeString != null -> item.mType = menuTypeString
                else -> item.mIntType = menuTypeInt
            }
            return item
        }
    }

    companion object {

        const val TYPE_WEBVIEW = 1
        const val TYPE_ARTICLES = 2

        const val TYPE_ARTICLE_IMAGE_DETAIL = 20

        const val TYPE_PARAMS = 3
        const val TYPE_LIVE_VIDEO = 4
        const val TYPE_VIDEOS = 5
        const val TYPE_REPLAY = 6
        const val TYPE_LIVE_AUDIO = 7
        const val TYPE_FREQUENCIES = 8

        const val TYPE_DYNAMIC_HOME = 12
        const val TYPE_PODCASTS = 13
        const val TYPE_DIRECT_STUDIO = 17

        const val TYPE_MENU = 22
        const val TYPE_MENU_SECTION = 24
        const val TYPE_RADIO = 25
        const val TYPE_MULTI_PANE = 26

        /** The array returned by parseArray will never have this */
        const val TYPE_UNKNOWN = 21


        //Live Video Type
        const val LIVE_VIDEO_PROVIDER_DAILYMOTION = 1
        const val LIVE_VIDEO_PROVIDER_BRIGHTCOVE = 2

        /**
         * Keys must match the JSON strings exactly. Several use hyphens, such as "DYNAMIC-HOME",
         * and "SECTION" maps to TYPE_MENU_SECTION.
         */
        private val TYPE_LOOKUP_MAP = HashMap<String?, Int>()
        private val LIVE_VIDEO_PROVIDER_TYPE_LOOKUP_MAP = HashMap<String?, Int>()
        init {
            TYPE_LOOKUP_MAP["WEBVIEW"] = TYPE_WEBVIEW
            TYPE_LOOKUP_MAP["ARTICLES"] = TYPE_ARTICLES
            TYPE_LOOKUP_MAP["PARAMS"] = TYPE_PARAMS
            TYPE_LOOKUP_MAP["LIVEVIDEO"] = TYPE_LIVE_VIDEO
            TYPE_LOOKUP_MAP["VIDEOS"] = TYPE_VIDEOS
            TYPE_LOOKUP_MAP["REPLAY"] = TYPE_REPLAY
            TYPE_LOOKUP_MAP["LIVEAUDIO"] = TYPE_LIVE_AUDIO
            TYPE_LOOKUP_MAP["FREQUENCIES"] = TYPE_FREQUENCIES
            TYPE_LOOKUP_MAP["DYNAMIC-HOME"] = TYPE_DYNAMIC_HOME
            TYPE_LOOKUP_MAP["PODCASTS"] = TYPE_PODCASTS
            TYPE_LOOKUP_MAP["ARTICLE_IMAGE_DETAIL"] = TYPE_ARTICLE_IMAGE_DETAIL
            TYPE_LOOKUP_MAP["DIRECT-STUDIO"] = TYPE_DIRECT_STUDIO
            TYPE_LOOKUP_MAP["MENU"] = TYPE_MENU
            TYPE_LOOKUP_MAP["SECTION"] = TYPE_MENU_SECTION
            TYPE_LOOKUP_MAP["RADIO"] = TYPE_RADIO
            TYPE_LOOKUP_MAP["MULTI-PANE"] = TYPE_MULTI_PANE

            /////Live Video Provider
            LIVE_VIDEO_PROVIDER_TYPE_LOOKUP_MAP["DAILYMOTION"] = LIVE_VIDEO_PROVIDER_DAILYMOTION
            LIVE_VIDEO_PROVIDER_TYPE_LOOKUP_MAP["BRIGHTCOVE"] = LIVE_VIDEO_PROVIDER_BRIGHTCOVE
        }

        @Suppress("UNCHECKED_CAST")
        @Throws(JsonSyntaxException::class)
        @WorkerThread
        fun parseArray(itemsJsonArrayStr: String): List<MenuItem> {
            val listType = object : TypeToken<ArrayList<MenuItem>>() {}.type
            val list = Gson().fromJson<Any?>(itemsJsonArrayStr, listType) as List<MenuItem>

            //Remove items with no defined behaviour
            val iter = list.iterator()
            val processedList= arrayListOf<MenuItem>()
            while (iter.hasNext()) {
                val next = iter.next()
                if (next.intType != TYPE_UNKNOWN) {
                    processedList.add(next)
                }
            }
            return processedList
        }
    }

}

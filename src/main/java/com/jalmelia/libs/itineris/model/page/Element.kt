/*
 * Models one Gson-mapped page element: a type string and its items. The type is lowercased and
 * looked up in a static map to give one of the int constants below, and the result is cached per
 * instance. ElementsListDeserializer plugs this class into AbsListDeserializer and makes "type"
 * and "items" required keys.
 */
package com.jalmelia.libs.itineris.model.page

import com.jalmelia.libs.itineris.model.AbsListDeserializer
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashMap
import java.util.Locale

class Element : Serializable {

    @SerializedName("items")
    var items: List<Item>? = null

    @SerializedName("type")
    val type: String = ""

    /**
     * Null until getIntType first runs; the cached value is returned from then on.
     */
    private var mIntType: Int? = null

    @JvmName("getItemsAlias") fun getItems(): List<Item>? {
        return items
    }

    /**
     * The JvmName keeps this from clashing with the setter the items property already generates on
     * the JVM.
     */
    @JvmName("setItemsAlias") fun setItems(items: List<Item>?) {
        this.items = items
    }

    val intType: Int get() = getIntType()

    @JvmName("getIntTypeAlias") fun getIntType(): Int {
        // Example: "Article_Live" lowercases to "article_live" and gives LIVE_ARTICLE (1);
        // "podcast" is not in the map and gives UNKNOWN (-1).
        return mIntType ?: mapType(this.type).also { mIntType = it }
    }

    class ElementsListDeserializer : AbsListDeserializer<Element>() {
        override fun getGenericTypeClass(): Class<Element> {
            return Element::class.java
        }

        override fun getOtherMandatoryKeys(): Array<String> {
            return arrayOf("type", "items")
        }
    }

    companion object {
        const val UNKNOWN = -1
        const val ARTICLE = 0
        const val LIVE_ARTICLE = 1
        const val SLIDESHOW = 2
        const val OPINION = 3
        const val REPLAY = 4
        const val VIDEO = 5
        private val TAG = Element::class.java.simpleName

        private val sTypeLookupMap: MutableMap<String, Int> = HashMap()

        private fun mapType(typeStr: String?): Int {
            if (typeStr == null) {
                return UNKNOWN
            }

            // Lowercasing follows the default locale's rules before the lookup.
            val typeLower = typeStr.lowercase(Locale.getDefault())
            return sTypeLookupMap[typeLower] ?: UNKNOWN

        }

        init {
            sTypeLookupMap["article"] = ARTICLE
            // Several strings share one constant, so both "article" and "articletest" give
            // ARTICLE.
            sTypeLookupMap["articletest"] = ARTICLE
            sTypeLookupMap["article_live"] = LIVE_ARTICLE
            sTypeLookupMap["live"] = LIVE_ARTICLE
            sTypeLookupMap["diaporama"] = SLIDESHOW
            sTypeLookupMap["article_opinion"] = OPINION
            sTypeLookupMap["emission_detail_bloc"] = REPLAY
            sTypeLookupMap["video"] = VIDEO
        }
    }
}

/*
 * Models one Gson-mapped page section: a title, a template name and its elements. The template
 * string is turned into one of the int constants below through a static map on first request and
 * cached per instance. ContentsListDeserializer plugs this class into AbsListDeserializer and
 * makes "elements" a required key.
 */
package com.jalmelia.libs.itineris.model.page

import com.jalmelia.libs.itineris.model.AbsListDeserializer
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Content : Serializable {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("template")
    protected var template: String? = null

    @SerializedName("elements")
    var elements: List<Element>? = null

    /**
     * Null until getIntTemplate first runs; after that the cached value is returned even if
     * template changes.
     */
    private var mIntTemplate: Int? = null

    /**
     * The JvmName keeps this from clashing with the getter the elements property already generates
     * on the JVM.
     */
    @JvmName("getElementsAlias") fun getElements(): List<Element>? {
        return elements
    }

    val intTemplate: Int get() = getIntTemplate()

    @JvmName("getIntTemplateAlias") fun getIntTemplate(): Int {
        // Keys are matched exactly: "paire" gives PAIR (1), while "Paire", an unknown name or a
        // null template gives DEFAULT (0).
        return mIntTemplate ?: (templateLookupMap[template] ?: DEFAULT).also { mIntTemplate = it }
    }

    class ContentsListDeserializer : AbsListDeserializer<Content>() {
        override fun getOtherMandatoryKeys(): Array<String> {
            return arrayOf("elements")
        }

        override fun getGenericTypeClass(): Class<Content> {
            return Content::class.java
        }
    }

    companion object {
        const val DEFAULT = 0
        const val PAIR = 1
        const val NEWS_FEED = 2
        const val EVENT = 3
        const val SUPER_EVENT = 4
        const val SIMPLE = 5
        const val QUOTE = 6
        const val SLIDER = 7
        const val IMAGE = 8
        const val AD = 9
        const val IN_FEED = 10
        const val LIVE_VIDEO = 11

        /**
         * Filled once in the init block below and only read afterwards.
         */
        private val templateLookupMap = HashMap<String, Int>()

        //template value
        init {
            templateLookupMap["default"] = DEFAULT
            templateLookupMap["paire"] = PAIR
            templateLookupMap["filinfo"] = NEWS_FEED
            templateLookupMap["event"] = EVENT
            templateLookupMap["superevent"] = SUPER_EVENT
            templateLookupMap["simple"] = SIMPLE
            templateLookupMap["citation"] = QUOTE
            templateLookupMap["slider"] = SLIDER
            templateLookupMap["image"] = IMAGE
            templateLookupMap["ad"] = AD
            templateLookupMap["inFeed"] = IN_FEED
            templateLookupMap["liveVideo"] = LIVE_VIDEO
        }
    }
}

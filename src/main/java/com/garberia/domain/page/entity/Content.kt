/*
 * Turns a content block's string template into an integer layout code. The code is resolved on the
 * first call to getIntTemplate and kept in mIntTemplate for later calls.
 */
package com.garberia.domain.page.entity

interface Content {
    var template: String?
    var mIntTemplate: Int?
    var title: String?
    val elements: List<Element>?

    fun getIntTemplate(): Int {
        // The lookup is case-sensitive and falls back to DEFAULT: "slider" gives 7, while
        // "Slider", an unlisted name or a null template gives 0. Once a code is cached, later
        // changes to template are ignored unless mIntTemplate is set back to null.
        if (mIntTemplate == null) {
            mIntTemplate = templateLookupMap[template]
            if (mIntTemplate == null) {
                mIntTemplate = DEFAULT
            }
        }
        return mIntTemplate!!
    }

    companion object {
        /**
         * Keyed by String? so that a null template can be looked up directly; the lookup then
         * misses and the caller falls back.
         */
        private val templateLookupMap: HashMap<String?, Int> = HashMap()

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

        const val DEFAULT: Int = 0
        const val PAIR: Int = 1
        const val NEWS_FEED: Int = 2
        const val EVENT: Int = 3
        const val SUPER_EVENT: Int = 4
        const val SIMPLE: Int = 5
        const val QUOTE: Int = 6
        const val SLIDER: Int = 7
        const val IMAGE: Int = 8
        const val AD: Int = 9
        const val IN_FEED: Int = 10
        const val LIVE_VIDEO: Int = 11
    }
}

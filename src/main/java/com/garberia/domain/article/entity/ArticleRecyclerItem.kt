/*
 * Describes one row of an article list as an integer type code plus an untyped, mutable payload.
 * The companion holds the codes that a row's type is compared against, and a range check that
 * separates page codes from the unknown marker.
 */
package com.garberia.domain.article.entity

interface ArticleRecyclerItem {

    val type: Int

    /**
     * Declared as Any?, so a reader has to cast it according to type. Because it is a var, the
     * payload can be replaced after the item is built.
     */
    var data: Any?

    companion object {
        const val TYPE_UNKNOWN = 666

        const val TYPE_SECTION = 101
        const val TYPE_TITLE = 102
        const val TYPE_PARAGRAPH = 105
        const val TYPE_DATE = 104
        const val TYPE_CHAPO = 109
        const val TYPE_IMAGE = 108
        const val TYPE_VIDEO = 107
        const val TYPE_BIG_SECTION = 120
        const val TYPE_ENCADRE = 121
        const val TYPE_POLL = 113
        const val TYPE_LIVE = 122
        const val TYPE_EXTERNAL_VIDEO = 123
        const val TYPE_SECTION_SEPARATOR = 118
        const val TYPE_INTERTITRE = 117
        const val TYPE_AUTHOR = 128
        const val TYPE_SMALL_INTERTITRE = 141
        const val TYPE_VIDEO_INFORMATION = 130
        const val TYPE_SHARE_BUTTON = 131
        const val TYPE_RELATED_VIDEO = 129
        const val TYPE_EMBED = 126
        const val TYPE_MAIN_IMAGE = 127
        const val TYPE_MELSADEX_AD = 500
        const val TYPE_BLOCKQUOTE = 140

        const val TYPE_EMBED_BUTTON = 135

        // True for any value from 101 to 500 inclusive, so TYPE_MELSADEX_AD (500) counts and
        // TYPE_UNKNOWN (666) does not; new page types must stay in this range.
        fun isAPageItemType(type: Int): Boolean {
            return type in 101..500
        }
    }
}

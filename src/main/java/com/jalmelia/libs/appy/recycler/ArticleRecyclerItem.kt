/*
 * Models one row of an article list as an Int view type code plus an optional payload. The
 * companion object holds the type codes and a helper that tests whether a code falls in the page
 * item range.
 */
package com.jalmelia.libs.appy.recycler

/**
 * data is mutable and untyped, so each reader must cast it to whatever its type code implies.
 */
class ArticleRecyclerItem(val type: Int, var data: Any? = null) {
    companion object {
        /**
         * 666 lies between TYPE_SECTION (101) and TYPE_MELSADEX_AD (500), so
         * isAPageItemType(TYPE_UNKNOWN) returns true. Any unlisted code in that range also passes.
         */
        const val TYPE_UNKNOWN = 666

        const val TYPE_SECTION = 101
        const val TYPE_TITLE = 102

        const val TYPE_DATE = 104
        const val TYPE_PARAGRAPH = 105
        const val TYPE_IMAGE = 108
        const val TYPE_CHAPO = 109
        const val TYPE_VIDEO = 107
        const val TYPE_ARTICLE_SLIDESHOW = 125

        const val TYPE_POLL = 113
        const val TYPE_INTER_TITRE = 117
        const val TYPE_BIG_SECTION = 120
        const val TYPE_ENCADRE = 121
        const val TYPE_LIVE = 122
        const val TYPE_SECTION_SEPARATOR = 118
        const val TYPE_EXTERNAL_VIDEO = 123

        const val TYPE_EMBED = 126
        const val TYPE_EMBED_BUTTON = 135
        const val TYPE_MAIN_IMAGE = 127
        const val TYPE_AUTHOR = 128

        const val TYPE_RELATED_VIDEO = 129
        const val TYPE_VIDEO_INFORMATION = 130

        const val TYPE_SHARE_BUTTON = 131
        const val TYPE_MELSADEX_AD = 500

        /**
         * Checks whether [type] lies in the page item range, from [TYPE_SECTION] to [TYPE_MELSADEX_AD].
         */
        fun isAPageItemType(type: Int) = type.let { viewItemType ->
            viewItemType >= TYPE_SECTION && viewItemType <= TYPE_MELSADEX_AD
        }
    }
}

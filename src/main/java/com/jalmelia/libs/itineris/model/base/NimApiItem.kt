/*
 * Declares the read-only contract shared by API content items: id, type code, titles, image URLs,
 * position, dates, text metadata and video fields. Only categories has a default, which returns
 * null, so implementers may leave it out.
 */
package com.jalmelia.libs.itineris.model.base

import java.io.Serializable

interface NimApiItem : Serializable {
    val id: Long
    val type: Int
    val interpretedTitle: String?
    val altImageUrl: String?
    val availableImageUrl: String?
    val position: Int
    val date: Long
    val editDate: Long
    val keywords: String?
    val section: String?
    val categories: String?
        get() = null
    val tags: String?
    val catcher: String?
    val videoId: Long
    val videoDuration: Long

    // Aliases for the callers that read these as getters.
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getSectionAlias") fun getSection(): String? = section
    /**
     * Each alias gets its own JVM name because the property of the same name already compiles to a
     * getter with the plain name.
     */
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getInterpretedTitleAlias") fun getInterpretedTitle(): String? = interpretedTitle
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getCatcherAlias") fun getCatcher(): String? = catcher
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getDateAlias") fun getDate(): Long = date
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getVideoDurationAlias") fun getVideoDuration(): Long = videoDuration
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getKeywordsAlias") fun getKeywords(): String? = keywords

    /**
     * True for type 101 or 0 whatever the video id, and for any type whose videoId is positive.
     */
    fun hasMedia(): Boolean = (type == 101 || type == 0
            || videoId > 0)
}

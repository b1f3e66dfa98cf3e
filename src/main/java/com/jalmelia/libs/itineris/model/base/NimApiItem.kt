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

    /**
     * Type 101, type 0 or any positive video id counts as having media.
     */
    fun hasMedia(): Boolean = (type == 101 || type == 0
            || videoId > 0)
}

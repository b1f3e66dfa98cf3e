/*
 * Carries a show as Gson reads it from JSON or as code builds it through the constructor, and it
 * can be serialized to pass between screens. parseArray reads a whole JSON array. The three
 * mutable fields are set after construction.
 */
package com.jalmelia.libs.itineris.model

import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/**
 * A show of the remote configuration's shows slider, or one made from a podcast program
 * ([PodcastProgram.asShow]). The single channel and summary are filled from its podcast program.
 */
class Show(
    @SerializedName("thumbnail_image") val thumbnailImage: String?,
    @SerializedName("detail_image") val detailImage: String?,
    @SerializedName("program_title") val programTitle: String,
    @SerializedName("title_icon") val titleIcon: String?,
    @SerializedName("presenters") val presenters: List<String>?,
    @SerializedName("schedule") val schedule: String?,
    @SerializedName("fb_url") val fbUrl: String?,
    @SerializedName("twitter_url") val twitterUrl: String?,
    @SerializedName("articles_category") val articlesCategory: String?,
    @SerializedName("videos_category") val videosCategory: String?,
    @SerializedName("has_podcasts") val hasPodcasts: Boolean,
    @SerializedName("is_sas_enabled") val isSasEnabled: Boolean
) : Serializable {

    /**
     * Gson writes id and isInFeedEnabled by reflection even though they are vals. A show built
     * through the constructor keeps 0 and false.
     */
    @SerializedName("id")
    val id: Int = 0

    @SerializedName("is_infeed_enabled")
    val isInFeedEnabled: Boolean = false

    var programSingleChannelTitle: String? = null
    var programSingleChannelUrl: String? = null
    var programSummary: String? = null

    companion object {
        @Throws(JsonSyntaxException::class)
        @WorkerThread
        fun parseArray(json: String): List<Show>? {
            // The anonymous TypeToken keeps the element type, so Gson builds Show objects rather
            // than maps.
            val listType = object : TypeToken<ArrayList<Show>>() {}.type
            return Gson().fromJson(json, listType)
        }
    }
}

package com.jalmelia.libs.itineris.model.recommendation

import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * Outbrain configuration.
 */
class OutbrainData {

    /**
     * The key spelling must match the JSON exactly, or the flag stays false.
     */
    @SerializedName("article_recommandations_enabled")
    var enableArticleRecommendations: Boolean = false

    @SerializedName("article_widget_id")
    var articleWidgetId: String? = null

    /**
     * Gson sets fields by reflection, so a JSON null here can leave these lists null despite the
     * non-null type.
     */
    @SerializedName("infeed_home_list")
    var homeInFeedList = emptyList<ListInFeedData>()

    @SerializedName("infeed_general_list")
    var generalInFeedList = emptyList<ListInFeedData>()

//region Json parsing
    companion object {
        /**
         * Parse an instance of [OutbrainData] from raw JSON.
         *
         * @param jsonStr JSON
         *
         * @return Parsed [OutbrainData]
         *
         * @throws JsonSyntaxException JSON malformed
         */
        @WorkerThread
        @Throws(JsonSyntaxException::class)
        fun parse(jsonStr: String): OutbrainData {
            // The TypeToken keeps the full type information for Gson.
            val type = object : TypeToken<OutbrainData>() {}.type
            // Returns null for empty input.
            return Gson().fromJson<OutbrainData>(jsonStr, type)
        }
    }
//endregion
}

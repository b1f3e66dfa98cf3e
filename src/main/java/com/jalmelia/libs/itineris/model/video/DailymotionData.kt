package com.jalmelia.libs.itineris.model.video

import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * Live player information for Dailymotion.
 */
class DailymotionData {

    @SerializedName("live_id")
    var liveId: String? = null

    @SerializedName("live_title")
    var liveTitle: String? = null

    @SerializedName("live_subtitle")
    var liveSubtitle: String? = null

//region Json parsing
    companion object {
        /**
         * Parse an instance of [DailymotionData] from raw JSON.
         *
         * @param jsonStr JSON
         *
         * @return Parsed [DailymotionData], or null if parsing failed
         */
        @WorkerThread
        @Throws(JsonSyntaxException::class)
        fun parse(jsonStr: String): DailymotionData? {
            var data: DailymotionData? = null
            // Every exception is caught here, so callers get null instead of a JsonSyntaxException
            // despite the throws declaration.
            try {
                val type = object : TypeToken<DailymotionData>() {}.type
                data = Gson().fromJson<DailymotionData>(jsonStr, type)
            } catch (e: Exception) {
                // parsing errors yield null
            }

            // Null either when parsing failed or when the input was empty.
            return data
        }
    }
//endregion
}

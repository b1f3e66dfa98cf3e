package com.jalmelia.libs.itineris.model.video

import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable

data class BrightcoveBrand(
    @SerializedName("brand_identifier") var brandId: Int = 0,
    @SerializedName("client_identifier") var clientId: String? = null,
    @SerializedName("live_video_identifier") var liveVideoId: String? = null,
    @SerializedName("live_video_vertical_identifier") var verticalLiveVideoId: String? = null,
    @SerializedName("live_player_policy_key") var livePlayerPolicyKey: String? = null,
    @SerializedName("vod_player_policy_key") var vodPlayerPolicyKey: String? = null
) : Serializable {

    /**
     * Known brands with fixed numeric IDs; isBrandIdValid checks the parsed list, not this enum.
     */
    enum class Brand(val brandName: String, val brandId: Int) {
        BFMTV("bfmtv", 1),
        BFMBUSINESS("bfmbusiness", 2),
        BFMPARIS("bfmparis", 100),
        BFMLYON("bfmlyon", 69),
        BFMLILLE("bfmlille", 59),
        BFMGRANDLITTORAL("bfmgrandlittoral", 62),
        RMC("rmc", 5),
        ZEROUNNET("zerounnet", 6)
    }

//region Misc
    override fun hashCode(): Int {
        // Identity rests on brandId alone, so two brands with the same ID but different keys are
        // equal.
        return brandId
    }

    override fun equals(other: Any?): Boolean {
        // Keep consistent with hashCode: both use only brandId.
        return (other is BrightcoveBrand && brandId == other.brandId)
    }
//endregion

//region Json parsing
    companion object {
        /** List of [BrightcoveBrand] */
        lateinit var brightcoveBrandList: List<BrightcoveBrand>

        @JvmName("setBrightcoveBrandListAlias") fun setBrightcoveBrandList(list: List<BrightcoveBrand>) { brightcoveBrandList = list }

        /**
         * Parse an array of [BrightcoveBrand] from raw JSON.
         *
         * @param brandsJsonArrayStr JSON array
         *
         * @return List of [BrightcoveBrand]
         *
         * @throws JsonSyntaxException JSON malformed
         */
        @WorkerThread
        @Throws(JsonSyntaxException::class)
        fun parseArray(brandsJsonArrayStr: String): List<BrightcoveBrand> {
            // An ArrayList TypeToken makes Gson build a concrete list of BrightcoveBrand.
            val listType = object : TypeToken<ArrayList<BrightcoveBrand>>() {}.type
            return Gson().fromJson<List<BrightcoveBrand>>(brandsJsonArrayStr, listType)
        }

        /**
         * Check whether a brand ID is valid or not.
         *
         * @param brandId Brand ID
         *
         * @return True if valid, else false
         */
        fun isBrandIdValid(brandId: Int): Boolean {
            // Uses the parsed list, so an ID in the enum but not in the JSON is invalid.
            return brightcoveBrandList.any { it.brandId == brandId }
        }
    }
//endregion
}

/*
 * Holds ad-server settings read from JSON: site, format and page ids, the server URL, two targets
 * and the ad slots for general and home lists. parse builds an instance with Gson, and because the
 * class has a no-arg constructor, any key missing from the JSON keeps the default set here.
 */
package com.jalmelia.libs.itineris.model.ad

import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class SasData {

    @SerializedName("site_id")
    var siteId = 0

    @SerializedName("splash_screen_format_id")
    var splashScreenFormatId = 0

    @SerializedName("general_page_id")
    var generalPageId = 0

    @SerializedName("home_page_id")
    var homePageId = 0

    @SerializedName("sas_url")
    var sasUrl = "https://ads.example"

    @SerializedName("home_target")
    var homeTarget = "home"

    @SerializedName("replay_target")
    var replayTarget = "replay"

    @SerializedName("general_list_ads")
    var generalListAds: List<ListAdData> = emptyList()

    @SerializedName("home_list_ads")
    var homeListAds: List<ListAdData> = emptyList()

    companion object {

        @Throws(JsonSyntaxException::class)
        @WorkerThread
        fun parse(jsonStr: String): SasData {
            // The TypeToken hands Gson the full target type; malformed JSON throws
            // JsonSyntaxException to the caller.
            val type = object : TypeToken<SasData>() {}.type
            return Gson().fromJson(jsonStr, type)
        }
    }
}

/*
 * Holds one frequency entry read by Gson from JSON: a position plus town and value strings, with
 * setters private to the class.
 */
package com.jalmelia.libs.itineris.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Frequency : Serializable {
    @SerializedName("latitude")
    var latitude: Double = 0.0
        private set

    @SerializedName("longitude")
    var longitude: Double = 0.0
        private set

    @SerializedName("freqVille")
    var townFrequency: String? = null
        private set

    @SerializedName("freqValeur")
    var valueFrequency: String? = null
        private set

    // Aliases for the callers that read these as getters.
    @JvmName("getLatitudeAlias") fun getLatitude() = latitude
    /**
     * Each alias returns its property's value under a separate JVM name, so it does not clash with
     * the generated getter.
     */
    @JvmName("getLongitudeAlias") fun getLongitude() = longitude
    @JvmName("getTownFrequencyAlias") fun getTownFrequency() = townFrequency
    @JvmName("getValueFrequencyAlias") fun getValueFrequency() = valueFrequency

}

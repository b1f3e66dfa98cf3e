package com.jalmelia.libs.itineris.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The model for a live object which is received from the backend
 */
class Live : Serializable {

    /**
     * Type codes for links; the Live model itself stores only the url.
     */
    companion object {
        /**
         * The type code for an audio live link
         */
        const val TYPE_AUDIO = 0

        /**
         * The type code for a video live link
         */
        const val TYPE_VIDEO = 1
    }

    /**
     * Filled only by Gson; null if the backend omits the url.
     */
    @SerializedName("url")
    var url: String? = null
        private set

}

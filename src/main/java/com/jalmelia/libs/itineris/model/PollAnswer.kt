/*
 * Holds one poll answer read by Gson from the keys answer_id, percentage and value, with setters
 * private to the class.
 */
package com.jalmelia.libs.itineris.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Class that represents a single poll answer
 */
class PollAnswer : Serializable {

    @SerializedName("answer_id")
    var id: Long = 0
        private set

    @SerializedName("percentage")
    var percentage: Int = 0
        private set

    @SerializedName("value")
    var value: String? = null
        private set

}

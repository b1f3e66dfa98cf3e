/*
 * Gson model of one list ad slot: a format_id and an after_position, both defaulting to 0.
 */
package com.jalmelia.libs.itineris.model.ad

import com.google.gson.annotations.SerializedName

class ListAdData {
    @SerializedName("format_id")
    var formatId = 0

    @SerializedName("after_position")
    var afterPosition = 0
}

/*
 * Gson fills widget_id and after_position; a missing after_position stays 0, while a missing
 * widget_id makes reading widgetId throw.
 */
package com.jalmelia.libs.itineris.model.recommendation

import com.google.gson.annotations.SerializedName

class ListInFeedData {
    @SerializedName("widget_id")
    lateinit var widgetId: String

    @SerializedName("after_position")
    var afterPosition: Int = 0
}

/*
 * Gson-mapped named entry with a URL and an image fallback URL, all mutable and nullable; Radio
 * holds a list of these.
 */
package com.jalmelia.libs.itineris.model.config

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Flash : Serializable {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("image_fallback_url")
    var imageFallbackUrl: String? = null
}

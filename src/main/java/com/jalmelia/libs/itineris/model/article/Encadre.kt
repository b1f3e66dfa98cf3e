/*
 * Gson model of an Encadre block: a title, text and an image held in an ImageDetailWrapper, all
 * nullable.
 */
package com.jalmelia.libs.itineris.model.article

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Encadre : Serializable {
    @SerializedName("title")
    var title: String? = null
    @SerializedName("text")
    var text: String? = null
    @SerializedName("image")
    var image: ElementWrapper.ImageDetailWrapper? = null
}

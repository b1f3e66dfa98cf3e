/*
 * Holds image metadata decoded by Gson that is read-only outside the class, though subclasses may
 * also set url. imageFileName and getImageFileName both return the last slash-separated segment of
 * url.
 */
package com.jalmelia.libs.itineris.model.article

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Suppress("unused")
open class ImageDetail : Serializable {
    @SerializedName("image_url")
    open var url: String? = null
        protected set
    @SerializedName("image_width")
    var width: Int = 0
        private set
    @SerializedName("image_height")
    var height: Int = 0
        private set
    @SerializedName("image_copyright")
    var copyright: String? = null
        private set
    @SerializedName("image_caption")
    var caption: String? = null
        private set

    val imageFileName: String? get() = getImageFileName()

    @SuppressWarnings("unused")
    @JvmName("getImageFileNameAlias") fun getImageFileName(): String? {
        val imageUrl = url
        val splittedUrl = imageUrl?.split("/")
        val splittedUrlSize = splittedUrl?.size ?: 0
        // Example: "a/b/c.jpg" splits into three parts and yields "c.jpg". A URL with no slash
        // comes back whole, and a null url gives null.
        return if (splittedUrlSize >0 && splittedUrl != null) splittedUrl[splittedUrlSize-1] else null
    }

}

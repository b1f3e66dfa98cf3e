/*
 * Holds an image URL that Gson fills from "image_url"; outside the class it can be set only by
 * NonJsonImageFactory, which builds an Image from a Slideshow's image.
 */
package com.jalmelia.libs.itineris.model.page

import com.jalmelia.libs.itineris.model.Slideshow
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Image : Serializable {

    @SerializedName("image_url")
    var imageUrl: String? = null
        private set

    object NonJsonImageFactory {
        fun createImageFromSlideshow(slideshow: Slideshow?): Image {
            val image = Image()
            // If slideshow or its image is null, an Image with a null imageUrl is returned.
            slideshow?.image?.let {
                image.imageUrl = it.url
            }
            return image
        }
    }
}

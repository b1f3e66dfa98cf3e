/*
 * Gson maps one slide from JSON by the serialized names. Its nested deserializer gives
 * AbsListDeserializer the slide class and "image" as the alternative id key, the same key the
 * image URL is read from.
 */
package com.jalmelia.libs.itineris.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One slide of a [Slideshow]: its image URL and texts.
 */
class SlideshowItem : Serializable {
    @SerializedName("image")
    var image: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("copyrights")
    var copyrights: String? = null
    @SerializedName("url")
    var url: String? = null

    class SlideShowItemsListDeserializer : AbsListDeserializer<SlideshowItem>() {
        override fun getAlternativeIdKeys(): Array<String> = arrayOf("image")
        override fun getGenericTypeClass(): Class<SlideshowItem> = SlideshowItem::class.java
    }
}

/*
 * Gson maps a slideshow from the API's JSON by the serialized names, with its slides read into
 * items as SlideshowItem objects. The nested deserializer supplies the type that
 * AbsListDeserializer builds.
 */
package com.jalmelia.libs.itineris.model

import com.google.gson.annotations.SerializedName
import com.jalmelia.libs.itineris.model.article.ImageDetail
import java.io.Serializable

/**
 * A slideshow (diaporama): its texts, cover image, dates in seconds and its slides.
 */
class Slideshow : Serializable {
    @SerializedName("slideshow")
    var slideshowId: Long = 0
    @SerializedName("title")
    var title: String? = null
    @SerializedName("title_alt")
    var titleAlt: String? = null
    @SerializedName("title_mobile")
    var titleMobile: String? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("long_url")
    var url: String? = null
    /**
     * Both dates stay 0 when their key is absent.
     */
    @SerializedName("date")
    var date: Long = 0
    @SerializedName("update_date")
    var updateDate: Long = 0
    @SerializedName("image_url")
    var imageUrl: String? = null
    @SerializedName("image")
    var image: ImageDetail? = null
    @SerializedName("items")
    var items: List<SlideshowItem>? = null

    /**
     * A non-empty image URL wins over the url of the nested image.
     */
    val availableImageUrl: String?
        get() = if (!imageUrl.isNullOrEmpty()) imageUrl else image?.url

    /**
     * Gives AbsListDeserializer the class to build and "slideshow" as the alternative id key,
     * which is the same JSON key that slideshowId is read from.
     */
    class SlideShowsListDeserializer : AbsListDeserializer<Slideshow>() {
        override fun getAlternativeIdKeys(): Array<String> = arrayOf("slideshow")
        override fun getGenericTypeClass(): Class<Slideshow> = Slideshow::class.java
    }
}

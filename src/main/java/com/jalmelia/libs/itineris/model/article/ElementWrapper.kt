/*
 * Wraps one block of an article body as a type string plus a typed payload, with one subclass per
 * payload kind. The Gson deserializer reads "type" to choose the payload. "encadre", "image" and
 * "slideshow" parse "element" into objects. "video" prefers a valid "payload" object and otherwise
 * reads "element" as a long id. Any other type takes "element" as a string. A missing type, or any
 * exception while parsing, yields a wrapper with null type and data instead of failing.
 */
package com.jalmelia.libs.itineris.model.article

import android.util.Log
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.video.Video
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import java.io.Serializable
import java.lang.reflect.Type

open class ElementWrapper<T>(val type: String?,
                             val data: T?) : Serializable {

    class EncadreWrapper(type: String, element: Encadre) : ElementWrapper<Encadre>(type, element)
    class SlideshowWrapper(type: String, element: Slideshow) : ElementWrapper<Slideshow>(type, element)
    class LongWrapper(type: String, element: Long) : ElementWrapper<Long>(type, element)
    class StringWrapper(type: String?, element: String?) : ElementWrapper<String>(type, element)
    class VideoWrapper(type: String, element: Video) : ElementWrapper<Video>(type, element)
    class ImageDetailWrapper(type: String, element: ImageDetail) : ElementWrapper<ImageDetail>(type, element)

    class ElementWrapperDeserializer : JsonDeserializer<ElementWrapper<*>> {

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ElementWrapper<*>? {
            try {
                // A missing "type" key gives null, which skips straight to the empty fallback
                // below.
                val type = if (json.asJsonObject.get("type") != null) {
                    json.asJsonObject.get("type").asString
                } else {
                    null
                }

                if (type != null) {
                    val elementJson = json.asJsonObject.get("element")
                    val payloadJson = json.asJsonObject.get("payload")
                    when (type) {
                        // A fresh Gson parses each payload, so these nested objects are read
                        // without any adapters registered on the calling Gson.
                        TYPE_ENCADRE -> return EncadreWrapper(type, Gson().fromJson(elementJson.toString(), Encadre::class.java))
                        TYPE_IMAGE -> return ImageDetailWrapper(type, Gson().fromJson(elementJson.toString(), ImageDetail::class.java))
                        TYPE_SLIDESHOW -> return SlideshowWrapper(type, Gson().fromJson(elementJson.toString(), Slideshow::class.java))
                        TYPE_VIDEO -> {
                            var video: Video? = null

                            if (payloadJson != null) {
                                try {
                                    // Only a payload that passes isJsonVideoPayloadValid becomes a
                                    // Video; an invalid or malformed one leaves video null.
                                    video = if (Video.VideosListDeserializer.Companion.isJsonVideoPayloadValid(payloadJson.asJsonObject)) {
                                        Gson().fromJson(payloadJson.toString(), Video::class.java)
                                    } else {
                                        null
                                    }
                                } catch (e: JsonSyntaxException) {
                                    Log.e(TAG, "Failed to parse video details", e)
                                }

                            }

                            // For example, {"type":"video","element":42} with no payload yields a
                            // LongWrapper holding 42.
                            return if (video != null) {
                                VideoWrapper(type, video)
                            } else {
                                LongWrapper(type, elementJson.asLong)
                            }
                        }
                        else -> return StringWrapper(type, elementJson.asString)
                    }
                }

            } catch (e: Exception) {
                // Catches failures such as json that is not an object or an element of the wrong
                // shape; the error is logged and the fallback below is returned.
                Log.e(TAG, "failed to parse element wrapper ", e)
            }

            // Reached on a missing type or any failure, so callers receive a StringWrapper with
            // null type and data rather than null.
            return StringWrapper(null, null)
        }

        companion object {
            private val TAG = ElementWrapperDeserializer::class.java.simpleName
        }
    }

    /**
     * The JVM names are changed so these do not clash with the getters generated for the type and
     * data properties.
     */
    @JvmName("getTypeAlias") fun getType(): String? {
        return type
    }

    @JvmName("getDataAlias") fun getData(): T? {
        return data
    }

    companion object {
        /**
         * These are the type strings that may appear in JSON. Only encadre, image, slideshow and
         * video get dedicated payload parsing; the rest fall through to StringWrapper.
         */
        const val TYPE_PARAGRAPHE = "paragraphe"
        const val TYPE_EXTERNAL_VIDEO = "external_video"
        const val TYPE_IMAGE = "image"
        const val TYPE_INTERTITRE = "intertitre"
        const val TYPE_ENCADRE = "encadre"
        const val TYPE_SLIDESHOW = "slideshow"
        const val TYPE_EMBED = "embed"
        const val TYPE_VIDEO = "video"
        const val TYPE_LIVE = "live"
        const val TYPE_CHAPO = "chapo"
        const val TYPE_POLL = "poll"
    }
}

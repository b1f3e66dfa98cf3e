/*
 * Turns one JSON object holding type, element and payload keys into a typed ElementWrapper chosen
 * by the type string. Image and encadre elements are parsed into objects, video gets a parsed
 * payload or a numeric id, and any other type keeps the element as text. Any exception is logged
 * and ends in a wrapper whose type and data are both null.
 */
package com.garberia.app.legacy.api.deserializer

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.garberia.app.legacy.api.model.article.EncadreImpl
import com.garberia.app.legacy.api.model.article.EncadreWrapperImpl
import com.garberia.app.legacy.api.model.article.ImageDetailImpl
import com.garberia.app.legacy.api.model.article.ImageDetailWrapperImpl
import com.garberia.app.legacy.api.model.article.LongWrapperImpl
import com.garberia.app.legacy.api.model.article.StringWrapperImpl
import com.garberia.app.legacy.api.model.article.VideoWrapperImpl
import com.garberia.app.legacy.api.model.video.VideoImpl
import com.garberia.app.legacy.utils.Loggable
import com.garberia.domain.article.entity.ElementWrapper
import com.garberia.domain.article.entity.Encadre
import java.lang.reflect.Type

class ElementWrapperDeserializer: JsonDeserializer<ElementWrapper<*>>,
    Loggable {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ElementWrapper<*>? {
        try {
            // A missing type key skips the let block and reaches the empty wrapper at the end; a
            // JSON null type throws in asString and lands in the catch with the same result.
            val type = if (json.asJsonObject?.get("type") != null)
                json.asJsonObject?.get("type")?.asString else null

            type?.let {
                val data = json.asJsonObject.get("element")
                val payload = json.asJsonObject.get("payload")

                when (type) {
                    "image" -> {
                        // A fresh Gson is built per call, so the passed context is not used for
                        // nested elements.
                        val detail = Gson().fromJson(data.toString(), ImageDetailImpl::class.java)

                        return ImageDetailWrapperImpl(
                            type,
                            detail
                        )
                    }
                    "video" -> {
                        // The payload is parsed only if VideoImpl accepts it, and a syntax error
                        // counts as no payload; a payload that is not an object throws past this
                        // catch to the outer one.
                        val detail = payload?.let { payload ->
                            return@let try {
                                if (VideoImpl.isVideoPayloadJsonValid(payload.asJsonObject)) {
                                    Gson().fromJson(payload.toString(), VideoImpl::class.java)
                                } else {
                                    null
                                }
                            } catch (exception: JsonSyntaxException) {
                                Log.e(logTag(), "Failed to parse video details", exception)
                                null
                            }
                        }

                        if (detail != null) {
                            return VideoWrapperImpl(type, detail)
                        } else {
                            // Without a usable payload the element holds the video id
                            val id = data?.asLong

                            // An element of 12345 gives LongWrapperImpl("video", 12345), while a
                            // missing element makes the cast throw and return the empty wrapper.
                            return LongWrapperImpl(
                                type,
                                id as Long
                            )
                        }
                    }
                    "encadre" -> {
                        val encadre = Gson().fromJson(data.toString(), EncadreImpl::class.java)

                        return EncadreWrapperImpl(
                            type,
                            encadre as Encadre
                        )
                    }
                }

                // Types not matched above, known or not, keep the element as text, and an object
                // or array element throws here, giving the empty wrapper.
                val value = data.asString

                return StringWrapperImpl(
                    type,
                    value
                )

            }
        } catch (exception: Exception) {
            Log.e(logTag(), "failed to parse element wrapper ", exception)
        }

        return StringWrapperImpl(
            null,
            null
        )
    }
}

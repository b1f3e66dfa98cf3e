/*
 * Wraps the list of Flash entries read from the "flashs" JSON key. The companion parse decodes a
 * whole JSON string into a Radio with a new Gson on each call.
 */
package com.jalmelia.libs.itineris.model.config

import androidx.annotation.WorkerThread

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.io.Serializable

class Radio : Serializable {
    /**
     * Stays null when the key is absent from the JSON.
     */
    @SerializedName("flashs")
    var flashs: List<Flash>? = null

    companion object {
        @Throws(JsonSyntaxException::class)
        @WorkerThread
        fun parse(radioJsonStr: String): Radio {
            val listType = object : TypeToken<Radio>() {}.type
            return Gson().fromJson(radioJsonStr, listType)
        }
    }
}

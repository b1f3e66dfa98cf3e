/*
 * Holds forced-update settings decoded from JSON: a blocking flag, a minimum SDK, a from/to
 * version range and a list of specific versions. The companion parse builds one instance from a
 * JSON string with a new Gson on each call and applies no further checks.
 */
package com.jalmelia.libs.itineris.model.config

import androidx.annotation.WorkerThread

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class ForceUpdate {

    @SerializedName("blocking")
    var isBlocking: Boolean = false

    @SerializedName("current_min_sdk")
    var currentMinSdk: Int = 0

    @SerializedName("from_version")
    var fromVersion: Int = 0

    @SerializedName("to_version")
    var toVersion: Int = 0

    /**
     * Stays an empty list when the key is absent, because the class has a no-argument constructor
     * that Gson uses.
     */
    @SerializedName("specific_versions")
    val specificVersions: List<Int> = emptyList()

    companion object {
        @Throws(JsonSyntaxException::class)
        @WorkerThread
        fun parse(jsonStr: String): ForceUpdate {
            val listType = object : TypeToken<ForceUpdate>() {}.type
            return Gson().fromJson(jsonStr, listType)
        }
    }

}

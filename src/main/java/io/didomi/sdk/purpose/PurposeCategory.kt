/*
 * Holds a purpose or category node parsed by Gson from JSON, with name and description maps and
 * nested children that form a tree. Missing fields fall back to the empty defaults, and the raw
 * type string is turned into an enum lazily on first access.
 */
package io.didomi.sdk.purpose

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class PurposeCategory(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("purposeId")
    val purposeId: String = "",
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("type")
    val typeAsString: String = "",
    @SerializedName("name")
    val name: Map<String, String> = emptyMap(),
    @SerializedName("description")
    val description: Map<String, String> = emptyMap(),
    @SerializedName("children")
    val children: List<PurposeCategory> = ArrayList()
) {
    enum class Type(val value: String) {
        Unknown(""), Purpose("purpose"), Category("category");
        companion object {
            /**
             * Matching lowercases the input with Locale.ENGLISH, so "Category" and "CATEGORY" both
             * yield Category, while an empty or unrecognized string falls through to Unknown.
             */
            fun fromString(value: String): Type = when (value.lowercase(Locale.ENGLISH)) {
                Purpose.value -> Purpose
                Category.value -> Category
                else -> Unknown
            }
        }
    }

    val typeAsEnum: Type by lazy {
        Type.fromString(typeAsString)
    }

    // Categories are compared by identity, not by content
    override fun equals(other: Any?): Boolean = this === other
}

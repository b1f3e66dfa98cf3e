package com.jalmelia.libs.itineris.model

import com.jalmelia.libs.itineris.repo.RemoteDataSource
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Abstract deserializer for a list of objects. An item of the list is filtered out if it does
 * not have any of the alternative ID keys or if it misses one of the other mandatory keys.
 *
 * @param T the element type which is being deserialized
 */
abstract class AbsListDeserializer<T> : JsonDeserializer<List<T>> {

    /**
     * Gets the mandatory ID key/name (the field name of the id that must be there by default)
     *
     * @return the mandotory id key/name field
     */
    open fun getAlternativeIdKeys(): Array<String>? {
        // Null means no ID check is made and every object passes that part of the filter.
        return null
    }

    /**
     * Gets the other mandatory keys which would be fields that might be optional by default but
     * that must be there in order for the field to be valid
     *
     * @return the other mandotory id key/name field
     */
    open fun getOtherMandatoryKeys(): Array<String>? {
        // Null means no other key is required.
        return null
    }

    /**
     * Check if a JsonObject is a valid object (avoids nulls)
     *
     * @param jsonObject the json object to be checked for validation
     *
     * @return true if it is considered a valid element to be added to the list, false otherwise
     */
    open fun isItemValid(jsonObject: JsonObject): Boolean {
        return true
    }

    protected abstract fun getGenericTypeClass(): Class<T>

    /**
     * Anything other than a JSON array yields an empty list rather than an error, and non-object
     * elements inside the array are skipped silently.
     */
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<T> {
        val aList: MutableList<T> = mutableListOf()
        if (json is JsonArray) {
            for (element in json.asJsonArray) {
                if (element is JsonObject) {
                    // The getters are called again inside the loop, so an override should return
                    // the same array on every call.
                    val hasAlternativeId = if (getAlternativeIdKeys() == null) {
                        true
                    } else {
                        var mandatoryIdPresent = false
                        for (aKey in getAlternativeIdKeys()!!) {
                            // Any one of the alternative keys is enough; a key present with a JSON
                            // null value counts as present, because only an absent member reads as
                            // null.
                            if (element[aKey] != null) mandatoryIdPresent = true
                        }

                        mandatoryIdPresent
                    }

                    val missingOtherMandatoryField = if (getOtherMandatoryKeys() == null) {
                        false
                    } else {
                        var mandatoryFieldMissing = false
                        for (aKey in getOtherMandatoryKeys()!!) {
                            // One absent key is enough to drop the item, so the loop stops at the
                            // first miss.
                            if (element[aKey] == null) {
                                mandatoryFieldMissing = true
                                break
                            }
                        }

                        mandatoryFieldMissing
                    }

                    if (isItemValid(element) && hasAlternativeId && !missingOtherMandatoryField) {
                        // Items are parsed with the shared Gson instance rather than the given
                        // context, so this deserializer is not re-entered for nested lists of the
                        // same type.
                        aList.add(RemoteDataSource.gson.fromJson(element, getGenericTypeClass()))
                    }
                }
            }
        }
        return aList
    }
}

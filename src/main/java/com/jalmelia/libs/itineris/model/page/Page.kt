/*
 * Serializable page whose content blocks Gson reads from the contents field.
 */
package com.jalmelia.libs.itineris.model.page

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Page() : Serializable {

    @SerializedName("contents")
    var contents: MutableList<Content>? = null

}

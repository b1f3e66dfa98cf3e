/*
 * Page content that Gson fills from the elements, template and title keys; the numeric template
 * uses Gson's default field-name mapping.
 */
package com.garberia.app.legacy.api.model.page

import com.google.gson.annotations.SerializedName
import com.garberia.domain.page.entity.Content

open class ContentImpl: Content {

    @SerializedName("elements")
    override var elements: List<ElementImpl>? = null

    override var mIntTemplate: Int? = null

    @SerializedName("template")
    override var template: String? = null

    @SerializedName("title")
    override var title: String? = null
}

/*
 * Page content for live video, with template defaulting to "liveVideo" and every other field null
 * until set.
 */
package com.garberia.app.legacy.api.model.page

import com.garberia.domain.page.entity.Element
import com.garberia.domain.page.entity.LiveVideoContent

class LiveVideoContentImpl : LiveVideoContent {

    override var elements: List<Element>? = null

    override var mIntTemplate: Int? = null

    override var title: String? = null

    override var template: String? = "liveVideo"

}

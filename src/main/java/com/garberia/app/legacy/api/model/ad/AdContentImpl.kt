/*
 * Page content that carries one ad; template defaults to "ad", while elements, title and the
 * numeric template stay null until set.
 */
package com.garberia.app.legacy.api.model.ad

import com.garberia.domain.ad.entity.Ad
import com.garberia.domain.ad.entity.AdContent
import com.garberia.domain.page.entity.Element

class AdContentImpl(override val ad: Ad) :  AdContent {


    override var elements: List<Element>? = null

    override var mIntTemplate: Int? = null

    override var title: String? = null

    override var template: String? = "ad"

}

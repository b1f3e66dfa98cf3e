/*
 * Page content carrying one in-feed recommendation from the constructor; template defaults to
 * "inFeed", while elements, title and the numeric template start null.
 */
package com.garberia.app.legacy.api.model.recommendation

import com.garberia.domain.page.entity.Element
import com.garberia.domain.recommendation.InFeed
import com.garberia.domain.recommendation.InFeedContent

class InFeedContentImpl(override val inFeed: InFeed) : InFeedContent {


    override var elements: List<Element>? = null

    override var mIntTemplate: Int? = null

    override var title: String? = null

    override var template: String? = "inFeed"

}

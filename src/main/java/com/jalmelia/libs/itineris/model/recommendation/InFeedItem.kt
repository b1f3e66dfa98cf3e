/*
 * Wraps an InFeed as an Item marked InjectedItem, with mType "inFeed".
 */
package com.jalmelia.libs.itineris.model.recommendation

import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.page.Item

class InFeedItem(val inFeed: InFeed) : Item(), InjectedItem {

    init {
        mType = "inFeed"
    }
}

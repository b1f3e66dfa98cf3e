/*
 * Wraps an InFeed as a Content marked InjectedItem, with its template fixed to "inFeed".
 */
package com.jalmelia.libs.itineris.model.recommendation

import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.page.Content

class InFeedContent(val inFeed: InFeed) : Content(), InjectedItem {

    init {
        template = "inFeed"
    }
}

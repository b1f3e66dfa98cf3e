/*
 * Holds an Ad in a Content subtype whose template is set to "ad" on construction.
 */
package com.jalmelia.libs.itineris.model.ad

import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.page.Content

class AdContent(val ad: Ad): Content(), InjectedItem{
    init {
        template = "ad"
    }
}

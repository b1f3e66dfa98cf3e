/*
 * Holds an Ad in an Item subtype whose mType is set to "ad" on construction.
 */
package com.jalmelia.libs.itineris.model.ad

import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.page.Item

class AdItem(val ad: Ad): Item(), InjectedItem {
    init {
        mType = "ad"
    }
}

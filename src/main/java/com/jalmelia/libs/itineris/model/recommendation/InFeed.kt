/*
 * Holds one in-feed entry: widget id, widget index and URL are fixed at construction, while every
 * display field stays null until something assigns it.
 */
package com.jalmelia.libs.itineris.model.recommendation

import com.jalmelia.libs.itineris.utils.Loggable

class InFeed(val widgetId: String, val widgetIndex: Int, val url: String) : Loggable {
    var isPaid: Boolean? = null
    var disclosureIconUrl: String? = null
    var shouldDisplayDisclosure: Boolean? = null
    var disclosureClickUrl: String? = null
    var isVideo: Boolean? = null
    var source: String? = null
    var imgUrl: String? = null
    var obUrl: String? = null
    var title: String? = null
}

package com.jalmelia.libs.itineris.model.ad

import java.io.Serializable

/**
 * A SAS ad slot injected into a list or a page: the target, page id and format id that the ad
 * provider places.
 */
class Ad(val target: String, val pageId: Int, val formatId: Int) : Serializable

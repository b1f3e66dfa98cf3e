/*
 * Wraps an InFeed as a Video that is also an InjectedItem.
 */
package com.jalmelia.libs.itineris.model.recommendation

import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.video.Video

class InFeedVideo(val inFeed: InFeed) : Video(), InjectedItem

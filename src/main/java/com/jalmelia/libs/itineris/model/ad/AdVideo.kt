/*
 * Holds an Ad in a Video subtype that also implements InjectedItem.
 */
package com.jalmelia.libs.itineris.model.ad

import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.video.Video

class AdVideo(val ad: Ad): Video(), InjectedItem

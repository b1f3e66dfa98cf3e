/*
 * Wraps a PodcastItem for the recycler_item_podcast_item layout. extractHolder creates a new
 * PodcastItemHolder for each view it receives and passes on the wrapper's recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.PodcastItemHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.local.PodcastItem

class PodcastItemWrapper(businessObject: PodcastItem): AbsWrapper<PodcastItem>(businessObject, 27, R.layout.recycler_item_podcast_item) {
    override fun extractHolder(view: View): AbsHolder<PodcastItem>? {
        return PodcastItemHolder(view, recyclerEventsListener)
    }
}

/*
 * Wraps a PodcastChannel for the recycler_item_podcast_channel layout. Whenever extractHolder is
 * given a view, it returns a new PodcastChannelHolder wired to the wrapper's
 * recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.PodcastChannelHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.PodcastChannel

class PodcastChannelWrapper(businessObject: PodcastChannel): AbsWrapper<PodcastChannel>(businessObject, 29, R.layout.recycler_item_podcast_channel) {

    override fun extractHolder(view: View): AbsHolder<PodcastChannel>? {
        return PodcastChannelHolder(view, recyclerEventsListener)
    }
}

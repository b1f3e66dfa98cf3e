/*
 * Wraps a PodcastProgram for the recycler_item_podcast_program layout. extractHolder returns a new
 * PodcastProgramHolder for each view it receives, wired to the wrapper's recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.PodcastProgramHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.PodcastProgram

class PodcastProgramWrapper(businessObject: PodcastProgram): AbsWrapper<PodcastProgram>(businessObject, 30, R.layout.recycler_item_podcast_program) {
    override fun extractHolder(view: View): AbsHolder<PodcastProgram>? {
        return PodcastProgramHolder(view, recyclerEventsListener)
    }
}

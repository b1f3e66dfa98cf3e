/*
 * Wraps a Program, which may be null, for the live_audio_item layout and builds a LiveAudioHolder
 * for each inflated view.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.LiveAudioHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.Program

/**
 * liveUrl and optimalContainerHeight are read only when extractHolder passes them unchanged to
 * LiveAudioHolder. A null height is passed through as null.
 */
class LiveAudioWrapper(
        program: Program?,
        private val liveUrl: String,
        private val optimalContainerHeight: Int?
) : AbsWrapper<Program>(program, 23, R.layout.live_audio_item) {

    override fun extractHolder(view: View): AbsHolder<Program>? {
        return LiveAudioHolder(view, recyclerEventsListener, liveUrl, optimalContainerHeight)
    }

}

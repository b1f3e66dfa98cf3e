/*
 * Wraps a NimApiItem for the item_live_audio_poll layout. extractHolder reuses PollHolder, the
 * same holder PollWrapper builds, so the only differences from PollWrapper are the layout and the
 * 100 passed to AbsWrapper.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.PollHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.base.NimApiItem

class LiveAudioPollWrapper(businessObject: NimApiItem): AbsWrapper<NimApiItem>(businessObject, 100, R.layout.item_live_audio_poll) {

    override fun extractHolder(view: View): AbsHolder<NimApiItem>? {
        return PollHolder(view, recyclerEventsListener)
    }

}

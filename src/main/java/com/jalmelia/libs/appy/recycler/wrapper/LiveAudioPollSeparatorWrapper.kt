/*
 * Separator item with view type 101 and a nullable business object.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.LiveAudioPollSeparatorHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class LiveAudioPollSeparatorWrapper(businessObject: Any?) : AbsWrapper<Any>(businessObject, 101, R.layout.item_live_audio_poll_separator) {
    /**
     * The holder is built from the view and recyclerEventsListener alone; the business object is
     * not passed to it.
     */
    override fun extractHolder(view: View): AbsHolder<Any>? {
        return LiveAudioPollSeparatorHolder(view, recyclerEventsListener)
    }

}

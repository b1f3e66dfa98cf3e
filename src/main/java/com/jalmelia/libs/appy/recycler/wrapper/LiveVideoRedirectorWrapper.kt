/*
 * Wraps the current Program, which may be null, for the live_video_redirector_item layout.
 * extractHolder creates a LiveVideoRedirectorHolder that gets the wrapper's
 * recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.LiveVideoRedirectorHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.Program

class LiveVideoRedirectorWrapper(currentProgram: Program?) : AbsWrapper<Program>(currentProgram, 90, R.layout.live_video_redirector_item) {
    override fun extractHolder(view: View): AbsHolder<Program>? {
        return LiveVideoRedirectorHolder(view, recyclerEventsListener)
    }

}

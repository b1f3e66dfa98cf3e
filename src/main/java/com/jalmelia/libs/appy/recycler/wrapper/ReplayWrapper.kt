/*
 * Extends ArticleWrapper rather than AbsWrapper, passing 32 and the item_replay layout for a
 * NimApiItem.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.ReplayHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.itineris.model.base.NimApiItem

class ReplayWrapper(businessObject: NimApiItem) : ArticleWrapper(businessObject, 32, R.layout.item_replay) {
    /**
     * The image ratio is read from configProvider with the view's context each time a holder is
     * built. The ratio is then handed to ReplayHolder together with the listener.
     */
    override fun extractHolder(view: View): AbsHolder<NimApiItem>? {
        return ReplayHolder(view, configProvider.getReplayImageRatio(view.context), recyclerEventsListener)
    }
}

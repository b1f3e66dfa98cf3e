/*
 * Wraps one item for the replay layout. The holder it builds reads its image ratio from
 * configProvider, using the context of the view being bound.
 */
package com.garberia.app.legacy.recycler.wrapper

import android.view.View
import com.garberia.R
import com.garberia.app.legacy.recycler.holder.ReplayHolder
import com.garberia.app.legacy.recycler.holder.base.AbsHolder
import com.garberia.domain.remoteconf.entity.NimApiItem

class ReplayWrapper(businessObject: NimApiItem) :
    ArticleWrapper(businessObject, 32, R.layout.item_replay) {
    // The holder uses the replay image ratio from the config
    override fun extractHolderImpl(view: View): AbsHolder<NimApiItem>? {
        val ratio = configProvider.getReplayImageRatio(view.context)
        return ReplayHolder(view, ratio, recyclerEventsListener)
    }
}

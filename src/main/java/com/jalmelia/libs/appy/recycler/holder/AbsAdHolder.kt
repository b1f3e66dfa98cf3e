/*
 * Abstract base for holders binding an Ad, passing view and optional listener to AbsHolder; adds
 * no members.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.ad.Ad

abstract class AbsAdHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<Ad>(view, recyclerEventListener) {
}

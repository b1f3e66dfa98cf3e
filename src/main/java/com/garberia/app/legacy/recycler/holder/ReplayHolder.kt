/*
 * Article image holder for replay rows; it always asks for the dark placeholder.
 */
package com.garberia.app.legacy.recycler.holder

import android.view.View
import com.garberia.app.legacy.recycler.listener.RecyclerEventListener

class ReplayHolder(
    view: View,
    ratio: Float,
    recyclerEventsListener: RecyclerEventListener?
) : ArticleImageHolder(view, ratio, recyclerEventsListener, false) {

    override fun shouldUseDarkPlaceHolder(): Boolean = true
}

/*
 * An ArticleImageHolder that always asks for the dark placeholder and passes false as the last
 * parent constructor argument.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class ReplayHolder(view: View, ratio: Float, recyclerEventsListener: RecyclerEventListener?)
        : ArticleImageHolder(view, ratio, recyclerEventsListener, false) {

    override fun shouldUseDarkPlaceHolder(): Boolean {
        return true
    }
}

/*
 * Concrete ad holder that only forwards its view and listener to AbsAdHolder.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class AdHolderTest(view: View, recyclerEventListener: RecyclerEventListener?) : AbsAdHolder(view, recyclerEventListener) {
}

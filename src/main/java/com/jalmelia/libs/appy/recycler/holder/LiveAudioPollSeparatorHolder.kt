/*
 * Holds a separator row that binds no data and has no views of its own beyond what AbsHolder
 * provides.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View

import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class LiveAudioPollSeparatorHolder(view: View, recyclerEventListener: RecyclerEventListener?) :
    AbsHolder<Any>(view, recyclerEventListener)

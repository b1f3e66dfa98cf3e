/*
 * Wraps a title string for the title layout, passing the small-title flag and the current events
 * listener to each TitleHolder it builds.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.TitleHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class TitleWrapper(businessObject: String, private val mIsSmallTitle: Boolean) :
    AbsWrapper<String>(businessObject, WrapperType.TITLE, R.layout.item_title) {

    override fun extractHolder(view: View): AbsHolder<String>? {
        return TitleHolder(view, recyclerEventsListener, mIsSmallTitle)
    }
}

/*
 * Wraps a plain title String for the item_page_header layout.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.PageHeaderHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class PageHeaderWrapper (
        title: String
) : AbsWrapper<String>(title, 54, R.layout.item_page_header) {
    /**
     * Returns a new PageHeaderHolder on the given view that shares the wrapper's
     * recyclerEventsListener.
     */
    override fun extractHolder(view: View): AbsHolder<String>? {
        return PageHeaderHolder(view, recyclerEventsListener)
    }
}

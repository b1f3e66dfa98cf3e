/*
 * Binds a page header string to a row: the base update runs first, then the title is hidden or
 * shown with the text.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.StringHelper
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class PageHeaderHolder(val view: View, val recyclerEventListener: RecyclerEventListener?) : AbsHolder<String>(view, recyclerEventListener) {

    private val headerTitle: TextView = view.findViewById<TextView>(R.id.headerTitle)

    override fun update(businessObject: String, isSelected: Boolean, payloads: List<Any>?) {
        super.update(businessObject, isSelected, payloads)

        // No header at all
        if (StringHelper.isEmpty(businessObject)) {
            // GONE, not INVISIBLE, so an empty header takes no space.
            headerTitle.visibility = GONE
        } else {
            headerTitle.text = businessObject
            // Reset on each non-empty bind, as a recycled holder may have been hidden by an
            // earlier empty string.
            headerTitle.visibility = VISIBLE
        }
    }
}

/*
 * Binds a MenuItem to a row that shows its title, marks the row activated when it is the selected
 * item, and passes the item to itemClickLambda on click.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.config.MenuItem

/**
 * Use this holder to inflate a menu item.
 */
class MenuItemHolder(
        view: View,
        recyclerEventListener: RecyclerEventListener?
) : AbsHolder<MenuItem>(view, recyclerEventListener) {

    private val textView: TextView = view.findViewById(R.id.menuItemText)

    override fun update(businessObject: MenuItem, isSelected: Boolean, payloads: List<Any>?) {
        textView.apply {
            text = businessObject.menuTitle
        }
        // Enabled state, listener and activated flag are all set on every bind, so a recycled row
        // takes on the new item's state; activated lets a state-based background highlight the
        // selection.
        itemView.apply {
            isEnabled = true
            setOnClickListener { itemClickLambda(businessObject) }
            isActivated = isSelected
        }
    }
}

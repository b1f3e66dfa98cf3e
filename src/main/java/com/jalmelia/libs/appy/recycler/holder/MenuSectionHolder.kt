/*
 * Binds a menu entry as a section title row: update copies its title into the text view and sets
 * no click listener.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.config.MenuItem

class MenuSectionHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<MenuItem>(view, recyclerEventListener) {

    private val textView: TextView = view.findViewById(R.id.menuSectionText)

    override fun update(businessObject: MenuItem, isSelected: Boolean, payloads: List<Any>?) {
        textView.text = businessObject.menuTitle
        // Cleared on each bind so a recycled row never keeps an activated look.
        itemView.isActivated = false
    }

}

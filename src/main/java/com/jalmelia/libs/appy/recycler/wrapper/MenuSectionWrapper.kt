/*
 * Pairs a MenuItem with the recycler_item_menu_section layout. extractHolder builds a
 * MenuSectionHolder bound to the wrapper's recyclerEventsListener, and the 25 passed to AbsWrapper
 * differs from MenuItemWrapper's 24.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.MenuSectionHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.config.MenuItem

class MenuSectionWrapper (businessObject: MenuItem): AbsWrapper<MenuItem>(businessObject, 25, R.layout.recycler_item_menu_section) {
    override fun extractHolder(view: View): AbsHolder<MenuItem>? {
        return MenuSectionHolder(view, recyclerEventsListener)
    }
}

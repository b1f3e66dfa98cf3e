/*
 * Pairs a MenuItem with the recycler_item_menu_item layout and a MenuItemHolder.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.MenuItemHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.config.MenuItem

/**
 * MenuSectionWrapper wraps the same MenuItem type, so the wrapper class chosen, not the data,
 * picks the item or section layout and holder.
 */
class MenuItemWrapper(businessObject: MenuItem): AbsWrapper<MenuItem>(businessObject, 24, R.layout.recycler_item_menu_item) {
    override fun extractHolder(view: View): AbsHolder<MenuItem>? {
        return MenuItemHolder(view, recyclerEventsListener)
    }
}

/*
 * Wraps a String for the recycler_item_settings_simple_info layout. extractHolder returns a
 * SettingsSimpleInfoHolder built on the given view with the wrapper's recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.SettingsSimpleInfoHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class SettingsSimpleInfoWrapper(businessObject: String): AbsWrapper<String>(
    businessObject,
    39,
    R.layout.recycler_item_settings_simple_info) {

    override fun extractHolder(view: View): AbsHolder<String>? {
        return SettingsSimpleInfoHolder(view, recyclerEventsListener)
    }
}

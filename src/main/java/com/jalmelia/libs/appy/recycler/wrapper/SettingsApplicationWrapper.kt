/*
 * Wraps a String for the recycler_item_settings_application layout. extractHolder creates a
 * SettingsApplicationHolder on the given view and passes it the wrapper's recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.SettingsApplicationHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class SettingsApplicationWrapper(businessObject: String): AbsWrapper<String>(businessObject, 34, R.layout.recycler_item_settings_application) {

    override fun extractHolder(view: View): AbsHolder<String>? {
        return SettingsApplicationHolder(view, recyclerEventsListener)
    }
}

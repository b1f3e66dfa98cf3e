/*
 * Wraps a String for the recycler_item_settings_alert layout. extractHolder returns a
 * SettingsPushAlertHolder built on the given view with the wrapper's recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.SettingsPushAlertHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class SettingsPushAlertWrapper(businessObject: String): AbsWrapper<String>(
    businessObject,
    38,
    R.layout.recycler_item_settings_alert) {

    override fun extractHolder(view: View): AbsHolder<String>? {
        return SettingsPushAlertHolder(view, recyclerEventsListener)
    }
}

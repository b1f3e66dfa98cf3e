/*
 * Wraps an Android Intent, which is itself the bound data, for the recycler_item_settings_link
 * layout. extractHolder gives SettingsLinkHolder the wrapper's recyclerEventsListener.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.content.Intent
import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.SettingsLinkHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class SettingsLinkWrapper(businessObject: Intent): AbsWrapper<Intent>(businessObject, 37, R.layout.recycler_item_settings_link) {

    override fun extractHolder(view: View): AbsHolder<Intent>? {
        return SettingsLinkHolder(view, recyclerEventsListener)
    }
}

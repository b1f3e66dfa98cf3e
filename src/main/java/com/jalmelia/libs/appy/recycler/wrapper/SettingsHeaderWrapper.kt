/*
 * Wraps a String for the recycler_item_settings_header layout and builds a SettingsHeaderHolder
 * for it.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.SettingsHeaderHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper

class SettingsHeaderWrapper(businessObject: String): AbsWrapper<String>(businessObject, 36, R.layout.recycler_item_settings_header) {

    /**
     * The return type is non-null, which is narrower than the nullable AbsHolder type the other
     * wrappers declare. Kotlin allows this in an override.
     */
    override fun extractHolder(view: View): AbsHolder<String> {
        return SettingsHeaderHolder(view, recyclerEventsListener)
    }
}

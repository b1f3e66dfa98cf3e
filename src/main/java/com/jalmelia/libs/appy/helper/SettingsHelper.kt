/*
 * Opens settings either as a modal dialog activity or as a full settings activity, as the
 * application's config provider decides.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsDialogModalActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsSettingsActivity
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.itineris.model.config.MenuItem

object SettingsHelper {

    fun startSettings(context: Context) {
        // Builds a menu item for the settings screen, titled with the localized settings label, to
        // pass to the dialog activity.
        val itemSettings = MenuItem.NonJsonMenuItemsFactory.createMenuItem(
            context.getString(R.string.menu_settings),
            "", 3, 0, false, false, "", null
        )

        val appyConfig = AbsApplication.getAppInstance().configProvider

        if (appyConfig.showSettingsAsDialog(context)) {
            AbsDialogModalActivityCommon.start(context, itemSettings)
        } else {
            AbsSettingsActivity.start(context)
        }
    }
}

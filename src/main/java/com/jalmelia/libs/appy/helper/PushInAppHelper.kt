/*
 * Switches PushHelper's in-app push on or off to match whether the config provider reports Batch
 * enabled for this context; prepare is the public entry point.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.pushy.helper.PushHelper

object PushInAppHelper : Loggable {
    fun prepare(context: Context, configProvider: AbsConfigProvider) {
        //update based on config
        updateInAppPushSetting(context, configProvider)
    }

    private fun updateInAppPushSetting(context: Context, configProvider: AbsConfigProvider) {
        // Both branches call PushHelper, so a config that turns Batch off also disables in-app
        // push again.
        if (configProvider.isBatchEnabled(context)) {
            PushHelper.enableInAppPush()
        } else {
            PushHelper.disableInAppPush()
        }
    }
}

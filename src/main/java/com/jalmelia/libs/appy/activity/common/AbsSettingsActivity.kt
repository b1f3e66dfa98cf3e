/*
 * Hosts the settings fragment on a screen with a back toolbar titled from the menu_settings
 * string. start only chooses between the tablet and forced-landscape classes, since the screen
 * needs no extras.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.SettingsActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.SettingsActivityTabletLand
import com.jalmelia.libs.appy.fragment.SettingsFragment

/**
 * The settings as a screen of their own (where they are not shown as a dialog).
 */
abstract class AbsSettingsActivity : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setUpBackToolbar(getString(R.string.menu_settings))
        showFragmentIfNone { SettingsFragment.newInstance() }
    }

    companion object {
        fun start(context: Context) {
            // From a non-activity context, screenIntent adds FLAG_ACTIVITY_NEW_TASK, so the start
            // does not need an activity's task.
            context.startActivity(context.screenIntent(
                context.tabletScreenClass(SettingsActivityTablet::class.java, SettingsActivityTabletLand::class.java)))
        }
    }
}

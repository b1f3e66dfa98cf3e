package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.ModalActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.ModalActivityTabletLand
import com.jalmelia.libs.appy.fragment.factory.FragmentFactory
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.config.MenuItem

/**
 * A menu item's screen (FragmentFactory) over the home screen, with a back button. Links write the
 * menu item themselves ("businessObjectExtra", with its category in "categoryIdExtra"); replay
 * items add the page item as "replayItemExtra", read by FragmentFactory from this intent.
 */
abstract class AbsModalActivityCommon : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        // The cast throws when the menu item is missing. Both start overloads put it, so an intent
        // from getStartIntent alone must have it added before starting.
        val menuItem = intent.getSerializableExtra(BUSINESS_OBJECT_EXTRA) as MenuItem
        setUpBackToolbar(menuItem.menuTitle)
        // The factory receives this activity, so it can read a replay item from the same intent.
        showFragmentIfNone { FragmentFactory.createFragmentFromMenuItem(this, menuItem) }
    }

    companion object {
        private const val BUSINESS_OBJECT_EXTRA = "businessObjectExtra"
        private const val REPLAY_ITEM_EXTRA = "replayItemExtra"

        /**
         * Carries no extras: BUSINESS_OBJECT_EXTRA must be added before starting, or onCreate
         * fails.
         */
        fun getStartIntent(context: Context): Intent =
            context.screenIntent(context.tabletScreenClass(ModalActivityTablet::class.java, ModalActivityTabletLand::class.java))

        fun start(context: Context, menuItem: MenuItem) {
            context.startActivity(getStartIntent(context).putExtra(BUSINESS_OBJECT_EXTRA, menuItem))
        }

        /**
         * A replay page item: its videos, in the menu item's screen (type 6).
         */
        fun start(context: Context, item: NimApiItem, menuItem: MenuItem) {
            context.startActivity(getStartIntent(context)
                .putExtra(BUSINESS_OBJECT_EXTRA, menuItem)
                .putExtra(REPLAY_ITEM_EXTRA, item))
        }
    }
}

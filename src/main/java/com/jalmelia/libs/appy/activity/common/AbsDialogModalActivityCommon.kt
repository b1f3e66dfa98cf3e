package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.DialogModalActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.DialogModalActivityTabletLand
import com.jalmelia.libs.appy.fragment.factory.FragmentFactory
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.itineris.model.config.MenuItem

/**
 * A menu item's screen (the settings on tablets) shown as a dialog over the current screen
 * (theme DialogModalTheme), closed by its toolbar's close button.
 */
abstract class AbsDialogModalActivityCommon : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        // A floating window wraps its content: the dialog takes most of the screen instead.
        val metrics = resources.displayMetrics
        // With a ratio of 0.8, a 1080×1920 screen gets an 864×1536 dialog.
        window.setLayout((metrics.widthPixels * DIALOG_SCREEN_RATIO).toInt(), (metrics.heightPixels * DIALOG_SCREEN_RATIO).toInt())
        // The cast fails if the menu item extra is absent; start() always puts it.
        val menuItem = intent.getSerializableExtra(BUSINESS_OBJECT_EXTRA) as MenuItem
        AppActionBarHelper.setCustomSupportToolbar(this)
        AppActionBarHelper.showCustomToolbarCloseButton(this, android.graphics.Color.WHITE)
        // A missing title shows as empty.
        AppActionBarHelper.setCustomToolbarTitle(this, menuItem.menuTitle ?: "", null)
        showFragmentIfNone { FragmentFactory.createFragmentFromMenuItem(this, menuItem) }
    }

    companion object {
        private const val BUSINESS_OBJECT_EXTRA = "businessObjectExtra"
        private const val DIALOG_SCREEN_RATIO = 0.8f

        fun start(context: Context, menuItem: MenuItem) {
            val screenClass = context.tabletScreenClass(DialogModalActivityTablet::class.java, DialogModalActivityTabletLand::class.java)
            context.startActivity(context.screenIntent(screenClass).putExtra(BUSINESS_OBJECT_EXTRA, menuItem))
        }
    }
}

package com.jalmelia.libs.appy.activity.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper

/**
 * The screen class for this device: the landscape one on tablets forced to landscape.
 */
internal fun Context.tabletScreenClass(tablet: Class<out Activity>, tabletLand: Class<out Activity>): Class<out Activity> =
    if (ScreenTypeHelper.isForceTabletLandscape(this)) tabletLand else tablet

/**
 * An intent for a screen, in a new task when started from a non-activity context.
 */
internal fun Context.screenIntent(screenClass: Class<out Activity>): Intent =
    Intent(this, screenClass).apply { if (this@screenIntent !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

/**
 * The app toolbar as action bar, with a back button and an optional title.
 */
internal fun AppCompatActivity.setUpBackToolbar(title: String? = null) {
    AppActionBarHelper.setCustomSupportToolbar(this)
    AppActionBarHelper.showCustomToolbarBackButton(this, AppActionBarHelper.ToolbarBackButtonStyle.BACK, Color.WHITE)
    if (title != null) AppActionBarHelper.setCustomToolbarTitle(this, title, null)
}

/**
 * Shows a header pane and a list pane side by side (activity_two_pane), the header taking
 * splitRatio of the width. The list goes in R.id.fragmentContainer, so it is the current fragment.
 */
internal fun AppCompatActivity.showTwoPanes(splitRatio: Float, header: () -> Fragment, list: () -> Fragment) {
    setContentView(R.layout.activity_two_pane)
    // Weights are set on every creation, since the views are new. For example, a ratio of 0.3
    // gives the header 0.3 and the list 0.7.
    setPaneWeight(findViewById<View>(R.id.headerPaneContainer)!!, splitRatio)
    setPaneWeight(findViewById<View>(R.id.fragmentContainer)!!, 1f - splitRatio)
    // After recreation the fragment manager restores both panes, so fragments are only built and
    // added the first time.
    if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.headerPaneContainer, header())
            .replace(R.id.fragmentContainer, list())
            .commit()
    }
}

private fun setPaneWeight(pane: View, weight: Float) {
    // Both panes must be direct children of a LinearLayout for this cast. Reassigning the params
    // makes the view request a new layout.
    pane.layoutParams = (pane.layoutParams as LinearLayout.LayoutParams).apply { this.weight = weight }
}

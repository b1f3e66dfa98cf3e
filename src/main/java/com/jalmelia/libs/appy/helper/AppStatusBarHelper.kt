/*
 * Sets the status bar through the activity window: systemUiVisibility flags show or hide the
 * system bars, and statusBarColor takes a color resource.
 */
package com.jalmelia.libs.appy.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

@SuppressLint("NewApi")
object AppStatusBarHelper {

    fun showStatusBar(activity: Activity?) {
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * Replaces every earlier flag. IMMERSIVE keeps both bars hidden until the user swipes from an
     * edge.
     */
    fun hideStatusBar(activity: Activity?) {

        var uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE

        activity?.window?.decorView?.systemUiVisibility = uiFlags
    }

    fun setAppStatusBarColor(activity: Activity?, @ColorRes statusBarColor: Int) {
        activity?.window?.statusBarColor = ContextCompat.getColor(activity, statusBarColor)
    }
}

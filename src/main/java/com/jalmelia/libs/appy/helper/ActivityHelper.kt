/*
 * Applies custom transitions to an activity change; call right after starting or finishing an
 * activity so the override takes effect.
 */
package com.jalmelia.libs.appy.helper

import android.app.Activity

import com.jalmelia.libs.appy.R

object ActivityHelper {

    fun showWithSlideDownAnimation(callingActivity: Activity) {
        // The entering screen uses slide_up and the leaving one stays still.
        callingActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay_still)
    }

    fun hideWithSlideDownAnimation(callingActivity: Activity) {
        // The entering screen stays still while the leaving one uses slide_down.
        callingActivity.overridePendingTransition(R.anim.stay_still, R.anim.slide_down)
    }
}

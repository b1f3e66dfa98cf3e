package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsModalActivityCommon
import com.jalmelia.libs.appy.listener.OnBackPressedListener

/**
 * Modal for huge screens.
 * See [AbsModalActivityCommon] for more info.
 */
open class ModalActivityTablet : AbsModalActivityCommon() {


    /**
     * When the current fragment is in full screen and handles back presses, back goes only to it
     * and the activity stays open. Otherwise the normal back behaviour applies.
     */
    override fun onBackPressed() {
        // Only call the current fragment back pressed listener if the
        // current fragment is in full screen mode
        if (isInFullScreen && currentFragment is OnBackPressedListener) {
            (currentFragment as OnBackPressedListener).onBackPressed()

        } else {
            super.onBackPressed()
        }
    }


}

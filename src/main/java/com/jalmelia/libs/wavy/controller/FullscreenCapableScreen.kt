package com.jalmelia.libs.wavy.controller

/**
 * The FullscreenCapableScreen interface is implemented by screens that can tell
 * whether they are currently in fullscreen or not.
 */
interface FullscreenCapableScreen {

    /**
     * Returns whether the current screen is in fullscreen or not
     * @return true if it is in fullscreen, false otherwise
     */
    fun isScreenInFullScreen() : Boolean

}

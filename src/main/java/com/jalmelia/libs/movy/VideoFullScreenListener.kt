package com.jalmelia.libs.movy

/**
 * Interface definition for a callback to be invoked when the player associated with a custom app
 * view needs to enter or exit its full-screen mode.
 */
interface VideoFullScreenListener {
    /**
     * Called to notify that the player associated with a custom view needs to enter full-screen
     * mode.
     */
    fun onVideoFullScreenOn()

    /**
     * Called to notify that the player associated with a custom view needs to exit full-screen mode.
     */
    fun onVideoFullScreenOff()
}

package com.jalmelia.libs.movy

/**
 * Interface definition for a callback
 * to be invoked when a view requests the enter or exit fullscreen behavior.
 */
interface FullScreenRequestsListener {
    /**
     * Called to notify that a view has requested exiting full screen mode.
     */
    fun onRequestFullScreenOff(caller: Any)

    /**
     * Called to notify that a view has requested entering full screen mode.
     */
    fun onRequestFullScreenOn(caller: Any)
}

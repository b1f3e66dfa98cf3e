package com.jalmelia.libs.wavy.controller

/**
 * Target screens that are responsible for containing the FullScreen Audio Player
 * and controllable by the mini-audio indicator should implement this.
 *
 */
interface AudioPlayerContainerScreen {
    /**
     * Whether is a live player.
     *
     * @return true if live player, otherwise false
     */
    fun isLivePlayer(): Boolean
}

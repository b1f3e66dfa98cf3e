/*
 * Holds one integer playback position for a podcast track.
 */
package com.jalmelia.libs.wavy.model.podcast

class PlayPosition(val position: Int)

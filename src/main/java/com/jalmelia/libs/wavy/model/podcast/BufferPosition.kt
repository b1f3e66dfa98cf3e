/*
 * Holds one integer buffer position for a podcast track.
 */
package com.jalmelia.libs.wavy.model.podcast

class BufferPosition(val position: Int)

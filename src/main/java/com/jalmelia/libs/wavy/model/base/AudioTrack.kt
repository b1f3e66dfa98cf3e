/*
 * Base track model holding only an optional stream URL.
 */
package com.jalmelia.libs.wavy.model.base

open class AudioTrack(val url: String? = null)

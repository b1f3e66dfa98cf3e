package com.jalmelia.libs.daly.glide

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.model.GlideUrl

/**
 * A Glide model that gives the URL to load for the size of the target (see GlideUrlCustomizerModule,
 * which hands the model on to the GlideUrl loader), with keys under which the same image may already
 * be cached.
 */
interface UrlCustomizer {

    /**
     * How a loaded image is fitted to the size of its target.
     */
    enum class SizeMode {
        /** Scaled to fit the target, keeping its ratio. */
        KEEP_RATIO,
        /** Fitted to the target keeping its ratio, but never made larger than the source image. */
        KEEP_RATIO_WITH_MAX
    }

    /**
     * Keys, other than the one for getModel's URL, under which this image may already sit in the
     * cache, for instance after a load at another size.
     */
    val alternativeKeys: List<Key>

    /**
     * The URL to load for a target of width x height, or null when there is none for this size.
     */
    fun getModel(width: Int, height: Int): GlideUrl?
}

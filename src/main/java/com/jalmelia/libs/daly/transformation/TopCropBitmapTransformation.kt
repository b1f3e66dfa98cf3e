/*
 * Crops the region of the requested output size from the top-left corner of the source bitmap, and
 * adds a fixed ID to Glide's disk cache key so results of this transformation are cached apart
 * from others.
 */
package com.jalmelia.libs.daly.transformation

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

internal class TopCropBitmapTransformation : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // The crop always starts at (0, 0); Android's createBitmap throws IllegalArgumentException
        // if outWidth or outHeight goes past the source bounds.
        return Bitmap.createBitmap(toTransform, 0, 0, outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The UTF-8 bytes of the constant ID go into the digest, so every instance gives the same
        // cache key.
        messageDigest.update(ID_BYTES)
    }

    companion object {
        private const val ID =
            "cop.garberia.nextimage.transformation.TopCropBitmapTransformation"
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }

}

/*
 * Runs Glide loads in two ways: as bitmaps handed to a listener, and into image views. loadBitmap
 * stores its target in pendingTargets under the url before starting it, and the target removes
 * itself on success or failure, so cancelDownload clears only loads still running. The image-view
 * entry points turn the size mode into RequestOptions in options, may add a transformation, and
 * then go through load.
 */
package com.jalmelia.libs.daly

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.daly.transformation.TopCropBitmapTransformation
import com.jalmelia.libs.daly.utils.Loggable
import java.security.MessageDigest
import kotlin.math.ceil
import kotlin.math.max

/**
 * Loads images through Glide: into image views (with a placeholder, shown also when the load fails
 * or the url is null) or as bitmaps handed to a listener.
 */
object BitmapDownloader : Loggable {

    /**
     * onLoadStarted receives the url passed to loadBitmap. A load cleared through cancelDownload
     * reaches neither onBitmapReady nor onLoadFailed, because onLoadCleared is empty.
     */
    interface BitmapReadyListener {
        fun onLoadStarted(url: String)
        fun onBitmapReady(bitmap: Bitmap)
        fun onLoadFailed()
    }

    interface ResourceLoadListener {
        fun onResourceReady()
        fun onException()
    }

    /**
     * Bitmap loads still running, by url, so that cancelDownload can stop them.
     */
    private val pendingTargets = HashMap<String, CustomTarget<Bitmap>>()

    /**
     * The sizes default to Target.SIZE_ORIGINAL, so Glide decodes at the source size. A second
     * call with the same url replaces the first target in pendingTargets, and cancelDownload then
     * clears only the newer one.
     */
    fun loadBitmap(context: Context, url: String, listener: BitmapReadyListener,
                   width: Int = Target.SIZE_ORIGINAL, height: Int = Target.SIZE_ORIGINAL) {
        val target = object : CustomTarget<Bitmap>(width, height) {
            override fun onLoadStarted(placeholder: Drawable?) {
                listener.onLoadStarted(url)
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The entry is removed before the listener is notified, so a listener that loads
                // the same url again keeps its new entry.
                pendingTargets.remove(url)
                listener.onBitmapReady(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                pendingTargets.remove(url)
                listener.onLoadFailed()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        }
        // The target is stored before into() because a memory-cache hit can call onResourceReady
        // inside into(), and that call must find the entry to remove.
        pendingTargets[url] = target
        Glide.with(context.applicationContext).asBitmap().load(url).into(target)
    }

    fun cancelDownload(context: Context, url: String) {
        // A url that is unknown, finished or already cancelled is absent from the map, so nothing
        // is cleared.
        pendingTargets.remove(url)?.let { Glide.with(context.applicationContext).clear(it) }
    }

    fun loadBitmapIntoImageView(imageView: ImageView, url: String?, @DrawableRes placeHolderResourceId: Int,
                                sizeMode: UrlCustomizer.SizeMode) {
        load(imageView, url, placeHolderResourceId, options(sizeMode))
    }

    fun loadBitmapIntoImageViewWithTopCrop(imageView: ImageView, url: String?, @DrawableRes placeHolderResourceId: Int,
                                           sizeMode: UrlCustomizer.SizeMode) {
        // The top crop keeps the top of an image that fills the view, so it is scaled to cover it.
        load(imageView, url, placeHolderResourceId,
                options(sizeMode).transform(MultiTransformation(CoverScaleTransformation(), TopCropBitmapTransformation())))
    }

    fun loadBitmapIntoImageViewWithRoundedCorner(imageView: ImageView, url: String?, @DrawableRes placeHolderResourceId: Int,
                                                 sizeMode: UrlCustomizer.SizeMode, radius: Int, shouldExcludeTopLeft: Boolean) {
        // Glide's corner order is top-left, top-right, bottom-right, bottom-left, so only the
        // top-left corner stays square.
        val corners = if (shouldExcludeTopLeft) {
            GranularRoundedCorners(0f, radius.toFloat(), radius.toFloat(), radius.toFloat())
        } else {
            RoundedCorners(radius)
        }
        load(imageView, url, placeHolderResourceId, options(sizeMode).transform(corners))
    }

    fun loadDrawable(imageView: ImageView, @DrawableRes drawableResId: Int) {
        Glide.with(imageView).load(drawableResId).into(imageView)
    }

    /**
     * FIT_CENTER may scale the image up to fill the target, while CENTER_INSIDE only scales down.
     * The when covers every SizeMode, so a new mode needs a branch here.
     */
    private fun options(sizeMode: UrlCustomizer.SizeMode): RequestOptions = RequestOptions().downsample(
            when (sizeMode) {
                UrlCustomizer.SizeMode.KEEP_RATIO -> DownsampleStrategy.FIT_CENTER
                UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX -> DownsampleStrategy.CENTER_INSIDE
            })

    private fun load(imageView: ImageView, url: String?, @DrawableRes placeHolderResourceId: Int, options: RequestOptions) {
        // Glide.with(imageView) ties the request to the view's lifecycle and replaces any earlier
        // request into the same view.
        Glide.with(imageView)
                .load(url)
                .apply(options.placeholder(placeHolderResourceId).error(placeHolderResourceId))
                .into(imageView)
    }

    /**
     * Scales the bitmap, keeping its ratio, so that it covers the target (both sides at least the
     * target's), as TopCropBitmapTransformation needs before it cuts the top of it.
     */
    private class CoverScaleTransformation : BitmapTransformation() {
        /**
         * Scales by the larger of the two ratios so that both sides reach the target. For example,
         * a 100x50 bitmap for a 200x200 target gives scale max(2, 4) = 4, which yields 400x200.
         * ceil and the max with the target size stop rounding from leaving a side one pixel short.
         * A bitmap already at the computed size is returned unchanged.
         */
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val scale = max(outWidth.toFloat() / toTransform.width, outHeight.toFloat() / toTransform.height)
            val width = max(outWidth, ceil(toTransform.width * scale).toInt())
            val height = max(outHeight, ceil(toTransform.height * scale).toInt())
            if (width == toTransform.width && height == toTransform.height) return toTransform
            return Bitmap.createScaledBitmap(toTransform, width, height, true)
        }

        /**
         * The class name is the whole key, since the transformation has no parameters.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update("com.jalmelia.libs.daly.BitmapDownloader.CoverScaleTransformation".toByteArray())
        }
    }
}

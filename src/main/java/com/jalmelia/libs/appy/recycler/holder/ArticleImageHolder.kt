/*
 * Binds an article item's image, media badge with duration, and slideshow marker on top of the
 * base ArticleHolder binding. customUpdate first lets the parent bind, then picks an image URL. It
 * loads the image at once, or, for an unmeasured ObservableSizeImageView, waits until a size
 * change is reported. The rounded-corner flag and the shouldUseDarkPlaceHolder hook are read at
 * load time, so the immediate and the deferred path choose the same loader and placeholder. Each
 * view is looked up in the constructor and may be absent from a layout; the matching step is
 * skipped when its view is null.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX
import com.jalmelia.libs.daly.view.AspectRatioImageView
import com.jalmelia.libs.daly.view.ObservableSizeImageView
import com.jalmelia.libs.itineris.model.base.NimApiItem

open class ArticleImageHolder(
        view: View,
        ratio: Float,
        recyclerEventListener: RecyclerEventListener?) : ArticleHolder(view, recyclerEventListener) {

    @JvmField
    val image: ImageView? = view.findViewById(R.id.image)
    /**
     * These views are optional: each is null when the layout lacks that id, and the matching step
     * in customUpdate is then skipped.
     */
    private val slideShowImage: View?
    @JvmField
    val mediaImage: View?
    private val duration: TextView?
    private var applyRoundedCornerTransformation = false

    init {
        // Only aspect-ratio views take the ratio; any other ImageView ignores it.
        if (image is AspectRatioImageView) {
            image.setRatio(ratio)
        }
        this.slideShowImage = view.findViewById(R.id.slideshowImageContainer)
        this.mediaImage = view.findViewById(R.id.mediaImageContainer)
        this.duration = view.findViewById(R.id.duration)
    }

    /**
     * The primary constructor and init run first, and the flag is set before any bind, so it
     * affects every later load.
     */
    constructor(view: View, ratio: Float, recyclerEventListener: RecyclerEventListener?, applyRoundedCornerTransformation: Boolean) : this(view, ratio, recyclerEventListener) {
        this.applyRoundedCornerTransformation = applyRoundedCornerTransformation
    }

    override fun customUpdate(activity: Activity?, businessObject: NimApiItem) {
        super.customUpdate(activity, businessObject)

        if (image != null) {
            // A non-empty altImageUrl wins; otherwise availableImageUrl is used. If the chosen URL
            // is null, the placeholder is loaded with a null URL instead.
            val availableImageUrl = if (businessObject.altImageUrl.isNullOrEmpty()) businessObject.availableImageUrl else businessObject.altImageUrl

            availableImageUrl?.let {
                populateImage(image, availableImageUrl)
            } ?: BitmapDownloader.loadBitmapIntoImageView(image, null, if (shouldUseDarkPlaceHolder()) R.drawable.placeholder_logo_dark else R.drawable.placeholder_logo, KEEP_RATIO_WITH_MAX)
        }

        if (mediaImage != null) {
            manipulateMediaImage(mediaImage, duration, businessObject)
        }

        if (this.slideShowImage != null) {
            // Item type 107 shows the slideshow marker and every other type hides it, so a
            // recycled row does not keep a stale marker.
            val isSlideShow = businessObject.type == 107
            if (isSlideShow) {
                this.slideShowImage.visibility = View.VISIBLE
            } else if (!isSlideShow) {
                this.slideShowImage.visibility = View.GONE
            }
        }
    }

    private fun manipulateMediaImage(mediaImage: View, duration: TextView?, businessObject: NimApiItem) {
        val hasTag = mediaImage.tag != null
        // An untagged view counts as visible. A tag whose text equals the item_visibility_gone
        // string keeps the badge hidden even for media items.
        val isTagVisible = !hasTag || mediaImage.tag.toString() != mediaImage.context.getString(R.string.item_visibility_gone)

        if (businessObject.hasMedia()) {
            mediaImage.visibility = if (isTagVisible) View.VISIBLE else View.GONE
            duration?.text = DateHelper.getFormattedDurationMs(businessObject.videoDuration)
            duration?.visibility = View.VISIBLE
        } else {
            mediaImage.visibility = View.GONE
            duration?.visibility = View.GONE
        }
    }

    open fun populateImage(imageView: ImageView?, imageUrl: String) {
        if (imageView != null) {
            // A zero width or height means the view is not laid out yet. An unmeasured view that
            // is not an ObservableSizeImageView gets no load at all.
            if (imageView.width != 0 && imageView.height != 0) {
                loadImage(imageView, imageUrl)
            } else if (imageView is ObservableSizeImageView) {
                // Wait for the view to be measured before loading the image
                loadImageOnceMeasured(imageView, imageView, imageUrl)
            }
        }
    }

    private fun loadImage(imageView: ImageView, imageUrl: String) {
        if (applyRoundedCornerTransformation) {
            BitmapDownloader.loadBitmapIntoImageViewWithRoundedCorner(imageView, imageUrl, if (shouldUseDarkPlaceHolder()) R.drawable.placeholder_logo_dark else R.drawable.placeholder_logo, KEEP_RATIO_WITH_MAX, imageView.resources.getInteger(R.integer.rounding_corner_radius), false)
        } else {
            BitmapDownloader.loadBitmapIntoImageView(imageView, imageUrl, if (shouldUseDarkPlaceHolder()) R.drawable.placeholder_logo_dark else R.drawable.placeholder_logo, KEEP_RATIO_WITH_MAX)
        }
    }

    private fun loadImageOnceMeasured(image: ImageView?, imageView: ImageView, imageUrl: String) {
        (image as ObservableSizeImageView).setOnSizeChangedListener(object : ObservableSizeImageView.OnSizeChangedListener {
            override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
                // Loads only when both dimensions differ. For example, a change from 0x0 to
                // 300x200 loads, but 300x200 to 300x250 does not, because the width stayed the
                // same.
                if (newWidth != oldWidth && newHeight != oldHeight) {
                    // Size actually changed
                    if (applyRoundedCornerTransformation) {
                        BitmapDownloader.loadBitmapIntoImageViewWithRoundedCorner(imageView, imageUrl, if (shouldUseDarkPlaceHolder()) R.drawable.placeholder_logo_dark else R.drawable.placeholder_logo, KEEP_RATIO_WITH_MAX, imageView.resources.getInteger(R.integer.rounding_corner_radius), false)
                    } else {
                        BitmapDownloader.loadBitmapIntoImageView(imageView, imageUrl, if (shouldUseDarkPlaceHolder()) R.drawable.placeholder_logo_dark else R.drawable.placeholder_logo, KEEP_RATIO_WITH_MAX)
                    }
                }
            }
        })
    }


    /**
     * This is a subclass hook; returning true swaps every placeholder in this class to
     * placeholder_logo_dark.
     */
    open fun shouldUseDarkPlaceHolder(): Boolean {
        return false
    }

}

/*
 * Binds a podcast program to a row with a cover image and passes taps to itemClickLambda; the
 * image URL kept in a view tag lets update skip reloading an image already requested.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.daly.view.AspectRatioImageView
import com.jalmelia.libs.itineris.model.PodcastProgram

class PodcastProgramHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<PodcastProgram>(view, recyclerEventListener) {

    private val image = view.findViewById<AspectRatioImageView>(R.id.image)

    init {
        image.ratio = 1f
    }

    override fun update(businessObject: PodcastProgram, isSelected: Boolean, payloads: List<Any>?) {
        // The tag holds the last requested URL, so binding the same program again skips a reload;
        // a null URL loads nothing and leaves the previous image.
        if (businessObject.imageUrl != null && businessObject.imageUrl != image.getTag(R.id.image_url_key)) {
            // load image if not already loaded
            loadBitmapFromUrl(businessObject)
        }

        itemView.setOnClickListener { itemClickLambda(businessObject) }
    }

    private fun loadBitmapFromUrl(podcastProgram: PodcastProgram) {
        val activity = activity

        if (activity != null) {
            val useRoundedCorner = configProvider.useImageRoundedCorner(activity)

            if (useRoundedCorner) {
                BitmapDownloader.loadBitmapIntoImageViewWithRoundedCorner(
                    image,
                    podcastProgram.imageUrl!!,
                    R.drawable.placeholder_logo_dark_square,
                    UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX,
                    activity.resources.getInteger(R.integer.rounding_corner_radius),
                    false)
            } else if (!useRoundedCorner) {
                BitmapDownloader.loadBitmapIntoImageView(
                    image,
                    podcastProgram.imageUrl,
                    R.drawable.placeholder_logo_dark_square,
                    sizeMode = UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX
                )
            }
        } else {
            // Without an activity the rounded-corner setting is not consulted and the plain load
            // is used.
            BitmapDownloader.loadBitmapIntoImageView(
                image,
                podcastProgram.imageUrl,
                R.drawable.placeholder_logo_dark_square,
                sizeMode = UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX
            )
        }

        // Stored once the load is requested, not when it completes, so the check in update
        // compares against the requested URL.
        image.setTag(R.id.image_url_key, podcastProgram.imageUrl)
    }
}

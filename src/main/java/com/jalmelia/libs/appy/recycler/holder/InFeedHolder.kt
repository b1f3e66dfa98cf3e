/*
 * Binds an InFeed recommendation to its row. Both update and onInFeedLoaded funnel into
 * updateViewsFromInFeed, which subclasses may replace. An item counts as valid only when it has
 * both a title and a source; otherwise the whole group is hidden. For a valid item, the method
 * wires click listeners that pass the item to itemClickLambda, with an optional Bundle telling
 * logo and disclosure taps apart. It also fills the title, image and source, and shows the
 * disclosure icon only for paid items that ask for it and carry an icon URL.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.itineris.model.recommendation.InFeed

/**
 * useRoundedCorner chooses which image loader is used for the main picture, and
 * recyclerEventListener is simply passed on to AbsHolder.
 */
open class InFeedHolder(view: View, recyclerEventListener: RecyclerEventListener? = null, private val useRoundedCorner: Boolean = false): AbsHolder<InFeed>(view, recyclerEventListener) {
    /**
     * These four views are protected so that subclasses such as InFeedHolderTest can restyle them.
     */
    protected val rootLayout: View = view.findViewById(R.id.inFeedRootLayout)
    protected val inFeedGroup : Group = view.findViewById(R.id.inFeedGroup)
    protected val titleText : TextView = view.findViewById(R.id.inFeedTitle)
    protected val imageView: ImageView = view.findViewById(R.id.inFeedImage)
    private val disclosureImageView: ImageView = view.findViewById(R.id.inFeedDisclosureImage)
    private val sourceText : TextView = view.findViewById(R.id.inFeedSource)
    private val sponsorText: TextView = view.findViewById(R.id.inFeedSponsor)
    private val logo: ImageView = view.findViewById(R.id.inFeedLogo)

    /**
     * isSelected and payloads are ignored: every bind redoes the whole view setup.
     */
    override fun update(businessObject :InFeed, isSelected: Boolean, payloads: List<Any>?) {
        updateViewsFromInFeed(businessObject)
    }

    /**
     * Update infeed when loaded
     */
    fun onInFeedLoaded(inFeed: InFeed) {
        // Uses the same path as update, for item data that arrives after the row was bound.
        updateViewsFromInFeed(inFeed)
    }

    /**
     * Update views from infeed
     */
    protected open fun updateViewsFromInFeed(inFeed: InFeed) {
        // For example, an item with a title but a null source hides the group, and no listeners
        // are set on that pass.
        if (isInFeedValid(inFeed)) {
            showHolder()
            // listener on item click
            itemView.setOnClickListener {
                // A null bundle marks a tap on the item itself, while logo and disclosure taps
                // send a bundle with is_logo or is_disclosure set to true.
                itemClickLambda(inFeed, null)
            }

            // listener on logo click
            logo.setOnClickListener {
                val bundle = Bundle()
                bundle.putBoolean("is_logo", true)
                itemClickLambda(inFeed, bundle)
            }

            // title
            inFeed.title?.let {
                // The sponsor label is revealed together with the title.
                titleText.text = it
                titleText.visibility = View.VISIBLE
                sponsorText.visibility = View.VISIBLE
            }

            // When there is no image URL, the image view's visibility and content are left
            // untouched.
            inFeed.imgUrl?.let {
                imageView.visibility = View.VISIBLE
                // The rounded variant reads its corner radius from the rounding_corner_radius
                // integer resource.
                if (useRoundedCorner) {
                    // loading image with rounded corner
                    BitmapDownloader.loadBitmapIntoImageViewWithRoundedCorner(
                        imageView = imageView,
                        url = it,
                        placeHolderResourceId = R.drawable.placeholder_logo,
                        sizeMode = UrlCustomizer.SizeMode.KEEP_RATIO,
                        radius = imageView.resources.getInteger(R.integer.rounding_corner_radius),
                        shouldExcludeTopLeft = false
                    )
                } else {
                    BitmapDownloader.loadBitmapIntoImageView(
                        imageView = imageView,
                        url = it,
                        placeHolderResourceId = R.drawable.placeholder_logo,
                        sizeMode = UrlCustomizer.SizeMode.KEEP_RATIO
                    )
                }
            }

            // source
            inFeed.source?.let {
                sourceText.text = it
            }

            // Disclosure
            if (inFeed.isPaid == true && inFeed.shouldDisplayDisclosure == true) {
                inFeed.disclosureIconUrl?.let { disclosureIconUrl ->
                    showDisclosure()
                    BitmapDownloader.loadBitmapIntoImageView(
                        imageView = disclosureImageView,
                        url = disclosureIconUrl,
                        placeHolderResourceId = 0,
                        sizeMode = UrlCustomizer.SizeMode.KEEP_RATIO
                    )
                    disclosureImageView.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putBoolean("is_disclosure", true)
                        itemClickLambda(inFeed, bundle)
                    }
                } ?: run {
                    // This branch is reached when the item asks for a disclosure but has no icon
                    // URL.
                    hideDisclosure()
                }
            } else {
                hideDisclosure()
            }
        }
        else {
            // Only the group is hidden; listeners set on an earlier bind stay attached.
            hideHolder()
        }
    }

    private fun showDisclosure() {
        disclosureImageView.visibility = View.VISIBLE
    }

    private fun hideDisclosure() {
        disclosureImageView.visibility = View.GONE
    }

    private fun hideHolder() {
        // A ConstraintLayout Group applies its visibility to every view it references in the
        // layout.
        inFeedGroup.visibility = View.GONE
    }

    private fun showHolder() {
        inFeedGroup.visibility = View.VISIBLE
    }

    private fun isInFeedValid(inFeed : InFeed) : Boolean {
        return inFeed.title != null && inFeed.source != null
    }
}

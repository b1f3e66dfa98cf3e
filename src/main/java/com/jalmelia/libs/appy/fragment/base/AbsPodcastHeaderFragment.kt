/*
 * Builds the header of a podcast screen: a cover image, a summary text and an arrow that expands
 * or folds that summary. onCreateView inflates the layout and hooks a global-layout listener to
 * the summary, so every layout pass checks whether the summary's last line is cut off and shows
 * the arrow if so. Subclasses must call setupPodcastHeaderImage and setupPodcastHeaderSummary only
 * after onCreateView, because both use the lateinit views. The flag hasSummaryBeenExpanded keeps
 * the arrow visible after an expand, even once no text is cut off anymore.
 */
package com.jalmelia.libs.appy.fragment.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.AnimationHelper
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.daly.view.AspectRatioImageView

abstract class AbsPodcastHeaderFragment<T> : AbsResourceFragment<T>(), ViewTreeObserver.OnGlobalLayoutListener {
    lateinit var imageView: AspectRatioImageView
    lateinit var summaryView: TextView
    lateinit var arrowExpandView: View
    private var hasSummaryBeenExpanded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_podcast_header, container, false)
        imageView = root.findViewById(R.id.image)
        summaryView = root.findViewById<TextView>(R.id.summary).apply {
            // The anonymous listener forwards to the fragment's own onGlobalLayout, which runs
            // after each layout pass of the view tree.
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@AbsPodcastHeaderFragment.onGlobalLayout()
                }
            })
        }
        // Starts hidden, and later the layout check or setupPodcastHeaderSummary decides whether
        // it shows.
        arrowExpandView = root.findViewById<View>(R.id.arrowExpand).apply { visibility = View.INVISIBLE }

        return root
    }

    override fun onGlobalLayout() {
        updateArrowExpandVisibility()
    }

    // Shows the expand arrow when the last visible line of the summary is ellipsized
    private fun updateArrowExpandVisibility() {
        summaryView.layout?.let { layout ->
            if(layout.lineCount > 0) {
                // An ellipsis count above 0 on the last line means text was cut off, for example a
                // summary folded to 2 lines that has more to say.
                if (layout.getEllipsisCount(layout.lineCount - 1) > 0) {
                    arrowExpandView.visibility = View.VISIBLE
                } else if (!hasSummaryBeenExpanded) {
                    arrowExpandView.visibility = View.INVISIBLE
                }
            }
        }
    }

    fun setupPodcastHeaderImage(imageUrl: String?) {
        with(configProvider) {
            if(useImageRoundedCorner(imageView.context)) {
                BitmapDownloader.loadBitmapIntoImageViewWithRoundedCorner(imageView, imageUrl, R.drawable.placeholder_logo_dark_square, UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX, 20, false)
            } else {
                BitmapDownloader.loadBitmapIntoImageView(imageView, imageUrl, R.drawable.placeholder_logo_dark_square, UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX)
            }
        }

        // Keeps the requested URL, even when it is null, as a tag on the image view.
        imageView.setTag(R.id.image_url_key, imageUrl)
    }

    fun setupPodcastHeaderSummary(headerSummary: String?) {
        summaryView.text = headerSummary
        summaryView.visibility = View.VISIBLE

        with(configProvider) {
            if(isPodcastHeaderSummaryExpansionEnabled(summaryView.context)) {
                arrowExpandView.setOnClickListener {
                    // Exactly 2 lines is taken as the folded state, and any other count folds the
                    // text. For example, a 5-line expanded summary goes to foldSummary.
                    if (summaryView.lineCount == 2) {
                        expandSummary()
                    } else {
                        foldSummary()
                    }
                }
                // Shown at once, but the next layout pass hides it again if nothing is cut off and
                // the summary was never expanded.
                arrowExpandView.visibility = View.VISIBLE
            } else {
                // With expansion off, the summary simply wraps over as many lines as it needs.
                summaryView.isSingleLine = false
            }
        }
    }

    private fun expandSummary() {
        // Turning single-line mode off lets the text wrap past the folded limit.
        summaryView.isSingleLine = false
        AnimationHelper.rotateView(arrowExpandView, 180f, AnimationHelper.ROTATE_VIEW_DURATION_ANIMATION_MS)
        hasSummaryBeenExpanded = true
        arrowExpandView.visibility = View.VISIBLE
    }

    private fun foldSummary() {
        // Two lines matches the lineCount == 2 check in the click listener, so the next click
        // expands again.
        summaryView.maxLines = 2
        AnimationHelper.rotateView(arrowExpandView, 0f, AnimationHelper.ROTATE_VIEW_DURATION_ANIMATION_MS)
        hasSummaryBeenExpanded = false
    }
}

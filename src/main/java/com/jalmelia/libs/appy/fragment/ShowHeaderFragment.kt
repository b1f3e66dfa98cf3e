/*
 * Shows a show's header: onCreateView inflates the layout and caches its views, and
 * updateUiFromData then pushes each field of a Show into them. Views whose data is missing are
 * hidden, and link icons get click handlers that open their URL. The cached views are lateinit, so
 * updateUiFromData must run only after onCreateView has assigned them.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.StringHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.viewmodel.ShowViewModel
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.itineris.model.Show

class ShowHeaderFragment : AbsResourceFragment<Show>() {

    private lateinit var headerImage: ImageView
    private lateinit var titleIconImage: ImageView
    private lateinit var presentersTextView: TextView
    private lateinit var timeTextView: TextView
    private lateinit var facebookImage: ImageView
    private lateinit var twitterImage: ImageView
    /**
     * Nullable, unlike the other views, so the summary is filled through ?.let only when the
     * layout lookup actually found the view.
     */
    private var summaryTextView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_show_header, container, false)
        headerImage = view.findViewById(R.id.showFragmentHeaderImage)
        titleIconImage = view.findViewById(R.id.showFragmentTitleIcon)
        presentersTextView = view.findViewById(R.id.showFragmentPresentersText)
        timeTextView = view.findViewById(R.id.showFragmentScheduleText)
        facebookImage = view.findViewById(R.id.showFragmentFacebookImage)
        twitterImage = view.findViewById(R.id.showFragmentTwitterImage)
        summaryTextView = view.findViewById(R.id.showFragmentSummary)
        return view
    }

    override fun getResourceViewModelImpl(): ShowViewModel {
        // ViewModelProviders.of(this) scopes the ShowViewModel to this fragment instance, so it
        // outlives configuration changes but is not shared with sibling fragments.
        return ViewModelProviders.of(this).get(ShowViewModel::class.java)
    }

    override fun updateUiFromData(data: Show) {
        // The base implementation runs first, before any header view is touched.
        super.updateUiFromData(data)
        updateHeaderImage(data.detailImage)
        updateTitleIconImage(data.titleIcon)
        updateTextView(presentersTextView, data.presenters)
        updateTextView(timeTextView, data.schedule)
        updateLinkImage(facebookImage, data.fbUrl)
        updateLinkImage(twitterImage, data.twitterUrl)
        updateToolbarTitle(data.programTitle)
        summaryTextView?.let { updateTextView(it, data.programSummary) }
    }

    private fun updateToolbarTitle(programTitle: String?) {
        // A context is needed to resolve the white color, so a detached fragment leaves the
        // toolbar title unchanged; a null title is set as an empty string.
        context?.let {
            AppActionBarHelper.setCustomToolbarTitle(activity, programTitle ?: "", ContextCompat.getColor(it, android.R.color.white), false)
        }
    }

    private fun updateHeaderImage(detailImage: String?) {
        // A null URL shows the placeholder drawable directly; otherwise the download is started
        // with the same drawable passed alongside the URL.
        if (detailImage != null) {
            BitmapDownloader.loadBitmapIntoImageViewWithTopCrop(
                    headerImage,
                    detailImage,
                    R.drawable.placeholder_logo_dark,
                UrlCustomizer.SizeMode.KEEP_RATIO
            )
        } else {
            headerImage.setImageResource(R.drawable.placeholder_logo_dark)
        }
    }

    private fun updateTitleIconImage(titleIconUrl: String?) {
        // GONE removes the icon from layout entirely, so the surrounding views close the gap when
        // there is no icon URL.
        if (StringHelper.isEmpty(titleIconUrl)) {
            titleIconImage.visibility = View.GONE
        } else {
            BitmapDownloader.loadBitmapIntoImageView(titleIconImage, titleIconUrl, 0, UrlCustomizer.SizeMode.KEEP_RATIO)
            titleIconImage.visibility = View.VISIBLE
        }
    }

    private fun updateLinkImage(imageView: ImageView, url: String?) {
        // INVISIBLE rather than GONE keeps the icon's space, so the other link icon stays in
        // place; the listener is cleared so the view does not keep opening a URL from earlier
        // data.
        if (StringHelper.isEmpty(url)) {
            imageView.visibility = View.INVISIBLE
            imageView.setOnClickListener(null)
        } else {
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener { UrlHelper.openUrlInCustomTabs(imageView.context, url!!) }
        }
    }

    private fun updateTextView(textView: TextView, strings: List<String>?) {
        // A null or empty list hides the view instead of showing blank text.
        if (strings == null || strings.isEmpty()) {
            textView.visibility = View.GONE
            return
        }
        val builder = StringBuilder()
        // The separator goes in only once the builder holds text, so ["A", "B"] gives "A, B" and
        // ["", "B"] gives "B" with no leading comma.
        for (s in strings) {
            if (builder.isNotEmpty()) {
                builder.append(", ")
            }
            builder.append(s)
        }

        textView.text = builder
        textView.visibility = View.VISIBLE
    }

    private fun updateTextView(textView: TextView, text: String?) {
        // Single-string variant: hides the view when StringHelper.isEmpty reports the text empty,
        // otherwise shows it as is.
        if (StringHelper.isEmpty(text)) {
            textView.visibility = View.GONE
        } else {
            textView.text = text
            textView.visibility = View.VISIBLE
        }
    }

    companion object {
        fun newInstance(showId: Int): ShowHeaderFragment {
            // The id goes into the arguments bundle under "show_id", which Android restores along
            // with the fragment after it is re-created.
            val fragment = ShowHeaderFragment()
            val arguments = Bundle()
            arguments.putInt("show_id", showId)
            fragment.arguments = arguments
            return fragment
        }
    }
}

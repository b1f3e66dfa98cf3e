package com.jalmelia.libs.appy.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.helper.ArticleHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.viewmodel.AbsResourceViewModel
import com.jalmelia.libs.appy.viewmodel.ArticleDetailedImageViewModel
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.model.article.DetailedArticle

import java.util.Locale

class ArticleDetailedImageFragment : AbsResourceFragment<DetailedArticle>(), Loggable {

    private var imageView: ImageView? = null
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var copyrightsView: TextView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Set only at the end of setupViews; while false, updateViews skips the image load but still
     * fills the text views.
     */
    private var isUiReady = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.article_image_fragment, container, false)

        setupViews(layout)

        return layout
    }

    private fun setupViews(rootView: View) {
        imageView = rootView.findViewById(R.id.image)
        titleView = rootView.findViewById(R.id.title)
        descriptionView = rootView.findViewById(R.id.description)
        copyrightsView = rootView.findViewById(R.id.copyrights)
        progressBar = rootView.findViewById(R.id.progress)

        requestActionBarUpdate("", false)

        isUiReady = true
    }

    override fun getResourceViewModelImpl(): AbsResourceViewModel<DetailedArticle>? {
        return ViewModelProviders.of(this).get(ArticleDetailedImageViewModel::class.java)
    }

    override fun updateUiFromData(data: DetailedArticle) {
        // The base handling runs first, then this fragment's views are refreshed.
        super.updateUiFromData(data)

        updateViews(data)
    }

    private fun updateViews(detailedArticle: DetailedArticle) {
        // Treated as null until the views exist, so the image block is skipped; an update arriving
        // before setupViews only reaches setupOtherViews, whose view references are still null and
        // so change nothing.
        val article: Article? = if (isUiReady) detailedArticle else null
        if (article != null) {
            // INVISIBLE rather than GONE keeps the image's layout space while the progress bar is
            // shown.
            imageView?.visibility = View.INVISIBLE

            progressBar?.visibility = View.VISIBLE

            // Nothing is downloaded when availableImageUrl is null.
            article.availableImageUrl?.let { callBitmapDownloader(context, it) }
        }

        setupOtherViews(detailedArticle)
    }

    private fun callBitmapDownloader(context: Context?, url: String?) {
        // Both checks let the method take the fragment's nullable context; without a context or
        // URL the load is skipped.
        if (context != null && url != null) {
            BitmapDownloader.loadBitmap(context, url, object : BitmapDownloader.BitmapReadyListener {
                // On failure only the spinner goes away, and the image stays invisible.
                override fun onLoadFailed() {
                    progressBar?.visibility = View.GONE
                }

                override fun onBitmapReady(bitmap: Bitmap) {
                    progressBar?.visibility = View.GONE
                    imageView?.setImageBitmap(bitmap)
                    imageView?.visibility = View.VISIBLE
                }

                override fun onLoadStarted(url: String) {
                }
            })
        }
    }

    private fun setupOtherViews(article: DetailedArticle?) {
        // The title is upper-cased with the device's default locale.
        val title = article?.interpretedTitle?.uppercase(Locale.getDefault())
        val description = article?.catcher
        val copyrights = article?.image?.copyright

        setupTextViews(titleView, title)
        setupTextViews(descriptionView, description)
        setupTextViews(copyrightsView, copyrights, false)
    }

    /**
     * A non-null text is set and its view made VISIBLE; a null text hides the view with GONE, and
     * a null view is ignored either way.
     */
    private fun setupTextViews(view: TextView?, text: String?, fromHtml: Boolean = true) {
        text?.let {
            view?.text = if (fromHtml) ArticleHelper.fromHtml(it) else it
            view?.visibility = View.VISIBLE
        } ?: run {
            view?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Stores the id under "article_id" as the fragment's only argument.
         */
        fun newInstance(articleId: Long): ArticleDetailedImageFragment {
            val fragment = ArticleDetailedImageFragment()

            val args = Bundle()
            args.putLong("article_id", articleId)

            fragment.arguments = args

            return fragment
        }
    }
}

package com.jalmelia.libs.appy.view

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.ArticleHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.itineris.model.page.Item
import java.util.Locale

class SlideshowItemView : RelativeLayout {

    /**
     * Starts true, so a freshly set-up page shows the description; only the fullscreen button's
     * click listener changes it.
     */
    var isFullDescriptionVisible = true
        private set

    /**
     * Stays null until setupView runs; refreshContainerPadding throws if called earlier.
     */
    private var container: View? = null

    /**
     * Also null until setupView; refreshPaddingForToolbar and the fullscreen update dereference it
     * with !!.
     */
    private var scrollContainer: View? = null

    private var isToolbarPaddingEnabled: Boolean = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Every constructor inflates the layout into this view, so the child IDs that setupView looks
     * up already exist.
     */
    private fun init() {
        inflate(context, R.layout.slideshow_item, this)
    }

    fun setupView(item: Item, slideshowItemViewHost: SlideshowItemViewHost) {
        container = findViewById(R.id.itemContainer)
        val fullDescriptionContainer = findViewById<View>(R.id.fullDescriptionContainer)
        scrollContainer = findViewById(R.id.scrollContainer)

        val fullScreenImageView = findViewById<ImageView>(R.id.fullScreenImageView)

        val image = findViewById<ImageView>(R.id.image)
        val title = findViewById<TextView>(R.id.title)
        val description = findViewById<TextView>(R.id.description)
        val copyrights = findViewById<TextView>(R.id.copyrights)
        val progress = findViewById<ProgressBar>(R.id.progress)

        // Throws if the item has no interpretedTitle; the title is uppercased with the default
        // locale before it is parsed as HTML.
        val titleStr = item.interpretedTitle!!.uppercase(Locale.getDefault())

        val descriptionStr = item.description
        val copyrightsStr = item.copyrights
        val imageUrl = item.availableImageUrl

        loadImg(progress, fullScreenImageView, imageUrl, image)

        // Tapping the fullscreen button toggles between description and image-only mode
        fullScreenImageView.setOnClickListener {
            isFullDescriptionVisible = !isFullDescriptionVisible
            updateFullScreenStatusForViews(fullDescriptionContainer, scrollContainer, fullScreenImageView, slideshowItemViewHost)
        }

        // Applies the starting state once without flipping it, so padding, gravity and the host's
        // notification match the initial true value.
        updateFullScreenStatusForViews(fullDescriptionContainer, scrollContainer, fullScreenImageView, slideshowItemViewHost)

        if (!TextUtils.isEmpty(titleStr)) {
            title.text = ArticleHelper.fromHtml(titleStr)
            title.visibility = View.VISIBLE
        } else {
            title.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(descriptionStr)) {
            description.text = ArticleHelper.fromHtml(descriptionStr!!)
            description.visibility = View.VISIBLE
        } else {
            description.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(copyrightsStr)) {
            copyrights.text = copyrightsStr
            copyrights.visibility = View.VISIBLE
        } else {
            copyrights.visibility = View.GONE
        }
    }

    private fun updateFullScreenStatusForViews(fullDescriptionContainer: View, scrollContainer: View?, fullScreenImageView: ImageView, slideshowItemViewHost: SlideshowItemViewHost) {
        // Shows the enter-fullscreen icon while the description is visible and the exit icon in
        // fullscreen.
        fullScreenImageView.setImageResource(if (isFullDescriptionVisible) R.drawable.ic_mc_fullscreen else R.drawable.ic_mc_fullscreen_exit)
        fullDescriptionContainer.visibility = if (isFullDescriptionVisible) View.VISIBLE else View.GONE
        if (isFullDescriptionVisible) {
            // Passing false always takes the non-rotation branch, so the description-mode margins
            // are applied here.
            refreshContainerPadding(false)
            setScrollContainerGravity(scrollContainer!!, Gravity.NO_GRAVITY)
        } else {
            refreshContainerPaddingInFullScreenMode()
            setScrollContainerGravity(scrollContainer!!, Gravity.CENTER)
        }
        slideshowItemViewHost.onFullDescriptionVisibilityChange(isFullDescriptionVisible)
        // Runs last because it overwrites the scroll container's top padding, which depends on the
        // state just applied.
        refreshPaddingForToolbar()
    }

    private fun loadImg(progress: ProgressBar, fullScreenImageView: ImageView, imageUrl: String?, image: ImageView) {
        // The image and the fullscreen button stay hidden until a bitmap arrives, so the toggle
        // cannot be used over an empty slot; with a null URL nothing is loaded and both stay
        // hidden.
        image.visibility = View.INVISIBLE
        fullScreenImageView.visibility = View.GONE
        if (imageUrl != null) {
            BitmapDownloader.loadBitmap(image.context, imageUrl, object : BitmapDownloader.BitmapReadyListener {

                override fun onLoadStarted(url: String) {

                }

                override fun onBitmapReady(bitmap: Bitmap) {
                    progress.visibility = View.GONE
                    fullScreenImageView.visibility = View.VISIBLE
                    image.setImageBitmap(bitmap)
                    image.visibility = View.VISIBLE
                }

                // On failure only the spinner is hidden; the image and the fullscreen button
                // remain hidden.
                override fun onLoadFailed() {
                    progress.visibility = View.GONE
                }
            })
        }
    }

    private fun setScrollContainerGravity(scrollContainer: View, gravity: Int) {
        // Copies the current params so width, height and margins carry over and only gravity
        // changes.
        val layoutParams = FrameLayout.LayoutParams(scrollContainer.layoutParams)
        layoutParams.gravity = gravity
        scrollContainer.layoutParams = layoutParams
    }

    // After an orientation change in fullscreen mode, the fullscreen paddings are kept
    fun refreshContainerPadding(fromOrientationChanged: Boolean) {
        // Rotating while in fullscreen keeps zero vertical padding with the fullscreen side
        // margins for the new orientation; every other call applies the description margins for
        // the current orientation.
        if (fromOrientationChanged && !isFullDescriptionVisible) {
            refreshContainerPaddingInFullScreenMode()
        } else {
            val margin: Int
            if (ScreenTypeHelper.isLandscape(context)) {
                margin = context.resources.getDimensionPixelSize(R.dimen.diaporama_margin_left_right_landscape)
            } else {
                margin = context.resources.getDimensionPixelSize(R.dimen.diaporama_margin_left_right)
            }
            container!!.setPadding(margin, context.resources.getDimensionPixelSize(R.dimen.diaporama_margin_top_bottom),
                    margin, context.resources.getDimensionPixelSize(R.dimen.diaporama_margin_top_bottom))
        }
    }

    private fun refreshContainerPaddingInFullScreenMode() {
        val margin: Int
        if (ScreenTypeHelper.isLandscape(context)) {
            margin = context.resources.getDimensionPixelSize(R.dimen.diaporama_margin_left_right_fullscreen_landscape)
        } else {
            margin = context.resources.getDimensionPixelSize(R.dimen.diaporama_margin_left_right_fullscreen_portrait)
        }
        // Fullscreen drops all vertical padding and keeps only side margins.
        container!!.setPadding(margin, 0, margin, 0)
    }

    /**
     * Only stores the flag; it takes effect on the next refreshPaddingForToolbar call.
     */
    fun setToolbarPaddingEnabled(isToolbarPaddingEnabled: Boolean) {
        this.isToolbarPaddingEnabled = isToolbarPaddingEnabled
    }

    // Leaves room for the toolbar at the top while the description is shown
    fun refreshPaddingForToolbar() {
        // When disabled, the existing top padding is left untouched.
        if (isToolbarPaddingEnabled) {
            // Top padding is the toolbar margin while the description is visible and 0 in
            // fullscreen; the other three sides are preserved.
            scrollContainer!!.setPadding(scrollContainer!!.paddingLeft, if (isFullDescriptionVisible) resources.getDimensionPixelSize(R.dimen.detailed_article_slideshow_top_margin) else 0,
                scrollContainer!!.paddingRight, scrollContainer!!.paddingBottom)
        }
    }

    /**
     * Called every time the state is applied, including the initial apply in setupView.
     */
    interface SlideshowItemViewHost {

        fun onFullDescriptionVisibilityChange(isVisible: Boolean)
    }
}

/*
 * Fills the non-text parts of article cells. Images go into views through BitmapDownloader. Videos
 * and poll tallies are fetched from RemoteDataSource on the IO dispatcher of a scope the caller
 * owns, then handed back on the main thread. Embeds are rendered as HTML in a WebView tagged with
 * its content, so a rebind with the same content skips the reload. Fetch failures are logged and
 * passed on as null.
 */
package com.jalmelia.libs.appy.article

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.recycler.ArticleRecyclerItem
import com.jalmelia.libs.appy.recycler.holder.ImageViewHolder
import com.jalmelia.libs.appy.recycler.holder.PollArticleViewHolder
import com.jalmelia.libs.appy.recycler.holder.VideoViewHolder
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.itineris.model.PollAnswers
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads what the article screens show beside their text: images, videos, embeds and poll tallies,
 * the network part off the main thread and the views updated on it.
 */
class ArticleDataLoader : Loggable {

    /**
     * Receives the result of loadVideoForMediaArticleAsync on the main thread, or null when the
     * fetch failed.
     */
    interface MediaVideoLoadingListener {
        fun onVideoLoaded(video: Video?)
    }

    fun loadImage(imageView: ImageView, imageUrl: String) {
        BitmapDownloader.loadBitmapIntoImageView(imageView, imageUrl, 0, UrlCustomizer.SizeMode.KEEP_RATIO)
    }

    fun loadImageIntoImageViewHolder(imageViewHolder: ImageViewHolder, imageUrl: String) {
        // The caption shows once the image is there, and hides when it can't be loaded.
        val imageView = imageViewHolder.imageView
        BitmapDownloader.loadBitmap(imageView.context, imageUrl, object : BitmapDownloader.BitmapReadyListener {
            // The start of a load needs no action; only success or failure reaches the holder's
            // listener.
            override fun onLoadStarted(url: String) {}
            override fun onBitmapReady(bitmap: Bitmap) {
                imageView.setImageBitmap(bitmap)
                imageViewHolder.resourceLoadListener.onResourceReady()
            }
            override fun onLoadFailed() = imageViewHolder.resourceLoadListener.onException()
        })
    }

    fun loadVideoForRecyclerItemAsync(scope: CoroutineScope, recyclerItem: ArticleRecyclerItem, videoViewHolder: VideoViewHolder, videoId: Long) {
        // The lookup runs off the main thread. The cell's views are left to
        // LoadVideoForRecyclerItem, which gets this loader, the id, the item and the holder.
        scope.launch(Dispatchers.IO) {
            LoadVideoForRecyclerItem(this@ArticleDataLoader, videoId, recyclerItem, videoViewHolder).run()
        }
    }

    /**
     * This touches views, so it belongs on the main thread. The play button, click and progress
     * bar switch to the loaded state even when the video has no image URL.
     */
    fun updateLoadedVideo(videoViewHolder: VideoViewHolder, video: Video) {
        video.availableImageUrl?.let { loadImage(videoViewHolder.imageView, it) }
        videoViewHolder.playBtn.visibility = View.VISIBLE
        videoViewHolder.imageView.isClickable = true
        videoViewHolder.progressBar.visibility = View.GONE
    }

    fun loadVideoForMediaArticleAsync(scope: CoroutineScope, listener: MediaVideoLoadingListener, videoId: Long) {
        scope.launch(Dispatchers.IO) {
            // Any exception from the fetch becomes a null video, so the listener is still called.
            val video: Video? = try {
                RemoteDataSource.apiGetVideo(false, videoId)
            } catch (e: Exception) {
                Log.e(logTag(), "Could not get video with id : $videoId", e)
                null
            }
            withContext(Dispatchers.Main) { listener.onVideoLoaded(video) }
        }
    }

    /**
     * Shows the embed in a WebView of the container; an embed already shown is kept unless a reload
     * is forced.
     */
    fun loadEmbeddedWebView(context: Context, containerView: ViewGroup, progressView: View, webviewContent: String,
                            webViewListener: UrlHelper.WebViewListener?, forceReload: Boolean) {
        // The container's first child is reused if it is a WebView. Its tag holds the HTML it last
        // loaded, so the same content with no forced reload returns before touching the progress
        // view.
        val existing = containerView.getChildAt(0) as? WebView
        if (existing != null && existing.tag == webviewContent && !forceReload) return

        // Only a newly created WebView gets JavaScript enabled and is added, full width and as
        // tall as its content.
        val webView = existing ?: WebView(context).also {
            it.settings.javaScriptEnabled = true
            containerView.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        webView.tag = webviewContent
        progressView.visibility = View.VISIBLE
        // A new client is set on every load, so the progress view and the listener are those of
        // the latest call.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                progressView.visibility = View.GONE
                webViewListener?.onContentLoaded()
            }
        }
        webView.loadDataWithBaseURL(null, webviewContent, "text/html", "UTF-8", null)
    }

    fun loadPollAnswersAsync(context: Context, scope: CoroutineScope, pollArticleViewHolder: PollArticleViewHolder, questionId: Long) {
        scope.launch(Dispatchers.IO) {
            // As for videos, a failed request is logged and yields null, and update still runs on
            // the main thread with that null.
            val pollAnswers: PollAnswers? = try {
                RemoteDataSource.apiGetPollAnswers(false, questionId)
            } catch (e: Exception) {
                Log.e(logTag(), "Could not get poll answers for question : $questionId", e)
                null
            }
            withContext(Dispatchers.Main) { pollArticleViewHolder.update(context, pollAnswers) }
        }
    }
}

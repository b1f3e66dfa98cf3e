/*
 * Plays a Dailymotion live video inside a WebView, with a title bar above it. onViewCreated does
 * all setup, but only when a live id argument is present: it fills the title and subtitle, styles
 * the title container, configures the WebView and loads the embedded player. The WebChromeClient
 * moves the player's full-screen view into a separate container and back, hiding and restoring the
 * title views kept in fields. Visibility changes send play or pause to the page by running
 * JavaScript in the WebView.
 */
package com.jalmelia.libs.appy.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.analytics.TagHelper
import com.jalmelia.libs.appy.fragment.base.AbsFragment
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.vo.Status

/**
 * Fragment to display a Dailymotion live video in a web view.
 * */
class LiveVideoDailymotionFragment : AbsFragment(), ActionBarElevationModifier {

    /**
     * Set in configureLiveWebview; it stays null without a live id, which turns the play and pause
     * calls into no-ops.
     */
    private var webview: WebView? = null
    private var subtitleView: TextView? = null
    private var titleViewContainer: View? = null
    /**
     * callback and customView are held from onShowCustomView until onHideCustomView, which clears
     * them at its end.
     */
    private var callback: WebChromeClient.CustomViewCallback? = null
    private var customView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_video_dailymotion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a live id nothing is configured, and the loading status is not set to success
        // here.
        arguments?.run {
            getString(PARAM_LIVE_ID)?.apply {

                setTitle(view)
                setSubTitle(view)
                updateLiveTitleContainer(view)
                configureLiveWebview(view, this)

                updateLoadingStatus(Status.SUCCESS)
            }
        }
    }

    override fun getTitle(): String? {
        return arguments?.getString(PARAM_MENU_TITLE)
    }

    /**
     * Pauses when the fragment is hidden and plays when it is shown again; both go through page
     * script and are dropped while webview is null.
     */
    override fun onRealVisibilityChanged(isNowVisible: Boolean) {
        if (!isNowVisible) {
            pauseVideo()
        } else {
            playVideo()
        }

        super.onRealVisibilityChanged(isNowVisible)
    }

    private fun configureLiveWebview(view: View, liveId: String) {
        webview = view.findViewById(R.id.webviewPlayer)
        val fullScreenContainer = view.findViewById<ViewGroup>(R.id.fullscreenContainer)

        // JavaScript is needed for the embedded player and for the javascript: calls in
        // callPlayerMethod. Turning off the gesture requirement lets media play without a tap.
        webview?.settings?.javaScriptEnabled = true
        webview?.settings?.mediaPlaybackRequiresUserGesture = false

        webview?.webChromeClient = object : WebChromeClient() {

            // Image the WebView shows for the video before it has a frame; a null context decodes
            // against null resources.
            override fun getDefaultVideoPoster(): Bitmap? {
                return BitmapFactory.decodeResource(context?.resources, R.drawable.placeholder_logo_dark)
            }

            override fun getVideoLoadingProgressView(): View? {
                ProgressBar(context).apply {
                    isIndeterminate = true
                    return this
                }
            }

            // Here view is the player's full-screen view, which shadows the fragment's view, so
            // the fragment's root is reached through the labelled this.
            override fun onShowCustomView(view: View?, customViewCallback: WebChromeClient.CustomViewCallback?) {
                callback = customViewCallback

                customView = view

                this@LiveVideoDailymotionFragment.view?.apply {
                    setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
                }

                subtitleView?.visibility = View.GONE
                titleViewContainer?.visibility = View.GONE

                // The WebView is hidden while the custom view sits in the container, and
                // bringToFront raises the container above its siblings.
                fullScreenContainer.addView(customView)
                fullScreenContainer.visibility = View.VISIBLE

                webview?.visibility = View.GONE

                fullScreenContainer.bringToFront()

                // Switch the fragment to full screen
                enterFragmentFullScreen()
            }

            // Reverses onShowCustomView. Here view has no parameter shadowing it, so it resolves
            // to the fragment's root view.
            override fun onHideCustomView() {
                exitFragmentFullScreen()

                subtitleView?.visibility = View.VISIBLE
                titleViewContainer?.visibility = View.VISIBLE

                webview?.visibility = View.VISIBLE

                fullScreenContainer.removeView(customView)
                fullScreenContainer.visibility = View.GONE

                view?.apply {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.list_background_color_light_grey))
                }

                // Tells the WebView the custom view has been dismissed. The fields are then
                // cleared so the next full-screen entry starts from nothing.
                callback?.onCustomViewHidden()
                callback = null
                customView = null
            }
        }

        webview?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                TagHelper.tagDailymotionWebviewLoaded()
            }
        }

        // The live id forms the embed path, and autoplay asks the player to start as soon as it
        // loads.
        webview?.loadUrl("https://www.dailymotion.com/embed/video/$liveId?autoplay=true&queue-enable=false")
    }

    private fun pauseVideo() {
        callPlayerMethod("pause")
    }

    private fun playVideo() {
        callPlayerMethod("play")
    }

    /**
     * Runs script in the loaded page that calls the named method on the page's player object; for
     * example, "pause" runs player.pause().
     */
    private fun callPlayerMethod(methodName: String) {
        webview?.loadUrl("javascript:player.$methodName()")
    }

    private fun setTitle(view: View) {
        arguments?.apply {
            getString(PARAM_TITLE)?.apply {
                val titleView = view.findViewById<TextView>(R.id.programTitle)
                titleView?.text = this
            }
        }
    }

    /**
     * subtitleView is assigned only when a subtitle argument exists, so otherwise the full-screen
     * toggles skip it.
     */
    private fun setSubTitle(view: View) {
        arguments?.apply {
            getString(PARAM_SUBTITLE)?.apply {
                subtitleView = view.findViewById(R.id.liveSubtitle)
                subtitleView?.text = this
            }
        }
    }

    /**
     * Unlike subtitleView, this is assigned whatever the arguments hold, so the full-screen
     * toggles reach it whenever the layout contains it.
     */
    private fun updateLiveTitleContainer(view: View) {
        titleViewContainer = view.findViewById(R.id.liveProgramTitleContainer)
        titleViewContainer?.apply {
            setBackgroundColor(ContextCompat.getColor(view.context, android.R.color.white))
            setPadding(DimensionHelper.getDimensionPixelSize(view.context, R.dimen.live_bottom_controls_margins), 0, 0, 0)
        }
    }

    override fun getElevation(): Float {
        return 0f
    }

    companion object {
        private const val PARAM_MENU_TITLE = "menu_title"
        private const val PARAM_LIVE_ID = "live_id"
        private const val PARAM_TITLE = "title"
        private const val PARAM_SUBTITLE = "subtitle"

        /**
         * Null values are left out of the bundle, so the matching getString calls return null; a
         * null liveId leaves the screen unconfigured.
         */
        fun newInstance(menuTitle: String?, liveId: String?, title: String?, subtitle: String?): LiveVideoDailymotionFragment {
            val fragment = LiveVideoDailymotionFragment()

            val args = Bundle()

            if (menuTitle != null) {
                args.putString(PARAM_MENU_TITLE, menuTitle)
            }

            if (liveId != null) {
                args.putString(PARAM_LIVE_ID, liveId)
            }

            if (title != null) {
                args.putString(PARAM_TITLE, title)
            }

            if (subtitle != null) {
                args.putString(PARAM_SUBTITLE, subtitle)
            }

            fragment.arguments = args
            return fragment
        }
    }
}

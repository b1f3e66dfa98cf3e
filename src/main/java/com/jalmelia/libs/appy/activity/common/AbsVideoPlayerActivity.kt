/*
 * Plays a video, a brand's live stream or a brand's vertical live in a full-screen fragment host.
 * Each start overload writes the brand, the video or the vertical flag as extras. onCreate hides
 * the toolbar and status bar and hands all three to one player fragment. The vertical flag also
 * picks the orientation, and the back key is offered to the fragment first.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.fragment.VideoPlayerFragment
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.AppStatusBarHelper
import com.jalmelia.libs.appy.listener.OnBackPressedListener
import com.jalmelia.libs.itineris.model.video.BrightcoveBrand
import com.jalmelia.libs.itineris.model.video.Video

/**
 * A video, a brand's live stream or its vertical live, full screen. Nothing subclasses it: this
 * class is the screen. The player leaving full screen finishes it (FragmentHost).
 */
open class AbsVideoPlayerActivity : AbsActivity() {

    /**
     * This is read from the intent on every access; a start without the flag reads as false.
     */
    private val isVerticalLive: Boolean
        get() = intent.getBooleanExtra(IS_VERTICAL_LIVE_EXTRA, false)

    /**
     * Vertical live follows the user's rotation; everything else stays in sensor-driven landscape.
     */
    override val defaultActivityOrientation: Int
        get() = if (isVerticalLive) ActivityInfo.SCREEN_ORIENTATION_USER else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        AppActionBarHelper.hideCustomSupportToolbar(this)
        AppStatusBarHelper.hideStatusBar(this)
        isInFullScreen = true
        showFragmentIfNone {
            // The as? casts give null for an extra that was not put. A live start has no video,
            // and a video start has no vertical flag, so it is not vertical.
            VideoPlayerFragment.newInstance(
                intent.getSerializableExtra(BRAND_EXTRA) as? BrightcoveBrand,
                intent.getSerializableExtra(VIDEO_EXTRA) as? Video,
                isVerticalLive)
        }
    }

    override fun onBackPressed() {
        // Back is consumed only when the current fragment implements OnBackPressedListener and
        // returns true. A null fragment or a false result falls through to the default handling.
        if ((currentFragment as? OnBackPressedListener)?.onBackPressed() != true) super.onBackPressed()
    }

    companion object {
        private const val BRAND_EXTRA = "brandExtra"
        private const val VIDEO_EXTRA = "videoExtra"
        private const val IS_VERTICAL_LIVE_EXTRA = "isVerticalLiveExtra"

        fun start(context: Context, video: Video, brand: BrightcoveBrand) {
            context.startActivity(context.screenIntent(AbsVideoPlayerActivity::class.java)
                .putExtra(VIDEO_EXTRA, video)
                .putExtra(BRAND_EXTRA, brand))
        }

        /**
         * The brand's live stream.
         */
        fun start(context: Context, brand: BrightcoveBrand) = start(context, brand, false)

        fun start(context: Context, brand: BrightcoveBrand, isVerticalLive: Boolean) {
            context.startActivity(context.screenIntent(AbsVideoPlayerActivity::class.java)
                .putExtra(BRAND_EXTRA, brand)
                .putExtra(IS_VERTICAL_LIVE_EXTRA, isVerticalLive))
        }
    }
}

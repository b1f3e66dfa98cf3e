package com.jalmelia.libs.movy

import android.content.Context
import android.util.AttributeSet
import com.jalmelia.libs.movy.ad.VideoAdsConfig
import com.jalmelia.libs.movy.vendor.brightcove.freewheel.BrightcoveFreeWheelPlayer

/**
 * The video player of the app's screens: the Brightcove player with FreeWheel ads, declared in their
 * layouts, with the setters its Kotlin callers call on the player's properties.
 */
class NextVideoPlayer : BrightcoveFreeWheelPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Whether the preview image shows while no video plays (on by default, as in the player).
     */
    var previewEnabled: Boolean = true
        /**
         * The alias avoids a JVM signature clash with the player's own setPreviewEnabled.
         */
        @JvmName("setPreviewEnabledAlias") set(value) {
            field = value
            // The field only mirrors the value; the player's setter applies it.
            setPreviewEnabled(value)
        }

    /**
     * The alias avoids a JVM signature clash with the inherited adConfig setter.
     */
    @JvmName("setAdConfigAlias")
    fun setAdConfig(adConfig: VideoAdsConfig?) {
        this.adConfig = adConfig
    }

    @JvmName("setVideoPlayerHostAlias")
    fun setVideoPlayerHost(videoPlayerHost: VideoPlayerHost?) {
        this.videoPlayerHost = videoPlayerHost
    }
}

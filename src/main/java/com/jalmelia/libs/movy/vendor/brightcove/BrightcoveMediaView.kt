package com.jalmelia.libs.movy.vendor.brightcove

import android.content.Context
import android.util.AttributeSet
import android.widget.MediaController
import com.brightcove.player.view.BrightcoveExoPlayerTextureVideoView

class BrightcoveMediaView : BrightcoveExoPlayerTextureVideoView {

    /**
     * Starts true, so the parent's controls stay available until setMediaControllerEnabled(false)
     * is called.
     */
    private var isNativeMediaControllerEnabled = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    /**
     * Use this method to enable/disable the native media controller.
     * @param enabled enable or disable native media controller
     */
    fun setMediaControllerEnabled(enabled: Boolean) {
        isNativeMediaControllerEnabled = enabled
        // Enabling only sets the flag; a controller removed earlier is not restored here and has
        // to be set again.
        if (!enabled) {
            // The cast picks the MediaController overload of setMediaController for the null
            // argument.
            setMediaController(null as MediaController?)
        }
    }

    // Media controls are shown only when the native media controller is enabled
    override fun canShowMediaControls(): Boolean = isNativeMediaControllerEnabled
}

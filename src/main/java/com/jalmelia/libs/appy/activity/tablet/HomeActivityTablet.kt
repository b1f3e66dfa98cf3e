package com.jalmelia.libs.appy.activity.tablet

import android.content.pm.ActivityInfo

import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon

/**
 * Main screen for {@link android.content.res.Configuration#SCREENLAYOUT_SIZE_XLARGE} screens.
 * See [AbsHomeActivityCommon] for more info.
 */
open class HomeActivityTablet : AbsHomeActivityCommon() {

    /**
     * On tablets the default is the user's preferred screen orientation.
     */
    override val defaultActivityOrientation: Int
        get() = ActivityInfo.SCREEN_ORIENTATION_USER

}

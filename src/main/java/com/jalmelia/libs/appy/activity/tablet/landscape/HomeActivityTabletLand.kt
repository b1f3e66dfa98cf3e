package com.jalmelia.libs.appy.activity.tablet.landscape

import android.content.pm.ActivityInfo

import com.jalmelia.libs.appy.activity.tablet.HomeActivityTablet

/**
 * Main screen for {@link android.content.res.Configuration#SCREENLAYOUT_SIZE_XLARGE} screens
 * placed on their side (landscape)
 * See [HomeActivityTablet] for more info.
 */
class HomeActivityTabletLand : HomeActivityTablet() {

    /**
     * Locks this screen to landscape but lets the sensor pick either side, where the parent
     * follows the user's preferred orientation.
     */
    override val defaultActivityOrientation: Int
        get() = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
}

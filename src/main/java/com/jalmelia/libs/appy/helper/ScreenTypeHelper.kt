/*
 * Answers device and orientation questions by reading boolean resources resolved against the
 * current configuration. Every device that is not a smartphone counts as a tablet.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import com.jalmelia.libs.appy.R

object ScreenTypeHelper {

    /**
     * Forced tablet landscape applies only to medium tablets, not large ones.
     */
    fun isForceTabletLandscape(context: Context) = isMediumTablet(context)


    fun isSmartPhone(context: Context) = context.resources.getBoolean(R.bool.is_smart_phone)


    fun isLargeTablet(context: Context) = context.resources.getBoolean(R.bool.is_large_tablet)


    fun isTablet(context: Context) = !isSmartPhone(context)


    fun isLargeWindow(context: Context): Boolean {
        return isTablet(context)
    }


    fun isLandscape(context: Context) = context.resources.getBoolean(R.bool.is_landscape)


    fun isTabletLandscape(context: Context) = isTablet(context) && isLandscape(context)


    private fun isMediumTablet(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_medium_tablet)
    }

}

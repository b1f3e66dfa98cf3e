package com.jalmelia.libs.appy.helper

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes

import kotlin.math.roundToInt

/**
 * Gives some dimension-related shortcuts.
 */
object DimensionHelper {
    /**
     * Get integer value from resources
     *
     * @param context Context
     * @param resId   integer resource id
     * @return integer value
     */
    fun getIntegerDimension(context: Context, @IntegerRes resId: Int): Int {
        // Resource id 0 is treated as absent and yields 0 rather than letting the resource lookup
        // throw.
        return if (resId != 0) context.resources.getInteger(resId) else 0
    }

    /**
     * Retrieve a dimensional for a particular resource ID for use as a size in raw pixels.
     *
     * @param context Context
     * @param resId   dimen resource id
     * @return px size
     */
    fun getDimensionPixelSize(context: Context, @DimenRes resId: Int): Int {
        // Same rule as above: id 0 gives 0 px.
        return if (resId != 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * Get dp dimension.
     *
     * @param context Context
     * @param px      Size
     * @return Size in dp
     */
    fun getDpFromPixel(context: Context, px: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Divides by density and rounds, e.g. 45 px at density 1.5 gives 30 dp; 44 px gives 29.33,
        // rounded to 29.
        return (px / scale).roundToInt()
    }

    /**
     * Get absolute pixel dimension.
     *
     * @param context Context
     * @param dp      Size
     * @return Size in px
     */
    fun getPixelFromDp(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Inverse of the above, e.g. 10 dp at density 2.75 gives 27.5, rounded to 28 px.
        return (dp * scale).roundToInt()
    }

    /**
     * Get density dependent dimension.
     *
     * @param context Context
     * @param resId   dimension id
     * @return Dimension in dp
     */
    fun getDensityDependentDimension(context: Context, @DimenRes resId: Int): Float {
        // Resolved pixel dimension divided by density, unrounded; 24 px at density 2 gives 12.0.
        return context.resources.getDimension(resId) / context.resources.displayMetrics.density
    }

    /**
     * Get float value from dimen resource
     *
     * @param context  context
     * @param dimenId  dimen resource id
     * @return float value
     */
    fun getFloat(context: Context, @DimenRes dimenId: Int): Float {
        val out = TypedValue()
        // Resolves references so out.float holds the final value; this works only when the
        // resource is stored as a float.
        context.resources.getValue(dimenId, out, true)
        return out.float
    }

    /**
     * Gets the screen dimensions.
     *
     * @param context Context
     * @return The screen dimensions.
     */
    @Suppress("deprecation")
    fun getScreenDimensions(context: Context): Point {
        val screenDimensions = Point()
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        // The metrics are filled but not used; only the size is returned.
        display.getMetrics(displayMetrics)
        display.getSize(screenDimensions)
        return screenDimensions
    }

    /**
     * Gets the screen ratio.
     *
     * @param context Context
     * @return The screen ratio.
     */
    fun getScreenRatio(context: Context): Float {
        // Width over height, so the result follows orientation, e.g. 1080x1920 gives 0.5625. A
        // zero height yields infinity or NaN from float division rather than throwing.
        return getScreenDimensions(context).x / getScreenDimensions(context).y.toFloat()
    }
}

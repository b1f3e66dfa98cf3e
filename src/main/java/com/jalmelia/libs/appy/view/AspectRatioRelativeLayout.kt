/*
 * Custom RelativeLayout that, once enabled, resizes itself after normal measuring so one side
 * follows from the other through a width-to-height ratio. XML attributes set the ratio, the enable
 * flag and which side dominates; the setters change them at runtime, and onMeasure applies them on
 * every pass.
 */
package com.jalmelia.libs.appy.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.IntRange
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.daly.utils.MathHelper

class AspectRatioRelativeLayout : RelativeLayout {

    /**
     * Off by default; while false, onMeasure keeps the size RelativeLayout measured.
     */
    private var enableRatio: Boolean = DEFAULT_ASPECT_RATIO_ENABLED
    /**
     * Width divided by height; for example 1.5 makes the height two thirds of the width.
     */
    var aspectRatio: Float = DEFAULT_ASPECT_RATIO
    /**
     * Must be MEASUREMENT_WIDTH or MEASUREMENT_HEIGHT; any other value makes onMeasure throw while
     * the ratio is enabled.
     */
    private var dominantMeasurement: Int = DEFAULT_DOMINANT_MEASUREMENT

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Does nothing when the flag is unchanged; callers can pass false for shouldRequestLayout to
     * batch several changes before a single layout.
     */
    fun setEnableRatio(enableRatio: Boolean, shouldRequestLayout: Boolean) {
        if (this.enableRatio != enableRatio) {
            this.enableRatio = enableRatio
            if (shouldRequestLayout) {
                requestLayout()
            }
        }
    }

    /**
     * A value of 1 makes height dominant with wrap-content width and match-parent height; every
     * other value falls back to width dominant, so the stored value stays 0 or 1. It edits the
     * existing layoutParams in place, so they must already be set.
     */
    fun setDominantMeasure(@IntRange(from = (0).toLong(), to = (1).toLong()) dominantMeasurement: Int) {
        if (dominantMeasurement != this.dominantMeasurement) {
            when (dominantMeasurement) {
                MEASUREMENT_HEIGHT -> {
                    layoutParams.apply {
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    updateMeasurementData(dominantMeasurement = MEASUREMENT_HEIGHT)
                }
                else -> {
                    layoutParams.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    updateMeasurementData(dominantMeasurement = MEASUREMENT_WIDTH)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children and this view are measured normally first; the dominant side is then read from
        // that result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (enableRatio) {
            val useDominantWidth: Int
            val useDominantHeight: Int
            when (dominantMeasurement) {
                MEASUREMENT_WIDTH -> {
                    useDominantWidth = measuredWidth
                    // E.g. measuredWidth 1080 and ratio 1.5 give height 1080 * (1 / 1.5) = 720,
                    // truncated by toInt.
                    useDominantHeight = (useDominantWidth * (1 / aspectRatio)).toInt()
                }
                MEASUREMENT_HEIGHT -> {
                    useDominantHeight = measuredHeight
                    // E.g. measuredHeight 400 and ratio 1.5 give width 600.
                    useDominantWidth = (useDominantHeight * aspectRatio).toInt()
                }
                else -> {
                    throw IllegalStateException("Unknown measurement with ID $dominantMeasurement")
                }
            }
            setMeasuredDimension(useDominantWidth, useDominantHeight)
        }
    }

    /**
     * Init all custom values
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            // Reads the AspectRatioImageView styleable; without attrs the defaults stay.
            val array: TypedArray = context.obtainStyledAttributes(it, R.styleable.AspectRatioImageView)

            aspectRatio = array.getFloat(R.styleable.AspectRatioImageView_aspectRatio, DEFAULT_ASPECT_RATIO)
            if (MathHelper.floatEquals(aspectRatio, (0).toFloat())) {
                // an aspect ratio of zero cannot be used, so turn off the
                // enableRatio flag and fall back to the default aspect ratio
                enableRatio = DEFAULT_ASPECT_RATIO_ENABLED
                aspectRatio = DEFAULT_ASPECT_RATIO
            } else {
                enableRatio = array.getBoolean(R.styleable.AspectRatioImageView_aspectRatioEnabled, DEFAULT_ASPECT_RATIO_ENABLED)
            }
            // Not range-checked here; only onMeasure rejects values other than 0 and 1.
            dominantMeasurement = array.getInt(R.styleable.AspectRatioImageView_dominantMeasurement, DEFAULT_DOMINANT_MEASUREMENT)
            array.recycle()
        }
    }

    /**
     * Local method used to update data regarding measurement within this custom view
     */
    private fun updateMeasurementData(aspectRatio: Float = this.aspectRatio, enableRatio: Boolean = this.enableRatio,
                                      @IntRange(from = (0).toLong(), to = (1).toLong()) dominantMeasurement: Int = this.dominantMeasurement) {
        this.aspectRatio = aspectRatio
        this.enableRatio = enableRatio
        this.dominantMeasurement = dominantMeasurement
        invalidate()
    }

    companion object {

        const val MEASUREMENT_WIDTH = 0
        const val MEASUREMENT_HEIGHT = 1

        private const val DEFAULT_ASPECT_RATIO = 1f
        private const val DEFAULT_ASPECT_RATIO_ENABLED = false
        private const val DEFAULT_DOMINANT_MEASUREMENT = MEASUREMENT_WIDTH
    }
}

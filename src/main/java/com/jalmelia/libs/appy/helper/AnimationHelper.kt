/*
 * Provides the view animations used across screens: slide in and out by translation, fade in or
 * out, rotation to an angle, and a height collapse. Fades and the collapse use Animation objects
 * started with startAnimation. They wrap the caller's listener so that their own visibility change
 * runs first. Slides and rotation use the view's property animator instead. Every entry point
 * except resizeHeightToHide first calls clearAnimation, cancelling a running startAnimation
 * animation on the same view.
 */
package com.jalmelia.libs.appy.helper

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation

import com.jalmelia.libs.appy.utils.Loggable

object AnimationHelper : Loggable {

    private const val FADE_IN_DURATION_MS_DEFAULT = 500L
    private const val FADE_OUT_DURATION_MS_DEFAULT = 250L

    /**
     * Public durations in milliseconds for callers; fadeIn and fadeOut fall back to the private
     * defaults above when no duration is given.
     */
    const val ROTATE_VIEW_DURATION_ANIMATION_MS: Long = 300
    const val EXPAND_ROTATION_ANIMATION_DURATION_MS: Long = 250
    const val COLLAPSE_ROTATION_ANIMATION_DURATION_MS: Long = 150
    const val FADE_IN_ANIMATION_DURATION_MS: Long = 250
    const val FADE_OUT_ANIMATION_DURATION_MS: Long = 150

    fun animateShowView(view: View, interpolatorFactor: Float) {
        view.clearAnimation()
        // Returns the view to its laid-out position, decelerating with the given factor.
        view.animate().translationY(0f).interpolator = DecelerateInterpolator(interpolatorFactor)
    }

    fun animateHideView(view: View, up: Boolean, interpolatorFactor: Float) {
        view.clearAnimation()
        // Moves the view off by its own height: for a view 120 px tall, up gives translationY -120
        // and down gives 120.
        view.animate().translationY((if (up) -view.height else view.height).toFloat()).interpolator = AccelerateInterpolator(interpolatorFactor)
    }

    @JvmOverloads
    fun fadeIn(view: View, animationListener: Animation.AnimationListener?, duration: Long = FADE_IN_DURATION_MS_DEFAULT) {
        view.clearAnimation()

        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = duration
        // fillAfter keeps the final alpha once the animation ends, instead of snapping back.
        fadeIn.fillAfter = true
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Set at start so a view that was GONE, for instance after fadeOut, becomes
                // visible while it fades in.
                view.visibility = View.VISIBLE
                animationListener?.onAnimationStart(animation)
            }

            override fun onAnimationEnd(animation: Animation) {
                animationListener?.onAnimationEnd(animation)
            }

            override fun onAnimationRepeat(animation: Animation) {
                animationListener?.onAnimationRepeat(animation)
            }
        })

        view.startAnimation(fadeIn)
    }

    @JvmOverloads
    fun fadeOut(view: View, animationListener: Animation.AnimationListener?, duration: Long = FADE_OUT_DURATION_MS_DEFAULT) {
        view.clearAnimation()

        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = duration
        fadeOut.fillAfter = true
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                animationListener?.onAnimationStart(animation)
            }

            override fun onAnimationEnd(animation: Animation) {
                // Set at the end so the view stays visible while it fades, then stops taking
                // layout space.
                view.visibility = View.GONE
                animationListener?.onAnimationEnd(animation)
            }

            override fun onAnimationRepeat(animation: Animation) {
                animationListener?.onAnimationRepeat(animation)
            }
        })
        view.startAnimation(fadeOut)
    }

    fun rotateView(view: View, angle: Float, duration: Long) {
        view.clearAnimation()
        // The angle is absolute, not added: rotating to 180 twice leaves the view at 180.
        view.animate().rotation(angle).setDuration(duration).start()
    }

    /**
     * Width stays fixed, since start and end widths are both the current width. Height shrinks to
     * 0 and the view ends GONE, keeping a height of 0 in its layout params.
     */
    fun resizeHeightToHide(view: View, animationListener: Animation.AnimationListener?, duration: Long) {
        val finalWidth = view.width.toFloat()
        val initialWidth = view.width.toFloat()
        val initialHeight = view.height.toFloat()

        val resizeProxy = 0f
        resize(view, initialWidth, initialHeight, finalWidth, resizeProxy, animationListener, duration)
    }

    private fun resize(completeView: View,
                       initialWidth: Float, initialHeight: Float,
                       finalWidth: Float, finalHeight: Float,
                       animationListener: Animation.AnimationListener?, duration: Long) {
        val anim = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val layoutParams = completeView.layoutParams

                // Linear step per frame: from height 200 to 0, interpolatedTime 0.25 gives 150.
                // The view needs layout params, so it must be attached to a parent.
                layoutParams.height = (initialHeight + (finalHeight - initialHeight) * interpolatedTime).toInt()
                layoutParams.width = (initialWidth + (finalWidth - initialWidth) * interpolatedTime).toInt()
                completeView.requestLayout()
            }
        }

        anim.duration = duration
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                animationListener?.onAnimationStart(animation)
            }

            override fun onAnimationEnd(animation: Animation) {
                // Sets GONE at the end whatever the final size, before forwarding to the caller's
                // listener.
                completeView.visibility = View.GONE
                animationListener?.onAnimationEnd(animation)
            }

            override fun onAnimationRepeat(animation: Animation) {
                animationListener?.onAnimationRepeat(animation)
            }
        })
        completeView.startAnimation(anim)
    }
}

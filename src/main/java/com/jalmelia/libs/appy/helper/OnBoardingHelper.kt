package com.jalmelia.libs.appy.helper

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.utils.Loggable
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.OnViewInflateListener

/**
 * On boarding helper class that keeps track of the on boarding state
 */
object OnBoardingHelper : Loggable {

    private var verticalLiveOnBoarding: FancyShowCaseView? = null

    /**
     * Do we need to display vertical live on boarding
     * @return True if should display
     */
    fun shouldDisplayVerticalLiveOnBoarding(context: Context): Boolean {
        return !PreferencesHelper.getVerticalLiveOnBoardingSeen(context)
    }

    /**
     * Show vertical live on boarding
     * @param viewToFocus The view to focus
     * @param activity Parent activity
     * @param clickOnDiscoverLambda The blocking lambda to execute on click
     * on discover button
     * @param clickOnCloseLambda The blocking lambda to execute on click
     * on close button
     */
    fun showVerticalLiveOnBoarding(
        viewToFocus: View,
        activity: Activity,
        clickOnDiscoverLambda: () -> Unit,
        clickOnCloseLambda: () -> Unit
    ) {
        // It is marked as seen before the overlay is built, so if building or showing fails it
        // will still not be offered again.
        PreferencesHelper.setVerticalLiveOnBoardingSeen(activity)

        try {
            // Only the latest overlay is kept, so showing it twice leaves the earlier one
            // unreachable by hideVerticalLiveOnBoarding.
            verticalLiveOnBoarding = FancyShowCaseView.Builder(activity)
                .focusOn(viewToFocus)
                .closeOnTouch(false)
                .focusShape(FocusShape.CIRCLE)
                .focusCircleRadiusFactor(.75)
                .disableFocusAnimation()
                .backgroundColor(ContextCompat.getColor(activity, R.color.onboarding_background_overlay))
                .customView(R.layout.onboarding_vertical_live, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        // Buttons missing from the inflated layout are skipped silently instead of
                        // failing.
                        view.findViewById<View>(R.id.closeButton)?.setOnClickListener {
                            clickOnCloseLambda.invoke()
                        }
                        view.findViewById<View>(R.id.discoverButton)?.setOnClickListener {
                            clickOnDiscoverLambda.invoke()
                        }
                    }
                })
                .build()
                .also { it?.show() }
        } catch (e: Exception) {
            Log.e(logTag(), "Error while showing vertical live onboarding", e)
        }
    }

    /**
     * Hide vertical live on boarding
     */
    fun hideVerticalLiveOnBoarding() {
        try {
            verticalLiveOnBoarding?.hide()
            // If hide throws, the reference is kept, so a later call will try to hide it again.
            verticalLiveOnBoarding = null
        } catch (e: Exception) {
            Log.e(logTag(), "Error while hiding vertical live onboarding", e)
        }
    }
}

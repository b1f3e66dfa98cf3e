/*
 * Hosts an SASBannerView banner in a recycler row and sets its height to the ad's optimal height
 * once the ad is loaded. Loading is signalled by the constructor flag or later by onAdLoaded. Both
 * paths, and every update, call showAd, which sizes the banner through executeOnUIThread and
 * stores success in isAdShown so later calls skip it.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.ad.Ad
import com.smartadserver.android.library.ui.SASBannerView

class AdHolder(view: View, adView: View, recyclerEventListener: RecyclerEventListener?, isAdLoaded: Boolean, private val defaultAdWidth: Int) :
        AbsAdHolder(view, recyclerEventListener) {

    private val sasBanner: SASBannerView
    /**
     * isAdShown is written in runnables run via executeOnUIThread and read in showAd; volatile
     * makes those writes visible across threads.
     */
    @Volatile
    private var isAdShown = false
    @Volatile
    private var isAdLoaded: Boolean = false

    init {
        this.isAdLoaded = isAdLoaded
        this.sasBanner = adView as SASBannerView
        // A View can have only one parent, so the banner is detached from any earlier row before
        // being added here; addView would otherwise throw.
        if (sasBanner.parent != null) {
            (sasBanner.parent as ViewGroup).removeView(sasBanner)
        }
        (view as ViewGroup).addView(sasBanner, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))

        if (this.isAdLoaded) {
            showAd()
        }
    }

    override fun update(businessObject: Ad, isSelected: Boolean, payloads: List<Any>?) {
        super.update(businessObject, isSelected, payloads)
        if (isAdLoaded) {
            showAd()
        }
    }

    private fun showAd() {
        if (!isAdShown) {
            // A measured banner uses its own width. Before the first layout the measured width is
            // 0, so defaultAdWidth is used instead. If that is also 0, nothing is posted and
            // isAdShown stays false.
            if (sasBanner.measuredWidth > 0) {
                sasBanner.executeOnUIThread(Runnable { isAdShown = showWithOptimalHeight(sasBanner) })
            } else if (defaultAdWidth > 0) {
                sasBanner.executeOnUIThread(Runnable { isAdShown = showWithOptimalHeight(sasBanner, defaultAdWidth) })
            }
        }
    }

    fun onAdLoaded() {
        isAdLoaded = true
        showAd()
    }

    private fun hideAd() {
        if (isAdShown) {
            sasBanner.executeOnUIThread(Runnable { isAdShown = !hideAd(sasBanner) })
        }
    }

    @UiThread
    private fun hideAd(sasBannerView: SASBannerView): Boolean {
        try {
            sasBannerView.getLayoutParams()?.apply {
                height = 0
                sasBannerView.layoutParams = this
                return true
            }
        } catch (e: Exception) {
            Log.e(this.logTag(), "Failed to hide Ad", e)
        }
        return false
    }

    @UiThread
    private fun showWithOptimalHeight(sasBannerView: SASBannerView, defaultWidth: Int): Boolean {
        try {
            var height = if (defaultWidth > 0) {
                sasBannerView.getOptimalHeight(defaultWidth)
            } else {
                sasBannerView.getOptimalHeight()
            }
            if (height < 0) {
                height = 0
            }
            if (height > 0) {
                sasBannerView.getLayoutParams().apply {
                    this.height = height
                    sasBannerView.layoutParams = this
                }
            }
            return true
        } catch (e: Exception) {
            Log.e(this.logTag(), "Failed to show With Optimal Height", e)
        }
        return false
    }

    @UiThread
    private fun showWithOptimalHeight(sasBannerView: SASBannerView): Boolean {
        return showWithOptimalHeight(sasBannerView, 0)
    }

}

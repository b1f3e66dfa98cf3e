/*
 * Wraps a third-party in-read ad view so callers only handle plain Views. Creating, loading and
 * cleaning the view each catch any exception and log it instead of throwing. A created view is
 * hooked to lifecycle destruction so that it is cleaned automatically, and callers then load it
 * with the page URL.
 */
package com.jalmelia.libs.appy.article

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.features.FeatureDecisions
import com.jalmelia.libs.appy.utils.Loggable
import java.lang.ref.WeakReference
import tv.melsadex.sdk.android.AdFailedReason
import tv.melsadex.sdk.android.AdSettings
import tv.melsadex.sdk.android.InReadAdView
import tv.melsadex.sdk.android.MelsadexListener

object MelsadexHelper : Loggable {

	/**
	 * Returns an InReadAdView set up with the pid from resources, a logging listener and destroy
	 * hooks. If any step throws, an empty FrameLayout is returned so the caller still has a view
	 * to put in its layout.
	 */
	fun createInReadAdView(context: Context, lifecycleOwner: LifecycleOwner?): View {
		try {
			return InReadAdView(context).apply {
				setPid(context.resources.getInteger(R.integer.melsadex_identifier))
				listener = CustomMelsadexListener()
				registerLifeCycleDestroy(this, context, lifecycleOwner)
			}
		} catch (e: Exception) {
			Log.e(logTag(), "failed to create melsadex inread : ", e)
		}
		return FrameLayout(context)
	}

	/**
	 * Does nothing for views that are not InReadAdView, such as the fallback FrameLayout from
	 * createInReadAdView. Validation mode is turned on only when the feature decision allows it.
	 */
	fun loadAd(adView: View, pageUrl: String) {
		try {
			if (adView is InReadAdView) {
				adView.load(
					AdSettings.Builder()
						.pageUrl(pageUrl)
						.apply {
							if (FeatureDecisions.enableMelsadexValidationMode()) enableValidationMode()
						}
						.build()
				)
				return
			}
		} catch (e: Exception) {
			Log.e(logTag(), "failed to load melsadex inread : ", e)
		}
	}

	fun clean(adView: View) {
		try {
			if (adView is InReadAdView) {
				adView.clean()
			}
		} catch (e: Exception) {
			Log.e(logTag(), "failed to clean melsadex inread : ", e)
		}
	}

	private fun registerLifeCycleDestroy(
		inReadAdView: InReadAdView,
		context: Context,
		lifecycleOwner: LifecycleOwner?
	) {
		// The observer holds the view only weakly, so a live lifecycle does not keep a discarded
		// ad view in memory. If the view has already been collected, destruction does nothing.
		val reference: WeakReference<View> = WeakReference(inReadAdView)
		val lifeCycleDestroyObserver = object : LifecycleObserver {

			@OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
			fun onLifeCycleDestroy() {
				reference.get()?.let { view -> clean(view) }
			}

		}
		// The observer is added to the given owner and also to the context when the context is
		// itself a LifecycleOwner, so the destruction of either one triggers cleanup.
		lifecycleOwner?.lifecycle?.addObserver(lifeCycleDestroyObserver)
		if (context is LifecycleOwner)
			context.lifecycle?.addObserver(lifeCycleDestroyObserver)
	}

	private class CustomMelsadexListener : MelsadexListener() {
		override fun onAdLoaded(adRatio: Float) {
		}

		override fun onAdDisplayed() {
		}

		override fun closeAd() {
		}

		override fun onError(message: String) {
		}

		/**
		 * Only load failures are reported. Codes 1 to 6 map to names, so errorCode 3 logs
		 * ERROR_NOTFILLED and any other code logs unknown.
		 */
		override fun onAdFailedToLoad(adFailedReason: AdFailedReason) {
			val errorCode = adFailedReason.errorCode
			val errorString = when (errorCode) {
				1 -> "ERROR_NOSLOT"
				2 -> "ERROR_NETWORK"
				3 -> "ERROR_NOTFILLED"
				4 -> "ERROR_BAD_RESPONSE"
				5 -> "ERROR_VASTERROR"
				6 -> "ERROR_USERID_MISSING"
				else -> "unknown"
			}
			Log.e(logTag(), "onAdFailedToLoad() $errorString")
		}
	}

}

/*
 * Runs the start-up chain one step at a time, with each step starting the next from its success
 * callback: consent preparation (and the privacy screen if needed), remote configuration, app
 * preparation, the force-update prompt, the splash interstitial, and finally leave(). A failed
 * configuration fetch or preparation shows a non-cancellable retry dialog that restarts only the
 * failed step. isLeaving and timeoutHandler are shared by the interstitial listener and the
 * timeout, so the hand-off to the link or the home screen happens only once.
 */
package com.jalmelia.libs.appy.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsSmartAdProvider
import com.jalmelia.libs.appy.helper.DeepLinkingHelper
import com.jalmelia.libs.appy.helper.RemoteConfigFetchHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.smartadserver.android.library.ui.SASInterstitialManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launcher: consent, remote configuration, app preparation, force update, splash interstitial, then
 * the launching link or the home screen.
 */
class SplashScreenActivity : AbsActivity() {

    private val app get() = AbsApplication.appInstance
    /**
     * Set by the first leave(); later calls from the timeout or the ad callbacks return at once.
     */
    private var isLeaving = false
    private val timeoutHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // A restored splash whose privacy screen is open only waits for its result; any other step starts again.
        if (savedInstanceState == null || !(app.cmpProvider.isCmpPrepared && app.cmpProvider.mustShowPrivacyScreen)) {
            // The second callback goes straight to the configuration fetch and skips the privacy
            // check; only the first can detour through the privacy screen.
            app.cmpProvider.prepareAsync(this, {
                if (app.cmpProvider.mustShowPrivacyScreen) {
                    startPrivacyActivityForResult(false)
                } else {
                    fetchRemoteConf()
                }
            }, { fetchRemoteConf() })
        }
    }

    override fun onPrivacyActivityResult(resultCode: Int) {
        super.onPrivacyActivityResult(resultCode)
        // The chain resumes here whatever the result code, after the base class has passed that
        // code to the consent provider.
        fetchRemoteConf()
    }

    private fun fetchRemoteConf() {
        RemoteConfigFetchHelper.fetchRemoteConf(this, ScreenTypeHelper.isTablet(this),
            { prepareApp() },
            { showRetry { fetchRemoteConf() } })
    }

    private fun prepareApp() {
        lifecycleScope.launch {
            try {
                // The heavy preparation runs on the IO dispatcher; the coroutine then returns to
                // lifecycleScope's main thread for the configuration-dependent modules.
                withContext(Dispatchers.IO) { AbsApplication.prepareApp(this@SplashScreenActivity) }
                AbsApplication.prepareConfDependentModules(this@SplashScreenActivity)
            } catch (e: Exception) {
                Log.e(logTag(), "App preparation failed !", e)
                showRetry { prepareApp() }
                // Stops the chain here; the retry dialog's button starts prepareApp again.
                return@launch
            }
            checkForceUpdate()
        }
    }

    private fun checkForceUpdate() {
        val config = app.configProvider
        if (!config.mustForceUpdate()) {
            loadInterstitial()
            return
        }
        val builder = AlertDialog.Builder(this)
            .setMessage(R.string.force_update_message)
            .setCancelable(false)
            .setPositiveButton(R.string.force_update_button) { _, _ ->
                UrlHelper.openStoreUrl(this)
                // A blocking update closes the app after sending the user to the store; otherwise
                // the splash carries on.
                if (config.isForceUpdateBlocking) finish() else loadInterstitial()
            }
        // Only a non-blocking update offers a way past the prompt, since the dialog cannot be
        // cancelled.
        if (!config.isForceUpdateBlocking) {
            builder.setNegativeButton(R.string.force_update_later) { _, _ -> loadInterstitial() }
        }
        builder.show()
    }

    private fun loadInterstitial() {
        val requested = app.smartAdProvider.loadAdInterstitialForSplashScreen(lifecycle, this, interstitialListener)
        if (requested) {
            // postDelayed counts milliseconds, so a timeout of 3000 leaves after 3 s if no ad has
            // loaded by then.
            timeoutHandler.postDelayed({ leave() }, app.configProvider.getInterstitialTimeout(this))
        } else {
            leave()
        }
    }

    private val interstitialListener = object : AbsSmartAdProvider.InterstitialAdLoadListener {
        override fun onInterstitialAdLoaded() {
            // Once the ad has loaded, the timeout no longer cuts it off; leaving then waits for
            // its dismissal or a failure to show.
            timeoutHandler.removeCallbacksAndMessages(null)
        }
        override fun onInterstitialAdFailedToLoad(e: Exception) = leave()
        override fun onInterstitialAdShown() {}
        override fun onInterstitialAdFailedToShow(e: Exception) = leave()
        override fun onInterstitialAdClicked() {}
        override fun onInterstitialAdDismissed() = leave()
        override fun onInterstitialAdLoadingCalled() {}
        override fun onInterstitialManagerCreated(sasInterstitialManager: SASInterstitialManager) {}
    }

    private fun leave() {
        // The isFinishing check also covers a blocking force update that has already closed the
        // screen.
        if (isLeaving || isFinishing) return
        isLeaving = true
        timeoutHandler.removeCallbacksAndMessages(null)
        // A launch through a link hands the intent to DeepLinkingHelper instead of opening the
        // home screen directly.
        if (intent.data != null) {
            DeepLinkingHelper.dispatch(this, intent)
        } else {
            startActivity(AbsHomeActivityCommon.getStartIntent(this, null, false, true))
        }
        // Finishing removes the splash from the back stack.
        finish()
    }

    private fun showRetry(retry: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(R.string.splash_loading_error)
            .setCancelable(false)
            .setPositiveButton(R.string.splash_retry) { _, _ -> retry() }
            .show()
    }

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK drops every screen of the task, so the app restarts from the
         * splash chain.
         */
        fun start(context: Context) {
            val intent = Intent(context, SplashScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }
}

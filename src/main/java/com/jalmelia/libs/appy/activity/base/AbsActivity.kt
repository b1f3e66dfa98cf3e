/*
 * Gives every screen the shared lifecycle wiring. Orientation is applied in onCreate, the kill-app
 * receiver is registered from onCreate to onDestroy, BackgroundHelper is told of each start and
 * stop, and AudioHelper knows the activity only while it is resumed. Privacy results are caught in
 * onActivityResult and routed through onPrivacyActivityResult, which subclasses override and
 * chain. As FragmentHost it answers its fragments about the push-launch flag, the toolbar title,
 * visibility tagging, finishing and full screen, and it forwards full-screen switches to the
 * fragment in fragmentContainer.
 */
package com.jalmelia.libs.appy.activity.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsAudioPlayerActivityCommon
import com.jalmelia.libs.appy.analytics.TagHelper
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsCmpProvider
import com.jalmelia.libs.appy.fragment.host.FragmentHost
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.AppStatusBarHelper
import com.jalmelia.libs.appy.helper.BackgroundHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.movy.FullScreenRequestsListener
import com.jalmelia.libs.pushy.activity.AbsPushActivity
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.controller.MiniPlayerHelper

/**
 * Base of every screen: orientation, push hooks, the kill-app broadcast, the privacy screen and its
 * result, foreground/background tracking, the audio mini player, and the host contract of the
 * fragments it shows.
 */
abstract class AbsActivity : AbsPushActivity(), FragmentHost, MiniPlayerHelper.MiniPlayerHost, Loggable {

    /**
     * Subclasses override this to fix a screen's orientation; it is applied in onCreate.
     */
    open val defaultActivityOrientation: Int
        get() = ActivityInfo.SCREEN_ORIENTATION_USER

    /**
     * True between onSaveInstanceState and the next start, while fragment transactions and dialogs
     * would be lost.
     */
    private var savedInstanceStatePending = false

    /**
     * Only subclasses can write it; onRequestFullScreenOn and onRequestFullScreenOff keep it in
     * step with the bars.
     */
    var isInFullScreen = false
        protected set

    /**
     * Every AbsActivity between onCreate and onDestroy finishes when
     * AbsApplication.KILL_APP_ACTION is broadcast locally, so one broadcast closes all such
     * screens.
     */
    private val killAppReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = defaultActivityOrientation
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(killAppReceiver, IntentFilter(AbsApplication.KILL_APP_ACTION))
    }

    override fun onStart() {
        super.onStart()
        // A start after onSaveInstanceState means state is live again, so fragment transactions
        // are allowed once more.
        savedInstanceStatePending = false
        BackgroundHelper.onActivityStarted()
    }

    override fun onResume() {
        super.onResume()
        AudioHelper.registerAudioActivity(this)
    }

    override fun onPause() {
        // Unregistered before super.onPause, mirroring the registration after super.onResume.
        AudioHelper.unregisterAudioActivity(this)
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        BackgroundHelper.onActivityStopped()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killAppReceiver)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        savedInstanceStatePending = true
    }

    /**
     * Lets fragments check, before committing transactions or showing dialogs, whether the state
     * has already been saved.
     */
    fun hasSavedInstanceState(): Boolean = savedInstanceStatePending

    fun startPrivacyActivityForResult(cancellable: Boolean) {
        AbsApplication.appInstance.cmpProvider.startPrivacyActivityForResult(this, cancellable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the privacy request is routed on; any other result is left to super.
        if (requestCode == AbsCmpProvider.REQUEST_CODE_PRIVACY) {
            onPrivacyActivityResult(resultCode)
        }
    }

    /**
     * Overrides must call super so the consent provider gets the result; SplashScreenActivity does
     * so before continuing its chain.
     */
    protected open fun onPrivacyActivityResult(resultCode: Int) {
        AbsApplication.appInstance.cmpProvider.notifyPrivacyActivityResult(this, resultCode)
    }

    // MINI PLAYER

    override val miniPlayerHostView: ViewGroup?
        get() = findViewById(R.id.miniPlayerContainer)

    /**
     * The flag makes AbsAudioPlayerActivityCommon show either the playing podcast's channel or the
     * live player.
     */
    override fun onMiniPlayerClicked(playingPodcast: Boolean) {
        startActivity(AbsAudioPlayerActivityCommon.getStartIntent(this, playingPodcast))
    }

    // FRAGMENT HOST

    override fun isHostInHome(): Boolean = false

    /**
     * Returns false when the extra is absent.
     */
    override fun isHostLaunchedFromPush(): Boolean = intent.getBooleanExtra(LAUNCHED_FROM_PUSH_EXTRA, false)

    override fun resetHostLaunchedFromPushFlag() {
        // Removing the extra makes later isHostLaunchedFromPush calls return false, so the push
        // case is handled only once.
        intent.removeExtra(LAUNCHED_FROM_PUSH_EXTRA)
    }

    override fun onRequestActionBarUpdate(title: String?, isLight: Boolean) {
        // Only the title is used, and a null title becomes an empty one.
        AppActionBarHelper.setCustomToolbarTitle(this, title ?: "", null)
    }

    override fun onFragmentVisible(fragment: Fragment) {
        TagHelper.tagFragmentVisible(fragment)
    }

    override fun onFragmentRequestActivityFinish() {
        finish()
    }

    override fun onRequestFullScreenOn(caller: Any) {
        isInFullScreen = true
        AppStatusBarHelper.hideStatusBar(this)
        AppActionBarHelper.hideCustomSupportToolbar(this)
        // AudioHelper is told which caller went full screen; onRequestFullScreenOff passes the
        // same caller back.
        AudioHelper.notifyFullScreenOn(caller)
        // A fragment that shows another one added to this activity (the live video and its player) lays itself out for it
        (currentFragment as? FullScreenRequestsListener)?.onRequestFullScreenOn(caller)
    }

    override fun onRequestFullScreenOff(caller: Any) {
        isInFullScreen = false
        AppStatusBarHelper.showStatusBar(this)
        AppActionBarHelper.showCustomSupportToolbar(this)
        AudioHelper.notifyFullScreenOff(caller)
        (currentFragment as? FullScreenRequestsListener)?.onRequestFullScreenOff(caller)
    }

    /**
     * Shows the fragment in the screen's container, unless one is already there (restored state).
     */
    protected fun showFragmentIfNone(fragmentFactory: () -> Fragment) {
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragmentFactory()).commit()
        }
    }

    /**
     * Uses the same container lookup as showFragmentIfNone, so it returns the fragment that method
     * placed or restored, and null until one has been committed.
     */
    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    companion object {
        const val LAUNCHED_FROM_PUSH_EXTRA = "launchedFromPushExtra"
    }
}

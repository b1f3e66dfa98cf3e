/*
 * Starts the local content server, then drives the app through AppLauncher in stages. The stages
 * wait past the splash screen, accept the privacy screen if it comes up, and wait until the front
 * screen has loaded. They then let it run a little longer before printing its texts and saving a
 * screenshot. The server is stopped in a finally block, so it is stopped even when a stage throws.
 */
package com.garberia

import android.app.Activity
import android.view.View
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.activity.SplashScreenActivity
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import androidx.fragment.app.FragmentActivity
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (start.sh): the local content server, then the app booted under
 * Robolectric on a tablet as Android boots it, from its launcher activity (or a link given with
 * -Dstart.link) to the screen the launch ends on. Prints that screen's texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = LocalContentServer().start()
        try {
            // A blank property counts as no link, so the launch goes from the launcher activity.
            val link = System.getProperty("start.link")?.takeIf { it.isNotBlank() }
            val launcher = AppLauncher().launch(link)
            // Each runUntil runs the app until its condition holds for the front activity, within
            // the limit given.
            launcher.runUntil(60_000) { it !is SplashScreenActivity }
            // The privacy screen comes up only on a first launch. Clicking its validate button
            // accepts it, and the next wait skips both the splash screen and the privacy screen.
            if (launcher.front is PrivacyActivity) {
                show("Privacy screen (first launch), accepted with its validate button", launcher.front)
                launcher.front.findViewById<View>(com.torlalia.io.libs.cmp.R.id.bt_homepage_validate).performClick()
                launcher.runUntil(60_000) { it !is SplashScreenActivity && it !is PrivacyActivity }
            }
            // With a link, the home activity does not count as the end of the launch, so the wait
            // goes on until the screen the link leads to has loaded. Without a link, any loaded
            // screen ends the wait.
            launcher.runUntil(60_000) { isLoaded(it) && (link == null || it !is AbsHomeActivityCommon) }
            // The condition is never true, so the app runs for the whole 1_000 limit and late work
            // can settle before the capture.
            launcher.runUntil(1_000) { false }
            show("Screen: " + launcher.front.javaClass.simpleName, launcher.front)
            val file = AppLauncher.screenshot(launcher.front, File("target/screenshot.png").absoluteFile)
            println("Screenshot: " + file.path)
        } finally {
            server.stop()
        }
    }

    /**
     * The fragment checked is the home activity's current tab fragment, or else the last fragment
     * of the support fragment manager. Only a fragment view with no texts counts as not loaded. An
     * activity with no fragment, or a fragment whose view is null, counts as loaded.
     */
    private fun isLoaded(activity: Activity): Boolean {
        val fragment = (activity as? AbsHomeActivityCommon)?.currentTabFragment
            ?: (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull()
        return fragment?.view?.let { AppLauncher.viewTexts(it).isNotEmpty() } ?: true
    }

    private fun show(title: String, activity: Activity) {
        println("== $title")
        AppLauncher.screenTexts(activity).forEach { println("  $it") }
    }
}

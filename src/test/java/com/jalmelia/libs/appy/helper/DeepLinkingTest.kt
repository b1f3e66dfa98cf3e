/*
 * Tests open the app's scheme links as fresh launches and check which screen each ends on, and
 * they follow a received push to its article. Before each test, a launch gives privacy consent and
 * reaches home. open waits for the expected activity while no splash activity is left unfinished,
 * then returns the front one. receivePush builds the extras of a Batch push and hands them to the
 * translator receiver. The notifications it posts are then read from the shadow
 * NotificationManager.
 */
package com.jalmelia.libs.appy.helper

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.PodcastDeeplinkActivity
import com.jalmelia.libs.appy.activity.SplashScreenActivity
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsDialogModalActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsModalActivityCommon
import com.jalmelia.libs.pushy.receiver.BatchTranslatorReceiver
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Links of the app's engagement scheme, opened as Android opens them: through the launcher activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class DeepLinkingTest {
    @get:Rule
    val server = LocalContentServer()
    private val context get() = org.robolectric.RuntimeEnvironment.getApplication()
    private val notifications
        get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun launchAcceptingPrivacy() {
        // first launch: consent given on the privacy screen
        val launcher = AppLauncher().launchAcceptingPrivacy()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon })
    }

    private fun open(launcher: AppLauncher, expected: (Activity) -> Boolean): Activity {
        // Also requires every splash activity to be finishing, so the wait cannot pass while a
        // splash is still active.
        assertTrue(launcher.runUntil { expected(it) && launcher.controllers.none { c -> c.get() is SplashScreenActivity && !c.get().isFinishing } })
        return launcher.front
    }

    private fun selectedTab(home: Activity): String =
        home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation).let { it.menu.findItem(it.selectedItemId).title.toString() }

    @Test
    fun eachLinkOpensItsScreen() {
        open(AppLauncher().launch("nimapp://article/1001")) { it is AbsArticleActivityCommon }
        open(AppLauncher().launch("nimapp://video/5001")) { it is AbsArticleActivityCommon }
        open(AppLauncher().launch("nimapp://articles/1")) { it is AbsModalActivityCommon }
        open(AppLauncher().launch("nimapp://videos/10")) { it is AbsModalActivityCommon }
        val podcast = AppLauncher().launch("nimapp://podcast/Morning%20Notes")
        // The podcast activity need not be in front, so any controller holding one satisfies the
        // wait.
        open(podcast) { podcast.controllers.any { c -> c.get() is PodcastDeeplinkActivity } }
        assertEquals("Live", selectedTab(open(AppLauncher().launch("nimapp://live")) { it is AbsHomeActivityCommon }))
        assertEquals("Podcasts", selectedTab(open(AppLauncher().launch("nimapp://open/podcasts")) { it is AbsHomeActivityCommon }))
        open(AppLauncher().launch("nimapp-inapp://app_push_settings")) { it is AbsDialogModalActivityCommon }

        val contact = AppLauncher().launch("nimapp://contact")
        // Runs for the full 5000 so the link can send its intent. The check is then that some
        // outside intent has action SENDTO.
        contact.runUntil(5_000) { false }
        assertTrue(contact.outsideIntents.any { it.action == Intent.ACTION_SENDTO })

        val browser = AppLauncher()
        // The splash activity is targeted explicitly, with the page URL in an extra. The wait
        // needs home in front and an outside intent whose data is exactly that URL.
        browser.start(Intent(Intent.ACTION_VIEW, Uri.parse("nimapp://browser")).setClass(context, SplashScreenActivity::class.java)
            .putExtra("engagementWebviewUrlExtra", server.baseUrl + "/page"))
        assertTrue(browser.runUntil { it is AbsHomeActivityCommon && browser.outsideIntents.any { i -> i.dataString == server.baseUrl + "/page" } })

        // unknown host, and a known host whose id is no number: home
        assertEquals("Home", selectedTab(open(AppLauncher().launch("nimapp://unknown/1")) { it is AbsHomeActivityCommon }))
        open(AppLauncher().launch("nimapp://article/abc")) { it is AbsHomeActivityCommon }
    }

    private fun receivePush(link: String) {
        val push = Intent().putExtra("a4stitle", "Flash").putExtra("a4scontent", "Breaking news")
            .putExtra("com.batch", "{\"l\":\"$link\"}")
        BatchTranslatorReceiver().onReceive(context, push)
    }

    @Test
    fun pushOpensItsLinkAndOptingOutInTheSettingsStopsPushes() {
        receivePush("nimapp://article/1002")
        // single() fails unless exactly one notification was posted.
        val notification = notifications.single()
        assertEquals("Breaking news", shadowOf(notification).contentText)
        val launcher = AppLauncher()
        // The launcher exists before the PendingIntent is sent, and open then waits on it for the
        // article.
        notification.contentIntent.send()
        open(launcher) { it is AbsArticleActivityCommon }

        val settings = open(AppLauncher().launch("nimapp-inapp://app_push_settings")) { it is AbsDialogModalActivityCommon }
        // The push switch is looked up by its id, subscribe.
        val switch = settings.findViewById<SwitchCompat>(R.id.subscribe)
        assertTrue(switch.isChecked)
        switch.performClick()
        receivePush("nimapp://article/1003")
        // Still one notification after opting out, so the second push posted none.
        assertEquals(1, notifications.size)
    }
}

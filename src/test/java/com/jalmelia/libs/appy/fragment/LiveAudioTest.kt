/*
 * Plays the live stream and a flash through the real player service, with the test standing in for
 * the system that starts services. Each pass of the local runUntil drains the service intents the
 * app has started and hands them to one ServiceController, built on first use. It then advances
 * the looper clock before checking the condition. The controller lives for one test and is
 * destroyed after it; the server is a class rule.
 */
package com.jalmelia.libs.appy.fragment

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.activity.common.AbsAudioPlayerActivityCommon
import com.jalmelia.libs.appy.repository.ProgramRepository
import org.junit.Assert.assertEquals
import androidx.test.core.app.ApplicationProvider
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.player.AudioPlayerService
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/** The live radio tab, the radio tab's flashes, the player service and the mini player, driven as a person would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class LiveAudioTest {
    private val launcher = AppLauncher()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Built from the first service intent and reused for every later one.
     */
    private var service: ServiceController<AudioPlayerService>? = null
    /**
     * Incremented before each command, so ids run 1, 2, 3 within a test.
     */
    private var startId = 0

    @After
    fun tearDown() {
        service?.destroy()
    }

    private fun launchToHome(): AbsHomeActivityCommon {
        launcher.launchAcceptingPrivacy()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && AppLauncher.screenTexts(it).isNotEmpty() })
        return launcher.front as AbsHomeActivityCommon
    }

    /** Runs the app, handing the intents it sends to the player service as the system would, until [condition] holds. */
    private fun runUntil(condition: (Activity) -> Boolean): Boolean = launcher.runUntil(60_000) { front ->
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val c = service ?: Robolectric.buildService(AudioPlayerService::class.java, intent).create().also { service = it }
            c.withIntent(intent).startCommand(0, ++startId)
        }
        // idleFor moves the looper clock 50 ms forward, so delayed posts run too, not only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        condition(front)
    }

    /** Opens the menu tab's "Radio and flashes" item, scrolled to as a person would, and answers its screen. */
    private fun openRadioFromMenu(home: AbsHomeActivityCommon): Activity {
        // Item id 4 is the one MenuScreensTest.openMenu selects as the Menu tab.
        home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation).selectedItemId = 4
        val list = AppLauncher.descendants(home.currentTabFragment!!.requireView()).filterIsInstance<RecyclerView>().first()
        assertTrue(runUntil { list.adapter?.itemCount ?: 0 > 0 })
        // Each pass that misses the item scrolls the list 100 pixels down, so rows below the
        // visible area get bound.
        assertTrue(runUntil { AppLauncher.viewTexts(list).contains(RADIO_ITEM).also { found -> if (!found) list.scrollBy(0, 100) } })
        var item: View? = AppLauncher.descendants(list).first { it is TextView && it.text.toString() == RADIO_ITEM }
        // The text view itself may have no click listener, so walk up its parents to the first
        // view that has one.
        while (!item!!.hasOnClickListeners()) item = item.parent as View
        item.performClick()
        // An identity check: any activity other than home that shows flash1 counts.
        val shown = runUntil { it !== home && it.findViewById<View>(R.id.flash1)?.isShown == true }
        assertTrue(AppLauncher.screenTexts(launcher.front).toString(), shown)
        return launcher.front
    }

    @Test
    fun liveRowPlaysInTheForegroundServiceAndTheMiniPlayerOpensTheFullPlayer() {
        val home = launchToHome()
        home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation).selectedItemId = 2
        // After selecting item id 2, waits for the live player row to be shown.
        assertTrue(runUntil { home.findViewById<View>(R.id.livePlayerContainer)?.isShown == true })
        val program = home.findViewById<TextView>(R.id.livePlayerTitleTextView).text.toString()
        assertTrue(program.isNotEmpty())

        home.findViewById<View>(R.id.livePlayerContainer).performClick()
        assertTrue(runUntil { AudioHelper.isPlayingLive() })
        assertEquals(server.baseUrl + "/audio/live.mp3", AudioHelper.getCurrentLiveUrl())
        // The foreground notification's text must name the same program as the row's title.
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertEquals(program, notification.extras.getCharSequence("android.text").toString())

        // Another screen shows the mini player with the live program; a tap opens the full player
        val radio = openRadioFromMenu(home)
        // The mini player container's first child is the clickable view that holds the program
        // text.
        val miniPlayer = radio.findViewById<ViewGroup>(R.id.miniPlayerContainer).getChildAt(0)
        assertTrue(AppLauncher.viewTexts(miniPlayer).contains(program))
        miniPlayer.performClick()
        assertTrue(runUntil { it is AbsAudioPlayerActivityCommon && AppLauncher.screenTexts(it).contains(program) })

        // The live row of the full player stops the live
        launcher.front.findViewById<View>(R.id.livePlayerContainer).performClick()
        // Tapping the live row while the stream plays stops it; the wait ends once the helper
        // reports stopped.
        assertTrue(runUntil { AudioHelper.isStopped() })
    }

    @Test
    fun radioScreenShowsTheCurrentProgramAndPlaysAFlash() {
        val radio = openRadioFromMenu(launchToHome())
        val texts = AppLauncher.screenTexts(radio)
        // The expected title is computed from the repository's last fetched program list, so the
        // test follows whatever program the data set makes current at run time.
        assertTrue(texts.toString(), texts.any { it.contains(ProgramRepository.extractCurrentProgram(ProgramRepository.lastProgramList!!)!!.title!!) })

        radio.findViewById<View>(R.id.flash1).performClick()
        assertTrue(runUntil { AudioHelper.isPlayingPodcast() })
        // The flash URL is built on the server's base URL, because the app read its addresses from
        // that server's remote configuration.
        assertEquals(server.baseUrl + "/audio/flash-1.mp3", AudioHelper.getCurrentPodcastUrl())
    }

    companion object {
        const val RADIO_ITEM = "Radio and flashes"

        // One server for the class: the app's singletons keep the addresses read from the remote configuration
        @ClassRule @JvmField
        val server = LocalContentServer()
    }
}

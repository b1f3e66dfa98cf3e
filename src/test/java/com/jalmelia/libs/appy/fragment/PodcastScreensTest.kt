/*
 * Robolectric tests of the podcast screens: the program list in the Podcasts tab, a program's show
 * or channel list, a channel's episodes, playback through AudioHelper, and podcast links.
 * Robolectric records started services without running them, so the local runUntil passes each
 * recorded intent to a single ServiceController for AudioPlayerService, and stopService destroys
 * it after each test. Rows are read through reflection on WrapperAdapter's wrappers. clickRow lays
 * the list out synchronously so the tapped holder exists before the click.
 */
package com.jalmelia.libs.appy.fragment

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.PodcastDeeplinkActivity
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsPodcastChannelListActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsPodcastItemListActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsShowActivityCommon
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.PodcastProgram
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.player.AudioPlayerService
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The podcast screens as a listener uses them: the Podcasts tab, a program's channels, a channel's
 * episodes from its RSS feed, playing them, and the podcast link. One server for the class, as the
 * app keeps the podcast programs (and their feed addresses) it loaded once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class PodcastScreensTest {
    private val launcher = AppLauncher()
    /**
     * Stays null until runUntil sees the first started service intent, then builds the controller
     * once and reuses it.
     */
    private var service: ServiceController<AudioPlayerService>? = null
    /**
     * Raised before each start command, so the service sees ids 1, 2, 3 and so on.
     */
    private var startId = 0

    @After
    fun stopService() {
        // Null when the test started no service, so nothing is destroyed.
        service?.destroy()
    }

    @Test
    fun podcastsTabShowsTheProgramsAndOpensAShowChannelsAndEpisodes() {
        val home = launchToPodcastsTab()
        // Each business object must be a PodcastProgram, or the cast fails the test.
        assertEquals(listOf("Morning Notes", "Garden Hour", "Night Science", "Les Grandes Gueules", "Harbour Stories"),
                rows().map { (it as PodcastProgram).title })

        // A program that has a show opens the show
        clickRow(1)
        // Garden Hour, at row 1, opens a show screen.
        assertTrue(launcher.runUntil { it is AbsShowActivityCommon })
        launcher.front.finish()
        // The identity check proves that the same home activity is back in front, not a new one.
        assertTrue(launcher.runUntil { it === home })

        // A program with several channels opens its channel list, a channel its episodes from its feed
        clickRow(4)
        assertTrue(launcher.runUntil { it is AbsPodcastChannelListActivityCommon && texts().contains("Harbour Stories - People") })
        assertTrue(texts().containsAll(listOf("Harbour Stories - Boats", "Boats, docks and the people who work there.")))
        clickRow(1)
        // The episodes come from the channel's feed through the local server.
        assertTrue(launcher.runUntil { it is AbsPodcastItemListActivityCommon && texts().contains("The harbour master") })
        assertTrue(texts().containsAll(listOf("Night shift at the docks", "00:08", "00:09", "More")))
        // Summaries start collapsed, so none of their texts is shown yet.
        assertTrue(texts().none { it.startsWith("An episode of") })

        // A summary expands under its episode
        val row = list().findViewHolderForAdapterPosition(0)!!.itemView
        // Tapping the expand zone only starts the expansion. The drawing inside the wait starts
        // the animation, as a device frame would.
        row.findViewById<View>(R.id.expandClickZone).performClick()
        assertTrue(runUntil { draw(it); AppLauncher.viewTexts(row).containsAll(listOf("An episode of Harbour Stories - People: the harbour master.", "Less")) })
    }

    @Test
    fun tappedEpisodePlaysPausesAndTheNextFollows() {
        launchToPodcastsTab()
        clickRow(2) // Night Science, a single channel: straight to its episodes
        assertTrue(launcher.runUntil { it is AbsPodcastItemListActivityCommon && texts().contains("Counting meteors") })

        clickRow(0)
        // The local runUntil is used because the tap starts the player service, which must receive
        // its intent.
        assertTrue(runUntil { AudioHelper.isPlayingPodcast() && AudioHelper.getCurrentPodcastTitle() == "Counting meteors" })
        // The playing episode's row is marked selected.
        assertTrue(list().findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        // A second tap on the playing row pauses it, and a third resumes it.
        clickRow(0)
        assertTrue(runUntil { AudioHelper.isPaused() })
        clickRow(0)
        assertTrue(runUntil { AudioHelper.isPlayingPodcast() })

        // The episode plays to its end and the next one of the channel follows, its row marked
        assertTrue(runUntil { AudioHelper.getCurrentPodcastTitle() == "Why the sky is dark" && AudioHelper.isPlayingPodcast() })
        // The ?. handles a row that is not bound yet while the list catches up.
        assertTrue(runUntil { list().findViewHolderForAdapterPosition(1)?.itemView?.isSelected == true })
        // previous goes back to the first episode, and the selection mark follows it.
        AudioHelper.previous(launcher.front)
        assertTrue(runUntil { AudioHelper.getCurrentPodcastTitle() == "Counting meteors" && list().findViewHolderForAdapterPosition(0)?.itemView?.isSelected == true })
    }

    @Test
    fun podcastLinkOpensTheChannelAndPlaysTheEpisode() {
        // The link path names the program, the channel and the episode id, with spaces written as
        // %20.
        launchWithPrivacyAccepted("nimapp://podcast/Garden%20Hour/Garden%20Hour%20-%20Questions/garden-questions-1")
        assertTrue(runUntil { it is AbsPodcastItemListActivityCommon && AudioHelper.isPlayingPodcast() })
        assertEquals("Garden Hour - Questions", AudioHelper.getCurrentPodcastChannelTitle())
        assertEquals("Your questions about roses", AudioHelper.getCurrentPodcastTitle())
        // The screen shows the channel title in capitals, next to an episode of the channel.
        assertTrue(texts().containsAll(listOf("GARDEN HOUR - QUESTIONS", "A quick tone test")))
        // turned, the screen does not pause the episode that the link started
        launcher.controllers.last { it.get() === launcher.front }.recreate()
        // Passes only if runUntil times out after 2 seconds without the player ever reporting
        // paused.
        assertFalse(runUntil(2_000) { AudioHelper.isPaused() })
    }

    @Test
    fun podcastLinkToAnUnknownProgramLeavesTheHomeScreen() {
        launchWithPrivacyAccepted("nimapp://podcast/Nowhere/Nothing/none-1")
        // For an unknown program, the link activity finishes and the home activity comes to the
        // front.
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && launcher.controllers.any { c -> c.get() is PodcastDeeplinkActivity && c.get().isFinishing } })
        // Running one more second checks that the home activity stays in front instead of being
        // left for a later screen.
        launcher.runUntil(1_000) { false }
        assertTrue(launcher.front is AbsHomeActivityCommon)
    }

    private fun launchWithPrivacyAccepted(link: String? = null) {
        launcher.launchAcceptingPrivacy(link)
    }

    private fun launchToPodcastsTab(): AbsHomeActivityCommon {
        launchWithPrivacyAccepted()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && it.currentTabFragment != null })
        val home = launcher.front as AbsHomeActivityCommon
        // Selecting the menu item with id 3 opens the Podcasts tab. The wait needs the program
        // fragment with rows, not just the tab.
        home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation).selectedItemId = 3
        assertTrue(launcher.runUntil { home.currentTabFragment is PodcastProgramListFragment && rows().isNotEmpty() })
        return home
    }

    /** Runs the app, handing the services it starts to a controller as the system would, the clock moving on. */
    private fun runUntil(timeoutMs: Long = 20_000, condition: (Activity) -> Boolean) = launcher.runUntil(timeoutMs) {
        while (true) {
            // nextStartedService takes and removes the next recorded intent, and gives null once
            // all have been taken, which ends the loop.
            val intent = shadowOf(it.application).nextStartedService ?: break
            // The first intent builds and creates the service. Later intents reuse the same
            // instance, as the system does with a running service.
            val c = service ?: Robolectric.buildService(AudioPlayerService::class.java, intent).create().also { c -> service = c }
            c.withIntent(intent).startCommand(0, ++startId)
        }
        // Moving the main looper's clock 50 ms on each check lets playback time pass, so an
        // episode can reach its end within the 20 second default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition(it)
    }

    /** Draws the screen, as the device does each frame (a view animation starts when drawn). */
    private fun draw(activity: Activity) = activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }

    private fun texts() = AppLauncher.screenTexts(launcher.front)

    /**
     * On the home activity, the list is in the current tab. On other screens, it is in the
     * activity's current fragment. If neither exists, the !! fails the test.
     */
    private fun list(): RecyclerView = ((launcher.front as? AbsHomeActivityCommon)?.currentTabFragment
            ?: (launcher.front as AbsActivity).currentFragment)!!.requireView().findViewById(R.id.listFragmentRecyclerView)

    @Suppress("UNCHECKED_CAST")
    private fun rows(): List<Any?> = (WrapperAdapter::class.java.getDeclaredField("wrappers").apply { isAccessible = true }
            .get(list().adapter) as List<AbsWrapper<*>>).map { it.businessObject }

    private fun clickRow(position: Int) {
        val recycler = list()
        recycler.scrollToPosition(position)
        // Measuring and laying out at the current size right away binds the scrolled-to holder
        // without waiting for the looper, so the next line finds it.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recycler.height, View.MeasureSpec.EXACTLY))
        recycler.layout(recycler.left, recycler.top, recycler.right, recycler.bottom)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    companion object {
        /**
         * One server for the class, as the app keeps the podcast programs and their feed addresses
         * it loaded once.
         */
        @ClassRule @JvmField
        val server = LocalContentServer()
    }
}

/*
 * Tests open a show's activity in two ways and check what it displays: a click on the first slider
 * replay image of a home tab, or a direct start of the kind used for a podcast program.
 * launchToTab brings the home activity up after privacy consent and selects a bottom-navigation
 * entry. findViews and pagerOf then search the views of the home or show activity. Both tests wait
 * through runUntil, so content served by the local server is read only once it appears.
 */
package com.jalmelia.libs.appy.fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsShowActivityCommon
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A show's page opened as a listener opens it: from the Live tab's shows slider, or from a podcast program. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class ShowScreenTest {
    @get:Rule
    val server = LocalContentServer()
    private val launcher = AppLauncher()

    private fun launchToTab(position: Int): AbsHomeActivityCommon {
        launcher.launchAcceptingPrivacy()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon })
        val home = launcher.front as AbsHomeActivityCommon
        // The number given is set directly as the selected item id.
        home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation).selectedItemId = position
        return home
    }

    private fun findViews(root: View, id: Int): List<View> =
        AppLauncher.descendants(root).filter { it.id == id }

    /**
     * Returns null when the activity has no pager with that id, which the podcast test's wait
     * handles with safe calls.
     */
    private fun pagerOf(show: android.app.Activity) = show.findViewById<ViewPager>(R.id.showFragmentPager)

    @Test
    fun showFromTheSliderShowsItsHeaderAndItsVideosAndArticlesTabs() {
        val home = launchToTab(2)
        // The slider fills asynchronously, so this waits until at least one replay image exists
        // before clicking the first.
        assertTrue(launcher.runUntil { findViews(home.window.decorView, R.id.sliderReplayImage).isNotEmpty() })
        findViews(home.window.decorView, R.id.sliderReplayImage).first().performClick()
        assertTrue(launcher.runUntil { it is AbsShowActivityCommon && AppLauncher.screenTexts(it).contains("Ada Fenwick, Tom Ashby") })
        val show = launcher.front
        assertTrue(AppLauncher.screenTexts(show).containsAll(listOf("Weekdays 6:00 - 9:00", "Videos", "Articles")))
        // Videos of category 12 and articles of category 2 from the local server.
        assertTrue(launcher.runUntil { AppLauncher.screenTexts(show).containsAll(listOf("Replay: Dunmore Vale 1", "A small theatre stages a play about lighthouses (1)")) })
        // Opened from the slider, the first page (index 0) stays selected.
        assertEquals(0, pagerOf(show).currentItem)
    }

    @Test
    fun showFromAPodcastProgramSelectsItsPodcastsTab() {
        val home = launchToTab(3)
        // As PodcastProgramListFragment opens a program that has a show.
        AbsShowActivityCommon.start(home, 1, "Morning Notes", true)
        // The wait asks for three pages so that index 2, the last of them, can be checked as the
        // selected one.
        assertTrue(launcher.runUntil { it is AbsShowActivityCommon && pagerOf(it)?.adapter?.count == 3 })
        assertEquals(2, pagerOf(launcher.front).currentItem)
    }
}

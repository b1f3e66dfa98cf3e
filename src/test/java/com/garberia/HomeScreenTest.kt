/*
 * Robolectric tests that start the app through AppLauncher against the class's LocalContentServer
 * and check the home screen: the home page items and their pictures, a recreated first screen
 * during startup, the bottom bar's tabs, and a poll card that comes back from the list's cache.
 * Each test first calls launchToHome, which hands back the front activity only after runUntil has
 * seen the home activity showing a known server item. Content reaches the views asynchronously, so
 * each later check also polls through runUntil instead of asserting at once.
 */
package com.garberia

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.fragment.ArticleListFragment
import com.jalmelia.libs.appy.fragment.GetPageFragment
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper.WrapperType
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app started as Android starts it, through the splash and consent screens to the home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class HomeScreenTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own launcher
     * and app run.
     */
    private val launcher = AppLauncher()

    private fun launchToHome(): AbsHomeActivityCommon {
        launcher.launchAcceptingPrivacy()
        // Waiting for FIRST_HOME_ITEM, not just for the activity type, ensures the server's home
        // page is loaded and bound before the cast below and the text checks in each test.
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && AppLauncher.screenTexts(it).contains(FIRST_HOME_ITEM) })
        return launcher.front as AbsHomeActivityCommon
    }

    @Test
    fun launchShowsTheHomePageItemsFromTheServer() {
        val home = launchToHome()
        // The first tab of the home activity holds a GetPageFragment.
        assertTrue(home.currentTabFragment is GetPageFragment)
        val texts = AppLauncher.screenTexts(home)
        assertTrue(texts.containsAll(listOf("Brindleford opens a new riverside market", "Larkholm restores the clock tower")))
        // each shown list picture loads on first show, with no refresh
        assertTrue(launcher.runUntil { shownImages(home.window.decorView).let { it.isNotEmpty() && it.all { image -> image.drawable is BitmapDrawable } } })
    }

    @Test
    fun aSplashTurnedWhileItPreparesTheAppStillReachesHome() {
        launchToHome()
        // A second run starts once the first has reached home. Its first controller is recreated,
        // as a rotation would do, and that run must still reach the home activity.
        val next = AppLauncher().launch()
        next.controllers.first().recreate()
        assertTrue(next.runUntil { it is AbsHomeActivityCommon })
    }

    /**
     * isShown requires the view and all its ancestors to be visible. The id filter keeps only list
     * pictures, leaving out icons and other images.
     */
    private fun shownImages(view: View): List<ImageView> =
        AppLauncher.descendants(view).filterIsInstance<ImageView>().filter { it.isShown && it.id == R.id.image }

    @Test
    fun bottomBarShowsTheConfiguredTabsAndSwitchesScreens() {
        val home = launchToHome()
        val bar = home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation)
        // The titles are read in menu order, so both the count of five and the order are checked.
        assertEquals(listOf("Home", "Local", "Live", "Podcasts", "Menu"), (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() })

        // Selecting the menu item with id 1 must put an ArticleListFragment in the current tab.
        bar.selectedItemId = 1
        assertTrue(home.currentTabFragment is ArticleListFragment)
        val articles = home.currentTabFragment!!
        // The Local list loads from the server, so the test waits for its first item before it
        // checks that the home-only "Slideshow" text is no longer on screen.
        assertTrue(launcher.runUntil { AppLauncher.viewTexts(articles.requireView()).contains(CATEGORY_ONE_ITEM) })
        assertTrue(AppLauncher.screenTexts(home).none { it == HOME_ONLY_ITEM })
    }

    @Test
    fun aPollCardScrolledOffAndBackWhileItLoadsShowsItsQuestion() {
        val home = launchToHome()
        val list = home.currentTabFragment!!.requireView().findViewById<RecyclerView>(R.id.listFragmentRecyclerView)
        // a device's prefetch keeps a row more in the list's cache; Robolectric runs none
        list.setItemViewCacheSize(3)
        // Takes the first row of either poll view type. If the page has none, first throws and the
        // test fails.
        val position = (0 until list.adapter!!.itemCount).first { list.adapter!!.getItemViewType(it) in listOf(WrapperType.POLL, WrapperType.POLL_GRID_DISPLAY) }
        // Scrolls down 100 px at a time until the row is bound or the list cannot move further. If
        // the row never binds, the !! on the next line fails the test.
        while (list.findViewHolderForAdapterPosition(position) == null && list.canScrollVertically(1)) list.scrollBy(0, 100)
        val card = list.findViewHolderForAdapterPosition(position)!!.itemView
        // while its answers load, its row out at the top and two pixels back, from the cache
        list.scrollBy(0, card.bottom + 1)
        list.scrollBy(0, -2)
        assertTrue(launcher.runUntil { AppLauncher.viewTexts(card).contains("Which new bus stop should open first?") })
    }

    companion object {
        const val FIRST_HOME_ITEM = "Oakmere repaints its old footbridge"
        const val CATEGORY_ONE_ITEM = "Brindleford opens a new riverside market"
        /**
         * Text shown only on the home page, used to check that the home page is gone after
         * switching tabs.
         */
        const val HOME_ONLY_ITEM = "Slideshow"

        // One server for the class: the app keeps the first address it is given in its singletons.
        @ClassRule @JvmField
        val server = LocalContentServer()
    }
}

/*
 * Opens the Menu tab after accepting privacy, checks its section texts, then opens one item in the
 * modal activity and one web link as a custom tab. The companion helpers are shared with the other
 * menu tests. openMenu brings a launcher to a filled menu, and clickMenuItem finds a row by
 * forcing the list to lay out each position in turn.
 */
package com.jalmelia.libs.appy.fragment

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.test.core.app.ApplicationProvider
import androidx.recyclerview.widget.RecyclerView
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.activity.tablet.ModalActivityTablet
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The bottom bar's Menu tab: the configured sections and items, and a menu item's screen in the modal. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class MenuScreensTest {
    @get:Rule
    val server = LocalContentServer()
    private val launcher = AppLauncher()

    @Test
    fun menuShowsTheConfiguredSectionsAndAnItemOpensItsModalScreen() {
        val menu = openMenu(launcher)
        val texts = AppLauncher.viewTexts(menu.requireView())
        assertTrue(texts.toString(), texts.containsAll(listOf("News", "Home", "Local", "Culture page", "Radio", "Live radio")))

        clickMenuItem(menu, "Culture and sport")
        assertTrue(launcher.runUntil {
            it is ModalActivityTablet && AppLauncher.screenTexts(it).containsAll(listOf(CULTURE_ARTICLE, SPORT_ARTICLE))
        })
        // Back from the modal must land on home again before the menu fragment is reused.
        launcher.front.onBackPressed()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon })

        // A web link opens in a custom tab
        clickMenuItem(menu, "About the station")
        // No runUntil has run since the click, so the custom tab intent is still queued as the
        // shadow's next started activity.
        val tab = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals(server.baseUrl + "/embed/about.html", tab.dataString)
        // The session extra marks this as a custom tabs intent rather than a plain browser view.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    companion object {
        const val CULTURE_ARTICLE = "The choir records its first album (2)"
        const val SPORT_ARTICLE = "A five-a-side league starts on Fridays (2)"

        /** Launches the app to home and selects the bottom bar's Menu tab; answers its fragment once listed. */
        fun openMenu(launcher: AppLauncher): MenuFragment {
            launcher.launchAcceptingPrivacy()
            // Waits until home has a current tab fragment before switching tabs.
            assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && it.currentTabFragment != null })
            val home = launcher.front as AbsHomeActivityCommon
            home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation).selectedItemId = 4
            // Ready only once the Menu fragment's view shows the "News" section, which means its
            // list has been filled.
            assertTrue(launcher.runUntil { (home.currentTabFragment as? MenuFragment)?.view?.let { v -> AppLauncher.viewTexts(v).contains("News") } == true })
            return home.currentTabFragment as MenuFragment
        }

        /** Scrolls the menu's list to the item with this title and clicks its row. */
        fun clickMenuItem(menu: MenuFragment, title: String) {
            val list = AppLauncher.descendants(menu.requireView()).filterIsInstance<RecyclerView>().first()
            for (position in 0 until list.adapter!!.itemCount) {
                // scrollToPosition only asks for a layout. Measuring and laying out at the current
                // size binds the row now, so the view holder lookup below can find it.
                list.scrollToPosition(position)
                list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
                list.layout(list.left, list.top, list.right, list.bottom)
                // Null when the row is still not laid out, in which case the next position is
                // tried.
                val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: continue
                if (AppLauncher.viewTexts(row).contains(title)) {
                    row.performClick()
                    return
                }
            }
            // Reached when no row at any position contains the title.
            throw AssertionError("no menu row $title")
        }
    }
}

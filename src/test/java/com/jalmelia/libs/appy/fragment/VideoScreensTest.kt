/*
 * Tests reach the app's video list, video article pages and live video screens, in portrait and,
 * for two tests, landscape, and check paging, playback, full-screen switching and layout. Every
 * test except the Dailymotion one starts from launchToHome, then opens a screen through a menu
 * item or an article start intent. recycler and itemShowing locate the visible list and the bound
 * row holding a given text. Playback time is moved forward by idling the main looper. recorder
 * builds a dynamic proxy that implements VideoPlayerListener so the order of callbacks can be
 * checked, and fullyOnScreen compares a view's visible rectangle with its size.
 */
package com.jalmelia.libs.appy.fragment

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsModalActivityCommon
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.movy.AbsStatefulVideoPlayer.State
import com.jalmelia.libs.movy.NextVideoPlayer
import com.jalmelia.libs.movy.VideoPlayerListener
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.time.Duration

/** The video screens as the app opens them, with the videos of the local content server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
class VideoScreensTest {
    private val launcher = AppLauncher()

    private fun launchToHome(): AbsHomeActivityCommon {
        launcher.launchAcceptingPrivacy()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && AppLauncher.screenTexts(it).isNotEmpty() })
        return launcher.front as AbsHomeActivityCommon
    }

    private fun recycler(root: View): RecyclerView =
        AppLauncher.descendants(root).first { it is RecyclerView && it.isShown } as RecyclerView

    private fun itemShowing(list: RecyclerView, text: String): View =
        (0 until list.childCount).map(list::getChildAt).first { AppLauncher.viewTexts(it).contains(text) }

    @Test
    fun videoListPagesOnScrollAndAVideoOpensItsPageWithRelatedVideos() {
        val home = launchToHome()
        AbsModalActivityCommon.start(home, RemoteConfigValuesHelper.getMenuItems().first { it.menuTitle == "News videos" })
        assertTrue(launcher.runUntil { AppLauncher.screenTexts(it).contains("News: Marrowby 1") })
        val list = recycler(launcher.front.window.decorView)
        // The first page holds 20 videos. Scrolling to the last of them, index 19, must load
        // another page that brings the count to 25.
        assertEquals(20, list.adapter!!.itemCount)
        list.scrollToPosition(19)
        assertTrue(launcher.runUntil { list.adapter!!.itemCount == 25 })

        list.scrollToPosition(0)
        // Lets the list lay out its top rows again so that itemShowing can find the first video.
        launcher.runUntil(500) { false }
        itemShowing(list, "News: Marrowby 1").performClick()
        // Waits for a VideoArticleFragment among the front activity's fragments and for a related
        // video to show. The safe cast makes any other activity count as not ready.
        assertTrue(launcher.runUntil { (it as? FragmentActivity)?.supportFragmentManager?.fragments?.any { f -> f is VideoArticleFragment } == true &&
            AppLauncher.screenTexts(it).contains("News video 2: Dunmore Vale") })
        val page = AppLauncher.screenTexts(launcher.front)
        assertTrue(page.containsAll(listOf("News video 1: Marrowby", "A short made-up clip filmed in Marrowby for the local content server.", "News video 3: Oakmere")))
    }

    @Test
    fun aTappedRelatedVideoPlaysToTheEndTellingTheListenersAndGoesFullScreenThroughTheHost() {
        val home = launchToHome()
        launcher.start(AbsArticleActivityCommon.getStartIntentForPush(home, 5001, 110))
        val page = launcher.front as AbsActivity
        val player = page.findViewById<NextVideoPlayer>(R.id.videoPlayer)
        val events = mutableListOf<String>()
        // Records every callback from here on. Only three names are compared later, so other
        // callbacks in between do no harm.
        player.addVideoPlayerListener(recorder(events))

        assertTrue(launcher.runUntil { player.state == State.CONTENT_PLAYING })
        // A tap on a related video prepares and plays it in the page's player.
        itemShowing(recycler(page.findViewById(R.id.recyclerView)), "News video 2: Dunmore Vale").performClick()
        // take(3) requires the title among the first three texts on screen, not merely somewhere
        // such as the related list.
        assertTrue(launcher.runUntil { AppLauncher.screenTexts(it).take(3).contains("News video 2: Dunmore Vale") && player.state == State.CONTENT_PLAYING })
        // Moves the clock 32 seconds ahead so the related video plays to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32))
        assertEquals(State.CONTENT_COMPLETED, player.state)
        // filter keeps the order in which events arrived, so this checks both that each of the
        // three came exactly once and their sequence.
        assertEquals(listOf("onVideoPlayerPrepared", "onVideoPlayerMediaStarted", "onVideoPlayerContentCompleted"),
            events.filter { it in listOf("onVideoPlayerPrepared", "onVideoPlayerMediaStarted", "onVideoPlayerContentCompleted") })

        val fullScreenButton = player.findViewById<View>(R.id.mediaControllerFullscreenBtn)
        fullScreenButton.performClick()
        // Full screen hides the related list with GONE, and a second click brings it back as
        // VISIBLE.
        assertTrue(page.isInFullScreen && page.findViewById<View>(R.id.recyclerView).visibility == View.GONE)
        fullScreenButton.performClick()
        assertTrue(!page.isInFullScreen && page.findViewById<View>(R.id.recyclerView).visibility == View.VISIBLE)
    }

    @Test
    fun aVideoSentWithoutKeywordsPlays() {
        val home = launchToHome()
        launcher.start(AbsArticleActivityCommon.getStartIntentForPush(home, 5030, 110))
        val player = launcher.front.findViewById<NextVideoPlayer>(R.id.videoPlayer)
        assertTrue(launcher.runUntil { player.state == State.CONTENT_PLAYING })
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun sidewaysAVideoPageShowsItsPlayerItsTextAndItsRelatedVideosOnScreen() {
        val home = launchToHome()
        launcher.start(AbsArticleActivityCommon.getStartIntentForPush(home, 5001, 110))
        assertTrue(launcher.runUntil { AppLauncher.screenTexts(it).contains("News video 2: Dunmore Vale") })
        val page = launcher.front
        val related = itemShowing(recycler(page.findViewById(R.id.recyclerView)), "News video 2: Dunmore Vale")
        // The player, the description and the related row must all be fully visible at the same
        // time.
        for (part in listOf(page.findViewById<View>(R.id.videoPlayer), page.findViewById(R.id.description), related)) {
            assertTrue(fullyOnScreen(part))
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun sidewaysTheLiveVideoShowsItsPlayerProgrammeBarAndFeedAndFullScreenHidesTheFeed() {
        val home = launchToHome()
        AbsModalActivityCommon.start(home, RemoteConfigValuesHelper.getMenuItems().first { it.menuTitle == "Live video" })
        assertTrue(launcher.runUntil { it.findViewById<View>(R.id.programTitle)?.isShown == true })
        val live = launcher.front
        val player = live.findViewById<View>(R.id.videoPlayer)
        val feed = live.findViewById<View>(R.id.liveVideoFeedFragment)
        // Width over height must be within 0.01 of 16/9. For example, 1280 by 720 gives 1.777…,
        // which matches 1.778.
        assertEquals(16 / 9f, player.width / player.height.toFloat(), 0.01f)
        assertTrue(fullyOnScreen(player) && fullyOnScreen(live.findViewById(R.id.liveProgramTitleContainer)) && fullyOnScreen(feed))

        player.findViewById<View>(R.id.mediaControllerFullscreenBtn).performClick()
        launcher.runUntil(500) { false }
        // In full screen the feed is gone and the player is exactly as wide as the window's decor
        // view.
        assertTrue(feed.visibility == View.GONE && player.width == live.window.decorView.width)
        // Back leaves full screen rather than the screen, so the feed must show fully again.
        live.onBackPressed()
        launcher.runUntil(500) { false }
        assertTrue(fullyOnScreen(feed))
    }

    @Test
    fun theLiveVideoTurnedKeepsOnePlayerAndOneFeed() {
        val home = launchToHome()
        AbsModalActivityCommon.start(home, RemoteConfigValuesHelper.getMenuItems().first { it.menuTitle == "Live video" })
        assertTrue(launcher.runUntil { it.findViewById<View>(R.id.programTitle)?.isShown == true })
        // Recreating the last controller's activity, as on a rotation, must not add the player or
        // feed fragments twice. Each container therefore has to hold exactly one child.
        launcher.controllers.last().recreate()
        assertTrue(launcher.runUntil { it.findViewById<View>(R.id.programTitle)?.isShown == true })
        assertEquals(1, launcher.front.findViewById<ViewGroup>(R.id.liveVideoPlayerFragment).childCount)
        assertEquals(1, launcher.front.findViewById<ViewGroup>(R.id.liveVideoFeedFragment).childCount)
    }

    @Test
    fun theDailymotionLiveOpensFromTheMenu() {
        // Opens the menu and clicks its "Live video on Dailymotion" entry, without going through
        // launchToHome.
        MenuScreensTest.clickMenuItem(MenuScreensTest.openMenu(launcher), "Live video on Dailymotion")
        // The title and subtitle show once the live id is given, as the WebView is given its embed address
        assertTrue(launcher.runUntil { AppLauncher.screenTexts(it).containsAll(listOf("Live", "The studio camera")) })
        val live = launcher.front as FragmentActivity
        assertTrue(live.supportFragmentManager.fragments.any { it is LiveVideoDailymotionFragment })
        assertTrue(live.findViewById<WebView>(R.id.webviewPlayer).isShown)
    }

    /** Whether the whole view shows in its window. */
    private fun fullyOnScreen(view: View): Boolean {
        val shown = Rect()
        // For example, a view 300 tall clipped by one pixel at an edge gives a visible rectangle
        // 299 tall, and the check fails.
        return view.isShown && view.height > 0 && view.getGlobalVisibleRect(shown) && shown.width() == view.width && shown.height() == view.height
    }

    /** A listener that records the name of each callback it gets. */
    private fun recorder(events: MutableList<String>) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoPlayerListener::class.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "recorder"
                else -> null.also { events += method.name }
            }
        } as VideoPlayerListener

    companion object {
        @ClassRule @JvmField
        val server = LocalContentServer()
    }
}

/*
 * Tests bring the app to its home activity in a large portrait configuration, then open the
 * full-screen player in two ways: from an article's video item, and from the live screen's
 * vertical live button. shown finds the first visible view of a type, optionally with a given id,
 * under a root view, and the tests poll it through runUntil until served content is bound. The
 * server is a class rule, so one instance serves every test of the class, while each test makes
 * its own launcher.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsModalActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsVideoPlayerActivity
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.movy.AbsStatefulVideoPlayer.State
import com.jalmelia.libs.movy.NextVideoPlayer
import com.torlalia.io.libs.cmp.PrivacyActivity
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The full-screen player screen as the app opens it: from an article's video, and the vertical live. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
class VideoPlayerScreenTest {
    private val launcher = AppLauncher()

    private fun launchToHome(): AbsHomeActivityCommon {
        launcher.launchAcceptingPrivacy()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && AppLauncher.screenTexts(it).isNotEmpty() })
        return launcher.front as AbsHomeActivityCommon
    }

    /**
     * With id left at NO_ID any id matches, and isShown skips views hidden either themselves or
     * through a parent. The result is null when nothing matches, and the cast cannot fail because
     * isInstance was checked first.
     */
    private fun <T : View> shown(root: View, type: Class<T>, id: Int = View.NO_ID): T? =
        AppLauncher.descendants(root).firstOrNull { type.isInstance(it) && it.isShown && (id == View.NO_ID || it.id == id) }?.let(type::cast)

    @Test
    fun anArticleVideoOpensTheFullScreenPlayerThatPlaysToTheEndAndLeavesThroughTheHost() {
        val home = launchToHome()
        launcher.start(AbsArticleActivityCommon.getStartIntentForPush(home, 1001, Item.TYPE_ARTICLE))
        // Waits for more than five rows, counting a list without an adapter as zero.
        assertTrue(launcher.runUntil { (shown(it.window.decorView, RecyclerView::class.java)?.adapter?.itemCount ?: 0) > 5 })
        val article = shown(launcher.front.window.decorView, RecyclerView::class.java)!!
        // Scrolls to the first row whose view type is 107. first throws if the article has no such
        // row.
        article.scrollToPosition((0 until article.adapter!!.itemCount).first { article.adapter!!.getItemViewType(it) == 107 })
        assertTrue(launcher.runUntil { shown(it.window.decorView, View::class.java, R.id.videoItemImageView) != null })
        shown(launcher.front.window.decorView, View::class.java, R.id.videoItemImageView)!!.performClick()
        assertTrue(launcher.runUntil { it is AbsVideoPlayerActivity })
        val screen = launcher.front as AbsVideoPlayerActivity
        val player = screen.findViewById<NextVideoPlayer>(R.id.videoPlayer)
        assertTrue(launcher.runUntil { player.state == State.CONTENT_PLAYING })
        assertTrue(screen.isInFullScreen)
        // Moves the main looper's clock 75 seconds ahead at once, so playback runs on without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75))
        assertEquals(State.CONTENT_COMPLETED, player.state)
        // The end leaves full screen, which finishes the screen through its host.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theVerticalLiveButtonWithItsOnboardingShownOnceOpensTheVerticalLivePlayer() {
        val home = launchToHome()
        val liveVideo = RemoteConfigValuesHelper.getMenuItems().first { it.menuTitle == "Live video" }
        // Starting the modal screen with the "Live video" menu item opens the live screen.
        AbsModalActivityCommon.start(home, liveVideo)
        assertTrue(launcher.runUntil { shown(it.window.decorView, FancyShowCaseView::class.java) != null })
        val live = launcher.front
        assertTrue(live.findViewById<View>(R.id.verticalLiveButton).isShown)
        shown(live.window.decorView, FancyShowCaseView::class.java)!!.findViewById<View>(R.id.closeButton).performClick()
        // Closing the overlay leaves no visible showcase view for shown to find.
        assertTrue(shown(live.window.decorView, FancyShowCaseView::class.java) == null)

        // Opened again, the live shows its button without the onboarding.
        live.finish()
        // Finishing the first screen before starting again makes the next start a new activity.
        // The wait compares by identity so the old one cannot satisfy it.
        AbsModalActivityCommon.start(home, liveVideo)
        assertTrue(launcher.runUntil { it !== live && shown(it.window.decorView, View::class.java, R.id.verticalLiveButton) != null })
        val again = launcher.front
        // Gives the onboarding time to appear if it were going to, before the test asserts that it
        // did not.
        launcher.runUntil(1000) { false }
        assertTrue(shown(again.window.decorView, FancyShowCaseView::class.java) == null)

        again.findViewById<View>(R.id.verticalLiveButton).performClick()
        assertTrue(launcher.runUntil { it is AbsVideoPlayerActivity })
        val screen = launcher.front
        // The player must have been started with the vertical-live extra. The default of false
        // makes a missing extra fail the test.
        assertTrue(screen.intent.getBooleanExtra("isVerticalLiveExtra", false))
        val player = screen.findViewById<NextVideoPlayer>(R.id.videoPlayer)
        assertTrue(launcher.runUntil { player.state == State.CONTENT_PLAYING })
        // The screen keeps running while it plays, unlike the article case, which finishes at the
        // end.
        assertFalse(screen.isFinishing)
    }

    companion object {
        @ClassRule @JvmField
        val server = LocalContentServer()
    }
}

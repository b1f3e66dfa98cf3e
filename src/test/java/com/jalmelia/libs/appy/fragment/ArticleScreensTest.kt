/*
 * Robolectric tests that open article 1001 from the home page by tapping its title, then check its
 * blocks in order, zoom, text sizes on a dense screen, voting in its poll, and the image and
 * slideshow screens. Two further tests cover the Live tab's poll and paging in the Local list.
 * Helpers build on each other: find returns the first shown descendant that matches, clickItem
 * climbs from a text to the nearest view with a click listener, and block scrolls the article list
 * to a position and waits for its holder. Every wait goes through launcher.runUntil, which
 * advances the app until its predicate holds or it times out.
 */
package com.jalmelia.libs.appy.fragment

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsArticleDetailedImageActivity
import com.jalmelia.libs.appy.activity.common.AbsArticleSlideShowActivity
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Article 1001 (every block type) opened from the home page as a reader opens it, the Local list and the Live tab's poll. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class ArticleScreensTest {
    /**
     * A new launcher for each test method, so each test starts its own app run.
     */
    private val launcher = AppLauncher()

    private fun launchToHome(): AbsHomeActivityCommon {
        launcher.launchAcceptingPrivacy()
        // Waiting for TITLE ensures the home page row that openArticle taps is already on screen.
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && AppLauncher.screenTexts(it).contains(TITLE) })
        return launcher.front as AbsHomeActivityCommon
    }

    /**
     * Searches descendants in the order AppLauncher.descendants gives and keeps the first view
     * that is shown and passes the test.
     */
    private fun find(root: View, test: (View) -> Boolean): View? = AppLauncher.descendants(root).firstOrNull { it.isShown && test(it) }

    /**
     * Text is compared after trimming. The nullable cast gives null when nothing matches, so
     * callers' !! fails the test at that point.
     */
    private fun textView(root: View, text: String) = find(root) { it is TextView && it.text.toString().trim() == text } as TextView?

    /** Clicks the list item view showing the text, as a finger on it would. */
    private fun clickItem(root: View, text: String) {
        var view: View = textView(root, text)!!
        // Text views often carry no listener themselves, so the climb stops at the first ancestor
        // with one, which is the row the finger would hit.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * The article's list is the first shown RecyclerView in the window.
     */
    private fun articleList(activity: Activity) = find(activity.window.decorView) { it is RecyclerView } as RecyclerView

    /** Scrolls the article's list to the block at [position] and answers its view. */
    private fun block(list: RecyclerView, position: Int): View {
        // scrollToPosition only requests the scroll. The holder exists after the next layout,
        // which runUntil drives for up to 5 seconds.
        list.scrollToPosition(position)
        assertTrue(launcher.runUntil(5_000) { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openArticle(): AbsArticleActivityCommon {
        val home = launchToHome()
        clickItem(home.window.decorView, TITLE)
        // The chapo is in the article body, so seeing it proves the article loaded, not just that
        // the activity started.
        assertTrue(launcher.runUntil { it is AbsArticleActivityCommon && AppLauncher.screenTexts(it).contains(CHAPO) })
        return launcher.front as AbsArticleActivityCommon
    }

    @Test
    fun articleOpenedFromTheHomePageShowsItsBlocksInOrder() {
        val list = articleList(openArticle())
        // Scrolls through every block in turn and pairs its view type with its texts, so a later
        // block can be read after earlier ones have been recycled.
        val blocks = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) to AppLauncher.viewTexts(block(list, it)) }
        // section, title, main image, the poll (moved up), chapo, date, paragraph, intertitre, paragraph, image, encadre,
        // slideshow, two videos, embed, external video, paragraph, author, share
        assertEquals(listOf(101, 102, 127, 113, 109, 104, 105, 117, 105, 108, 121, 125, 107, 107, 126, 123, 105, 128, 131), blocks.map { it.first })
        // The filter keeps all-uppercase texts (the section and title) and the listed texts, and
        // their order must match the order of the blocks.
        assertEquals(listOf("LOCAL", TITLE.uppercase(), "Yes", CHAPO, "A place on the water", "Local content server", "Practical details",
            "Pictures of Brindleford", "The next market day is announced on the town hall board.", "By Ada Fenwick"),
            blocks.flatMap { it.second }.filter { it.uppercase() == it || it in listOf("Yes", CHAPO, "A place on the water", "Local content server",
                "Practical details", "Pictures of Brindleford", "The next market day is announced on the town hall board.", "By Ada Fenwick") })
        // an address written between escaped angle brackets stays text
        assertTrue(blocks[10].second.last().endsWith("Questions to <market@brindleford.example>."))
    }

    @Test
    fun zoomChangesTheTextSizeAndIsKept() {
        val article = openArticle()
        val list = articleList(article)
        // the chapo, the intertitre, the author line and the share button
        val sizes = { listOf(4, 7, 17, 18).map { (find(block(list, it)) { v -> v is TextView } as TextView).textSize } }
        // Positions 4, 7, 17 and 18 are types 109, 117, 128 and 131 in the block order checked in
        // the first test.
        val before = sizes()
        shadowOf(article).clickMenuItem(R.id.articleToolbarZoom)
        // A predicate that is never true makes runUntil simply run the app for one second, letting
        // the zoom reach the bound views.
        launcher.runUntil(1_000) { false }
        val after = sizes()
        // The message shows both size lists if any block fails to grow.
        assertTrue("$before $after", after.zip(before).all { (zoomed, size) -> zoomed > size })
        // Closing the article and opening it again from home creates a new activity. Its chapo
        // must keep the zoomed size, so zoom outlives the activity.
        article.finish()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon })
        clickItem(launcher.front.window.decorView, TITLE)
        assertTrue(launcher.runUntil { it is AbsArticleActivityCommon && it != article && AppLauncher.screenTexts(it).contains(CHAPO) })
        assertEquals(after[0], textView(launcher.front.window.decorView, CHAPO)!!.textSize)
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-xhdpi")
    fun onADenseScreenParagraphAndCaptionKeepTheirTextSize() {
        val article = openArticle()
        val list = articleList(article)
        val paragraph = find(block(list, 6)) { it is TextView } as TextView
        // getDimensionPixelSize rounds to whole pixels and textSize is in pixels, so equality
        // means the xhdpi paragraph gets no scaling beyond its dimension.
        assertEquals(article.resources.getDimensionPixelSize(R.dimen.article_paragraph_font_size).toFloat(), paragraph.textSize)
        // Block 9 is the image, type 108. Its caption is the view with id textView.
        val caption = block(list, 9).findViewById<TextView>(R.id.textView)
        assertEquals(article.resources.getDimensionPixelSize(R.dimen.article_image_caption_font_size).toFloat(), caption.textSize)
    }

    @Test
    fun pollVoteShowsTheNewTallies() {
        val article = openArticle()
        // Block 3 is the poll, type 113, moved up under the main image.
        val poll = block(articleList(article), 3)
        assertTrue(launcher.runUntil { AppLauncher.viewTexts(poll) == listOf("Yes", "No", "No opinion") })
        // the answers begin at the top of the block, under no blank line
        val (pollTop, answersTop) = listOf(poll, poll.findViewById<View>(R.id.answers)).map { IntArray(2).also(it::getLocationInWindow)[1] }
        // Both tops are window coordinates, so their gap must equal exactly the poll's top
        // padding.
        assertEquals(poll.paddingTop, answersTop - pollTop)
        // After the vote, the tallies are 13, 6 and 2 out of 21: 61.9% shows as 62%, 28.6% as 29%
        // and 9.5% as 10%.
        clickItem(poll, "Yes")
        // while the vote posts, the poll out at the top and two pixels back, from the list's cache
        val list = articleList(article)
        // The first scroll brings the poll's top to the list's top, so the next scroll by
        // poll.bottom + 1 puts it exactly one pixel out.
        list.scrollBy(0, poll.top)
        list.scrollBy(0, poll.bottom + 1)
        list.scrollBy(0, -2)
        // 12, 6 and 2 votes before, 13, 6 and 2 after
        assertTrue(launcher.runUntil { AppLauncher.viewTexts(poll) == listOf("Yes", "62%", "No", "29%", "No opinion", "10%") })
    }

    @Test
    fun imageAndSlideshowScreensShowTheArticleImageAndSlides() {
        val article = openArticle()
        // Tapping the main image's info view opens the detailed image screen. The test waits for
        // its caption text and a loaded drawable.
        find(article.window.decorView) { it.id == R.id.infoImageView }!!.performClick()
        assertTrue(launcher.runUntil { it is AbsArticleDetailedImageActivity && AppLauncher.screenTexts(it).contains("Local content server")
            && (it.findViewById<ImageView>(R.id.image).drawable != null) })
        launcher.front.finish()
        assertTrue(launcher.runUntil { it is AbsArticleActivityCommon })
        // Block 11 is the slideshow, type 125, opened by tapping its title.
        clickItem(block(articleList(article), 11), "Pictures of Brindleford")
        // the slideshow's cover, then its three slides
        assertTrue(launcher.runUntil { it is AbsArticleSlideShowActivity && AppLauncher.screenTexts(it).containsAll(listOf("1 / 4",
            "Three plain pictures from Brindleford.", "A solid shape on a plain background, number 1.")) })
        // the white counter and back arrow stand out on the bar
        val bar = launcher.front.findViewById<View>(R.id.appToolbar)
        // The bar's background must be a ColorDrawable, or the cast fails the test.
        assertNotEquals(bar.findViewById<TextView>(R.id.appToolbarTitle).currentTextColor, (bar.background as ColorDrawable).color)
    }

    @Test
    fun livePollVoteOpensItsArticleWhereTheVoteCounts() {
        val home = launchToHome()
        // Selecting the menu item with id 2 opens the Live tab, whose list holds a poll with a
        // "Vote" button.
        home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation).selectedItemId = 2
        val list = find(home.currentTabFragment!!.requireView()) { it is RecyclerView } as RecyclerView
        // Each check that misses "Vote" scrolls 300 px, so the wait also walks down the list.
        assertTrue(launcher.runUntil { AppLauncher.viewTexts(list).contains("Vote").also { found -> if (!found) list.scrollBy(0, 300) } })
        textView(list, "Vote")!!.performClick()
        assertTrue(launcher.runUntil { it is AbsArticleActivityCommon && AppLauncher.screenTexts(it).contains("Choose the subject of tomorrow morning's show.") })
        // The Live poll's article puts its poll at block 3 as well.
        val poll = block(articleList(launcher.front), 3)
        assertTrue(launcher.runUntil { AppLauncher.viewTexts(poll) == listOf("Gardening", "Local sport", "Music") })
        clickItem(poll, "Music")
        // One vote for Music giving 100% and the others 0% means the poll had no votes before.
        assertTrue(launcher.runUntil { AppLauncher.viewTexts(poll) == listOf("Gardening", "0%", "Local sport", "0%", "Music", "100%") })
    }

    @Test
    fun listLoadsItsSecondPageOnScroll() {
        val home = launchToHome()
        home.findViewById<BottomNavigationView>(R.id.homeBottomNavigation).selectedItemId = 1
        val fragment = home.currentTabFragment as ArticleListFragment
        assertTrue(launcher.runUntil { AppLauncher.viewTexts(fragment.requireView()).contains(TITLE) })
        val list = find(fragment.requireView()) { it is RecyclerView } as RecyclerView
        val firstPage = list.adapter!!.itemCount
        // Scrolling to the last row of the first page triggers the next page. The count must
        // double, so the second page is as long as the first.
        list.scrollToPosition(firstPage - 1)
        assertTrue(launcher.runUntil { list.adapter!!.itemCount == 2 * firstPage })
    }

    companion object {
        const val TITLE = "Brindleford opens a new riverside market"
        const val CHAPO = "Forty stalls along the river, every Sunday from eight until one."

        // One server for the class: the app keeps the first address it is given in its singletons.
        @ClassRule @JvmField
        val server = LocalContentServer()
    }
}

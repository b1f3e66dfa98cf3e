/*
 * One test passes through the privacy screen twice, first refusing statistics and then giving
 * them, and checks what each tracker recorded after an article is read through its link. consent
 * waits for the privacy activity, opens its customize page, turns statistics on if asked, and
 * validates. readArticle launches the article link in a new AppLauncher. atInternetArticleViews
 * reads the tracker from a private static field of XitiHelper by reflection. Tracker records add
 * up across the test, so the counts after the second read include the first.
 */
package com.jalmelia.libs.appy.helper

import android.widget.Button
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.adjust.sdk.Adjust
import com.atinternet.tracker.Tracker
import com.crashlytics.android.Crashlytics
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.jalmelia.libs.appy.analytics.xiti.XitiHelper
import com.jalmelia.libs.appy.application.AbsApplication
import com.torlalia.io.libs.cmp.PrivacyActivity
import com.torlalia.io.libs.cmp.R
import fr.acpm.mesure.library.android.Tagger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The statistics trackers follow the consent given on the privacy screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class AnalyticsConsentTest {
    @get:Rule
    val server = LocalContentServer()

    /** Validates the privacy screen's customize page, statistics (off until chosen) given or not. */
    private fun consent(launcher: AppLauncher, statistics: Boolean) {
        assertTrue(launcher.runUntil { it is PrivacyActivity })
        val privacy = launcher.front
        privacy.findViewById<Button>(R.id.bt_homepage_customize).performClick()
        // Gives the customize page time to load before its categories are read.
        launcher.runUntil(2_000) { false }
        val categories = privacy.findViewById<RecyclerView>(R.id.rv_customize_page_categories)
        // Position 1 is taken as the statistics category. Because it starts off, one click turns
        // it on, and it is clicked only when statistics is true.
        if (statistics) categories.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CompoundButton>(R.id.sw_cmp_category_choice).performClick()
        privacy.findViewById<Button>(R.id.bt_customize_page_validate).performClick()
    }

    private fun readArticle(): AppLauncher {
        // Each read uses a fresh launcher on the article's deep link.
        val launcher = AppLauncher().launch("nimapp://article/1001")
        assertTrue(launcher.runUntil { it is AbsArticleActivityCommon })
        return launcher
    }

    /** The article views (level 2 of the article screens) that the AT Internet tracker dispatched. */
    private fun atInternetArticleViews() = (XitiHelper::class.java.getDeclaredField("atInternetTracker")
        .apply { isAccessible = true }.get(null) as Tracker?)?.dispatchedScreens.orEmpty().filter { it.level2 == 2 }

    @Test
    fun statisticsRefusedRecordNothingAndGivenRecordTheArticleView() {
        val launcher = AppLauncher().launch()
        consent(launcher, statistics = false)
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon })
        assertFalse(AbsApplication.appInstance.cmpProvider.areStatisticsEnabled)
        // Waits up to 5000 for any Adjust event and does not assert the result, since none must
        // arrive. The lines below check that Adjust and the Tagger both stayed empty.
        readArticle().runUntil(5_000) { Adjust.getTrackedEvents().isNotEmpty() }
        assertEquals(0, Adjust.getTrackedEvents().size)
        assertEquals(0, Tagger.getSentSerials().size)
        // AT Internet and Crashlytics are among the essentials, on once the consent is given
        assertEquals(1, atInternetArticleViews().size)
        // The article id is stored as a Long key.
        assertEquals(1001L, Crashlytics.getKeys()["last_article_id"])

        // the settings' privacy entry
        (launcher.front as AbsActivity).startPrivacyActivityForResult(true)
        consent(launcher, statistics = true)
        // Waits until the home screen is back and the provider reports statistics enabled.
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon && AbsApplication.appInstance.cmpProvider.areStatisticsEnabled })
        assertTrue(readArticle().runUntil { Adjust.getTrackedEvents().isNotEmpty() })
        assertEquals(listOf("article"), Adjust.getTrackedEvents().map { it.eventToken })
        assertTrue(Tagger.getSentSerials().isNotEmpty())
        // Two article views in total: the one recorded before consent and this one.
        assertEquals(2, atInternetArticleViews().size)
    }
}

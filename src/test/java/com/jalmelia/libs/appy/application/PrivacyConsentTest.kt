/*
 * Drives a first launch through the privacy screen's customize page, then checks the consent
 * provider's flags and what later launches show. Each test gets its own local server through the
 * rule, and each launch uses a fresh AppLauncher.
 */
package com.jalmelia.libs.appy.application

import android.widget.Button
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import com.torlalia.io.libs.cmp.PrivacyActivity
import com.torlalia.io.libs.cmp.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The consent screen as the app's launch drives it through AbsCmpProvider. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class PrivacyConsentTest {
    @get:Rule
    val server = LocalContentServer()
    private val cmpProvider get() = AbsApplication.appInstance.cmpProvider

    /** First launch: the privacy screen; statistics accepted and personalised ads refused. */
    private fun launchAndRefuseAds() {
        val launcher = AppLauncher().launch()
        assertTrue(launcher.runUntil { it is PrivacyActivity })
        val privacy = launcher.front
        privacy.findViewById<Button>(R.id.bt_homepage_customize).performClick()
        // The condition is always false, so this only runs the looper for two seconds while the
        // customize page and its category list get laid out.
        launcher.runUntil(2_000) { false }
        val categories = privacy.findViewById<RecyclerView>(R.id.rv_customize_page_categories)
        // Clicks the second row's switch, flipping its choice; the assertions that follow expect
        // this to leave personalised ads refused.
        categories.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CompoundButton>(R.id.sw_cmp_category_choice).performClick()
        privacy.findViewById<Button>(R.id.bt_customize_page_validate).performClick()
        assertTrue(launcher.runUntil { it is AbsHomeActivityCommon })
    }

    @Test
    fun refusedCategoryKeepsItsLibsOffAndTheNextLaunchSkipsTheScreen() {
        launchAndRefuseAds()
        assertTrue(cmpProvider.areEssentialsEnabled)
        assertTrue(cmpProvider.areStatisticsEnabled)
        assertFalse(cmpProvider.arePersonalizedAdsEnabled)

        // A second launch in the same test: with consent stored, it must reach home without
        // starting the privacy activity.
        val next = AppLauncher().launch()
        assertTrue(next.runUntil { it is AbsHomeActivityCommon })
        assertTrue(next.controllers.none { it.get() is PrivacyActivity })
    }

    @Test
    fun outdatedConsentShowsTheScreenAgain() {
        launchAndRefuseAds()
        cmpProvider.onConsentOutdated()
        // what the next process start does in the application's onCreate
        cmpProvider.checkConsentValidityAndUpdatesLibs(AbsApplication.appInstance)
        // Once consent is marked outdated and rechecked, even essentials are off until the screen
        // is answered again.
        assertFalse(cmpProvider.areEssentialsEnabled)

        assertTrue(AppLauncher().launch().runUntil { it is PrivacyActivity })
    }
}

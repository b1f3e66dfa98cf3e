/*
 * Robolectric tests drive the settings dialog in a large landscape configuration. Each test opens
 * the dialog through the in-app push-settings link, waits until it shows its rows, then clicks
 * rows found by their text. openSettings must run first because it waits for the dialog activity
 * and returns it. scrollToEnd and click then work on that activity's view tree, and scrollToEnd is
 * needed before rows near the end of the list can be found. The server rule and the launcher are
 * instance fields, so each test method gets its own.
 */
package com.jalmelia.libs.appy.fragment

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.batch.android.Batch
import com.batch.android.PushNotificationType
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.activity.SplashScreenActivity
import com.jalmelia.libs.appy.activity.common.AbsDialogModalActivityCommon
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.features.FeatureDecisions
import com.jalmelia.libs.appy.features.ui.TestFeaturesActivity
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.torlalia.io.libs.cmp.PrivacyActivity
import com.torlalia.io.libs.cmp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The settings as the app's settings link opens them on a tablet: a dialog over the app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class SettingsScreenTest {
    @get:Rule
    val server = LocalContentServer()
    private val launcher = AppLauncher()

    /** Opens the settings through nimapp-inapp://app_push_settings and shows their last rows. */
    private fun openSettings(): Activity {
        launcher.launchAcceptingPrivacy("nimapp-inapp://app_push_settings")
        // The condition needs both the dialog type and the "Alerts" text, so the wait ends only
        // once rows are bound, not as soon as the activity exists.
        assertTrue(launcher.runUntil { it is AbsDialogModalActivityCommon && AppLauncher.screenTexts(it).contains("Alerts") })
        return launcher.front
    }

    private fun scrollToEnd(activity: Activity) {
        // The first RecyclerView in the window is taken as the settings list, and adapter!! fails
        // the test if it has no adapter yet. For 12 items this scrolls to position 11.
        val list = AppLauncher.descendants(activity.window.decorView).filterIsInstance<RecyclerView>().first()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The condition never holds, so the call only lets queued work run up to its limit of 500,
        // which binds the rows just scrolled in.
        launcher.runUntil(500) { false }
    }

    private fun click(activity: Activity, text: String) {
        val views = AppLauncher.descendants(activity.window.decorView)
        // Matching is by prefix, so "API environment" finds "API environment (Production)". first
        // throws if no text view starts with the text.
        val view: View = views.filterIsInstance<TextView>().first { it.text.startsWith(text) }
        val list = views.filterIsInstance<RecyclerView>().firstOrNull()
        (list?.findContainingItemView(view) ?: view).performClick()
    }

    @Test
    fun rowsShowAndThePushSwitchOptsOutAndBackIn() {
        val settings = openSettings()
        assertTrue(AppLauncher.screenTexts(settings).containsAll(listOf("NOTIFICATIONS", "Contact us", "Legal notice", "Privacy", "Rate the app")))
        // The first SwitchCompat in the window is taken as the push switch.
        val push = AppLauncher.descendants(settings.window.decorView).filterIsInstance<SwitchCompat>().first()
        assertTrue(push.isChecked)
        // Turning it off must leave Batch with NONE as its only notification type and store the
        // opt-out in preferences. The second click must bring ALERT back.
        push.performClick()
        assertEquals(setOf(PushNotificationType.NONE), Batch.Push.getNotificationsType())
        assertFalse(PreferencesHelper.getOptInValue(settings))
        push.performClick()
        assertTrue(Batch.Push.getNotificationsType().contains(PushNotificationType.ALERT))
        scrollToEnd(settings)
        assertTrue(AppLauncher.screenTexts(settings).containsAll(listOf("MORE INFORMATION", "API environment (Production)")))
    }

    @Test
    fun privacyCancelledKeepsTheStoredChoices() {
        val settings = openSettings()
        /** Privacy > Customize: the Statistics switch. */
        fun statistics(): CompoundButton {
            click(settings, "Privacy")
            assertTrue(launcher.runUntil { it is PrivacyActivity })
            launcher.front.findViewById<Button>(R.id.bt_homepage_customize).performClick()
            // Gives the customize page time to load before its category list is read.
            launcher.runUntil(2_000) { false }
            // Position 1 of the categories is taken as Statistics. !! fails the test if that row
            // is not bound.
            return launcher.front.findViewById<RecyclerView>(R.id.rv_customize_page_categories)
                .findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.sw_cmp_category_choice)
        }
        statistics().performClick() // off, then cancel: back to the home page, back again
        // Each back press is followed by a short run so the activity change takes effect before
        // the next one.
        repeat(2) { launcher.front.onBackPressed(); launcher.runUntil(500) { false } }
        assertTrue(launcher.front !is PrivacyActivity)
        // The reopened switch is still on, so the cancelled change was not stored.
        assertTrue(statistics().isChecked)
    }

    @Test
    fun aTestFeatureSwitchedOffIsOffForFeatureDecisions() {
        val settings = openSettings()
        scrollToEnd(settings)
        click(settings, "Activation")
        assertTrue(launcher.runUntil { it is TestFeaturesActivity && AppLauncher.screenTexts(it).contains("Enable podcasts support") })
        // Accepted before the click. After the click the wait polls FeatureDecisions repeatedly
        // instead of asserting once, so the change may land after the click returns.
        assertTrue(FeatureDecisions.acceptPodcastDeepLinks())
        click(launcher.front, "Enable podcasts support")
        assertTrue(launcher.runUntil { !FeatureDecisions.acceptPodcastDeepLinks() })
    }

    @Test
    fun switchingTheApiEnvironmentRestartsThroughTheSplashScreen() {
        val settings = openSettings()
        scrollToEnd(settings)
        click(settings, "API environment")
        // The cast fails the test unless the latest dialog shown is an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 3, 0) // "Recette"
        assertTrue(launcher.runUntil { it is SplashScreenActivity })
        // "Production" is only the fallback passed in, so reading "Recette" proves the choice was
        // stored.
        assertEquals("Recette", PreferencesHelper.getApiEnvironment(settings, "Production"))
        // The environment change relaunches through the splash screen and possibly the privacy
        // screen, and this waits until both are behind.
        assertTrue(launcher.runUntil { it !is SplashScreenActivity && it !is PrivacyActivity })
        val app = AbsApplication.appInstance
        // The expected URL is the Recette base, then the API client, then a slash: base B and
        // client C give B + C + "/".
        assertEquals(RemoteConfigValuesHelper.recetteApiUrl + RemoteConfigValuesHelper.getApiClient() + "/", app.configProvider.getApiUrl(app))
    }
}

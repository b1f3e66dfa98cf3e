/*
 * Grants fine location and sets the GPS provider's last known fix before opening the Frequencies
 * screen from the menu. It then waits for the modal to list the nearest town and its frequency.
 * The per-test server rule supplies the data set.
 */
package com.jalmelia.libs.appy.fragment

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.activity.tablet.ModalActivityTablet
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The menu's "Frequencies": the data set's frequencies on the map, the one nearest the device shown. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class FrequenciesTest {
    @get:Rule
    val server = LocalContentServer()
    private val launcher = AppLauncher()

    @Test
    fun theScreenFindsTheTownNearestToTheDevice() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val nearOakmere = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.70; longitude = 4.90 }
        // Set before the menu is opened, so the fix already exists whenever the screen reads it.
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, nearOakmere)

        MenuScreensTest.clickMenuItem(MenuScreensTest.openMenu(launcher), "Frequencies")
        // Waits for both the town's name and its frequency to appear among the modal's texts, not
        // just for the modal to start.
        assertTrue(launcher.runUntil {
            it is ModalActivityTablet && AppLauncher.screenTexts(it).containsAll(listOf("Oakmere", "101.2"))
        })
        // Another town from the data set must not be shown alongside the nearest one.
        assertTrue(AppLauncher.screenTexts(launcher.front).none { it == "Brindleford" })
    }
}

/*
 * Checks how ScreenTypeHelper classifies a screen by running each test under a Robolectric device
 * configuration given as qualifiers: smallest width 360dp in portrait, 600dp in landscape and
 * 800dp in portrait. Every case reads the helper's answers from the application context, so the
 * qualifiers are the only thing that changes between cases.
 */
package com.jalmelia.libs.appy.helper

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenTypeHelperTest {

    /**
     * The getter fetches the context on every access, so each test sees the configuration
     * Robolectric applied for that test.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    @Config(qualifiers = "sw360dp-port")
    fun phoneIsNoTablet() {
        assertTrue(ScreenTypeHelper.isSmartPhone(context))
        assertFalse(ScreenTypeHelper.isTablet(context))
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    fun mediumTabletInLandscapeIsForcedLandscape() {
        assertTrue(ScreenTypeHelper.isTabletLandscape(context))
        assertTrue(ScreenTypeHelper.isForceTabletLandscape(context))
        assertFalse(ScreenTypeHelper.isLargeTablet(context))
    }

    @Test
    @Config(qualifiers = "sw800dp-port")
    fun largeTabletIsNotForcedLandscape() {
        assertTrue(ScreenTypeHelper.isLargeTablet(context))
        assertFalse(ScreenTypeHelper.isForceTabletLandscape(context))
        assertFalse(ScreenTypeHelper.isTabletLandscape(context))
    }
}

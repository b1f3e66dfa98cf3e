package com.garberia

import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.activity.common.AbsHomeActivityCommon
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class StartAppTest {
    private lateinit var server: LocalContentServer

    @Before
    fun startServer() {
        server = LocalContentServer().start()
        System.setProperty("remote.config.url", server.baseUrl + "/remote-config")
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun launchReachesHome() {
        val launcher = AppLauncher().launch()
        val reached = launcher.runUntil(30_000) { it is AbsHomeActivityCommon }
        println("FRONT: " + launcher.front)
        launcher.runUntil(10_000) { false }
        println(AppLauncher.screenTexts(launcher.front).joinToString("\n"))
        assertTrue(reached)
    }
}

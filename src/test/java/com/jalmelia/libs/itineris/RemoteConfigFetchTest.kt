package com.jalmelia.libs.itineris

import android.app.Application
import com.garberia.testing.LocalContentServer
import com.garberia.testing.waitOnMainLooper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

/**
 * The remote configuration's rules as RemoteConfigFetchHelper drives the Firebase Remote Config
 * stand-in against the local content server: a stale configuration waits for a fetch and activates
 * it; otherwise a launch runs on the active values while a fetch is kept apart until the next
 * launch activates it; a key the server leaves out answers its default; a failed fetch keeps the
 * configuration stale.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteConfigFetchTest {

    private val servers = mutableListOf<LocalContentServer>()

    /** A content server on a copy of the data set whose remote configuration [edit] changes. */
    private fun serverWithConfig(edit: JsonObject.() -> Unit): LocalContentServer {
        val dir = Files.createTempDirectory("content-data").toFile()
        LocalContentServer.defaultDataDir.copyRecursively(dir, overwrite = true)
        val configFile = File(dir, "remote_config.json")
        val config = JsonParser().parse(configFile.readText(Charsets.UTF_8)).asJsonObject
        config.edit()
        configFile.writeText(config.toString(), Charsets.UTF_8)
        return LocalContentServer(dir).start().also { servers += it }
    }

    @After
    fun stop() = servers.forEach { it.stop() }

    @Test
    fun fetchedValuesWaitForTheNextLaunchAndMissingKeysAnswerDefaults() {
        val first = serverWithConfig {
            addProperty("cache_expiration", "1")
            addProperty("api_client", "first-client")
            addProperty("enable_batch", "false")
        }
        val second = serverWithConfig {
            addProperty("cache_expiration", "1")
            addProperty("api_client", "second-client")
            remove("enable_batch")
        }
        val activity = startAppCompatActivity()

        assertTrue(fetchRemoteConf(activity, "${first.baseUrl}/remote-config", stale = true))
        assertEquals("first-client", RemoteConfigValuesHelper.getApiClient())
        assertFalse(RemoteConfigValuesHelper.isBatchEnabled())
        assertFalse(PreferencesHelper.isConfigStale(activity))

        // Next launch (after the 1 s cache expiration): it runs on the active values and fetches
        // the server's new ones for later.
        Thread.sleep(1100)
        assertTrue(fetchRemoteConf(activity, "${second.baseUrl}/remote-config", stale = false))
        waitOnMainLooper { PreferencesHelper.hasPendingFetch(activity) }
        assertEquals("first-client", RemoteConfigValuesHelper.getApiClient())

        // The launch after activates them; enable_batch is gone, so its default (true) answers.
        assertTrue(fetchRemoteConf(activity, "${second.baseUrl}/remote-config", stale = false))
        assertEquals("second-client", RemoteConfigValuesHelper.getApiClient())
        assertTrue(RemoteConfigValuesHelper.isBatchEnabled())
    }

    @Test
    fun failedFetchOfAStaleConfigurationFailsAndStaysStale() {
        val server = serverWithConfig { addProperty("api_client", "served-client") }
        val activity = startAppCompatActivity()
        assertTrue(fetchRemoteConf(activity, "${server.baseUrl}/remote-config", stale = true))

        val deadPort = ServerSocket(0).use { it.localPort }
        assertFalse(fetchRemoteConf(activity, "http://127.0.0.1:$deadPort/remote-config", stale = true))
        assertTrue(PreferencesHelper.isConfigStale(activity))
        assertEquals("served-client", RemoteConfigValuesHelper.getApiClient())
    }
}

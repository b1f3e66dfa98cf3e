/*
 * Runs NextVideoPlayer inside a Robolectric FragmentActivity, with the catalog base URL set
 * through a system property to a local HTTP server that answers for one 3 s video. One test
 * prepares and plays the clip, advances the main looper's clock past the clip's end, and checks
 * the final state and the order of the recorded listener callbacks. The callbacks are recorded by
 * a dynamic proxy. The other test clicks the fullscreen button twice through a host handler.
 */
package com.jalmelia.libs.movy

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.brightcove.player.edge.Catalog
import com.jalmelia.libs.movy.AbsStatefulVideoPlayer.State
import com.jalmelia.libs.movy.ad.VideoAdsConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NextVideoPlayerTest {

    private lateinit var catalog: HttpServer
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    @Before
    fun startCatalog() {
        // The catalog answer the local content server gives for a 3 s video.
        catalog = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The 3000 ms duration in this answer is what the 4 s idleFor in the playback test must
        // get past.
        catalog.createContext("/brightcove/clip-1") { exchange ->
            val body = """{"id":"clip-1","name":"Clip","duration":3000,
                "sources":[{"src":"http://127.0.0.1/media/clip-1.mp4","type":"video/mp4"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        catalog.start()
        // The property must be in place before the player queries the catalog; stopCatalog clears
        // it so it does not reach later tests in the same JVM.
        System.setProperty(Catalog.BASE_URL_PROPERTY, "http://127.0.0.1:${catalog.address.port}/brightcove/")
    }

    @After
    fun stopCatalog() {
        catalog.stop(0)
        System.clearProperty(Catalog.BASE_URL_PROPERTY)
    }

    @Test
    fun playsThroughTheNoAdPathToTheEndAndTellsItsListeners() {
        val player = NextVideoPlayer(activity).also(activity::setContentView)
        val events = mutableListOf<String>()
        player.addVideoPlayerListener(recorder(events))
        player.setAdConfig(VideoAdsConfig("clip-1", null, StreamType.VOD, 3000))

        player.prepare(activity, activity, "clip-1", StreamType.VOD, "account", null, "policy", true, "app_", Bundle())
        // prepare must reach PREPARED at once, before any looper run.
        assertEquals(State.PREPARED, player.state)
        player.play(true)
        // Real time has to pass here for the catalog answer to arrive over HTTP, which is why
        // waitFor polls instead of only idling.
        waitFor { player.state == State.CONTENT_PLAYING }
        // Moves the main looper's clock 4 s ahead, 1 s past the clip's 3000 ms, with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        assertEquals(State.CONTENT_COMPLETED, player.state)
        // Position updates and callbacks outside the onVideo names are left out because their
        // count depends on timing; the remaining callbacks must arrive in exactly this order.
        assertEquals(
            listOf("onVideoPlayerPrepared", "onVideoRetrieved", "onVideoPlayerMediaStarted", "onVideoPlayerContentCompleted"),
            events.filter { it.startsWith("onVideo") && it != "onVideoPlayerPositionChanged" })
    }

    @Test
    fun fullScreenButtonAsksTheHostForFullScreenOnThenOff() {
        val player = NextVideoPlayer(activity)
        val requests = mutableListOf<String>()
        player.overrideFullscreenBehavior(object : FullScreenRequestsListener {
            override fun onRequestFullScreenOn(caller: Any) { requests += "on" }
            override fun onRequestFullScreenOff(caller: Any) { requests += "off" }
        }, false)
        player.enableFullscreenButton(true)

        val button = player.findViewById<View>(R.id.mediaControllerFullscreenBtn)!!
        // The first click must ask the host for fullscreen on and the second for off, so the
        // button keeps its own toggle state between clicks.
        button.performClick()
        button.performClick()

        assertEquals(listOf("on", "off"), requests)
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

    /**
     * Polls every 10 ms against a 10 s real-time deadline and runs the main looper between checks
     * so posted work can run; check throws IllegalStateException on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

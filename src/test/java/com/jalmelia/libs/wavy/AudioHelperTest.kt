package com.jalmelia.libs.wavy

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jalmelia.libs.wavy.controller.MiniPlayerHelper
import com.jalmelia.libs.wavy.model.AudioModelFactory
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioTrack
import com.jalmelia.libs.wavy.player.AudioPlayerService
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration

/**
 * Drives AudioHelper as the app does, with the service started from the intents AudioHelper sends
 * (this test stands for the system) and ExoPlayer reading short MP3 files from a local HTTP server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioHelperTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: HttpServer
    /**
     * Null until runUntil hands over the first start intent, and again after a test destroys the
     * service itself.
     */
    private var controller: ServiceController<AudioPlayerService>? = null
    /**
     * Each startCommand gets a new id, as the system gives.
     */
    private var startId = 0

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The live file lasts 60 s so it keeps playing through the test; the podcast files last 1
        // s so they end quickly.
        for ((name, seconds) in listOf("live" to 60, "p1" to 1, "p2" to 1, "p3" to 1)) {
            // Built once per file, outside the handler.
            val mp3 = mp3(seconds)
            server.createContext("/$name.mp3") { exchange ->
                exchange.responseHeaders.add("Content-Type", "audio/mpeg")
                exchange.sendResponseHeaders(200, mp3.size.toLong())
                exchange.responseBody.use { it.write(mp3) }
            }
        }
        server.start()
        // Prepared as AbsApplication.prepareConfDependentModules does, with click intents of our own
        val click = PendingIntent.getActivity(app, 2, Intent(app, Activity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        AudioHelper.prepare(click, click, Color.WHITE, Color.BLACK, Color.DKGRAY,
                R.drawable.ic_play_arrow_white_notification, "Live radio")
    }

    @After
    fun tearDown() {
        controller?.destroy()
        // A static setting changed by a test; reset so it does not carry over to the next one.
        AudioHelper.allowUserToCancelNotifications = false
        server.stop(0)
    }

    @Test
    fun liveUrlPlaysInForegroundServiceWithMiniPlayerAndPauseAndCloseStopIt() {
        // A screen hosting the mini player, registered as the app's activities do
        val clicks = mutableListOf<Boolean>()
        val host = object : MiniPlayerHelper.MiniPlayerHost {
            override val miniPlayerHostView: ViewGroup = FrameLayout(app)
            override fun onMiniPlayerClicked(playingPodcast: Boolean) { clicks.add(playingPodcast) }
        }
        MiniPlayerHelper.prepare(app, Color.BLUE, Color.WHITE, Color.WHITE, R.drawable.ic_stop_white,
                R.drawable.ic_stat_playing, 0, 0, 0, "Live radio")
        AudioHelper.registerAudioActivity(host)

        AudioHelper.playLive(app, AudioModelFactory.createLiveAudioTrack(url("live"), "Morning show", null))
        // runUntil also delivers the start intent to the service, which does not exist until then.
        runUntil { AudioHelper.isPlayingLive() }
        // The mini player is added as the host view's first child.
        val miniPlayer = host.miniPlayerHostView.getChildAt(0)
        assertEquals("Morning show", miniPlayer.findViewById<TextView>(R.id.liveProgram)!!.text.toString())
        miniPlayer.performClick()
        // false: the click came while a live stream, not a podcast, was playing.
        assertEquals(listOf(false), clicks)

        val service = controller!!.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertFalse(shadowOf(service).isForegroundStopped)
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1)
        assertEquals("Morning show", posted.extras.getCharSequence("android.text").toString())
        // A delete intent is sent when the user clears the notification.
        assertNotNull(posted.deleteIntent)

        // A host that lets the user swipe the notification away leaves the foreground on pause
        AudioHelper.allowUserToCancelNotifications = true
        AudioHelper.pause(app)
        runUntil { AudioHelper.isPaused() }
        assertTrue(shadowOf(service).isForegroundStopped)

        // The mini player's close button releases the player: the service stops and the state resets
        AudioHelper.release(app)
        // The service stops itself. It is then destroyed as the system would destroy it, and the
        // controller is cleared so tearDown does not destroy it again.
        runUntil { shadowOf(service).isStoppedBySelf }
        controller!!.destroy()
        controller = null
        assertTrue(AudioHelper.isStopped())
        assertFalse(AudioHelper.hasLive())
        assertEquals(0, host.miniPlayerHostView.childCount)
        AudioHelper.unregisterAudioActivity(host)
    }

    @Test
    fun podcastPlaylistMovesOnNextAndAtTheEndOfATrack() {
        val tracks = arrayListOf(track("p1"), track("p2"), track("p3"))
        AudioHelper.playPodcast(app, tracks[0], tracks, autoPlayNext = true)
        runUntil { AudioHelper.isPlayingPodcast() }
        assertEquals(url("p1"), AudioHelper.getCurrentPodcastUrl())

        AudioHelper.next(app)
        // next changes the current URL at once, before any intent reaches the service.
        assertEquals(url("p2"), AudioHelper.getCurrentPodcastUrl())
        runUntil { AudioHelper.isPlayingPodcast() }

        // p2 plays to its end, and the playlist goes on with p3
        runUntil { AudioHelper.getCurrentPodcastUrl() == url("p3") && AudioHelper.isPlayingPodcast() }
        // The live data gives the same track as getCurrentPodcastUrl.
        assertEquals(url("p3"), AudioHelper.getPodcastTrackLiveData().value?.url)

        // The last track's end releases the player
        runUntil { shadowOf(controller!!.get()).isStoppedBySelf }
    }

    @Test
    fun aTrackThatFailsToLoadTakesTheServiceOutOfTheForeground() {
        // No context serves "missing", so the server answers 404.
        AudioHelper.playPodcast(app, track("missing"), arrayListOf(track("missing")), autoPlayNext = true)
        // The controller check guards the condition while no start intent has been handled.
        runUntil { controller != null && shadowOf(controller!!.get()).isForegroundStopped }
    }

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name.mp3"

    private fun track(name: String): PodcastAudioTrack =
            AudioModelFactory.createPodcastAudioTrack("Program", "Channel", "Episode $name", url(name), 1000L)

    /** Hands the intents AudioHelper sent to the service, as the system would, and runs the loopers. */
    private fun runUntil(condition: () -> Boolean) {
        // At most 400 rounds of 50 ms looper time: 20 s of player time, plus at least 2 s of real
        // sleep.
        repeat(400) {
            while (true) {
                // Drains every queued start intent. The service is built from the first one and
                // gets all later ones.
                val intent = shadowOf(app).nextStartedService ?: break
                val c = controller ?: Robolectric.buildService(AudioPlayerService::class.java, intent).create().also { controller = it }
                c.withIntent(intent).startCommand(0, ++startId)
            }
            // Advancing the clock runs due tasks and, as the note on mp3 says, moves the player's
            // position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            // A short real pause lets the player's own threads read from the server.
            Thread.sleep(5)
        }
        // The message carries the audio state reached, to show where playback stopped.
        throw AssertionError("condition not reached, state ${AudioHelper.currentAudioState}")
    }

    /**
     * An MP3 file of empty frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz): ExoPlayer reads it, and with
     * no decoder under Robolectric its position follows the clock.
     */
    private fun mp3(seconds: Int): ByteArray {
        // 417 bytes is one frame at the rate above without padding: 144 × 128000 / 44100 = 417.96,
        // rounded down. Only the 4-byte header is set; the rest stays zero.
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0x64 }
        val out = ByteArrayOutputStream()
        // There are 1152 samples per frame. With integer division, 1 s gives 44100 / 1152 = 38
        // frames and 60 s gives 2296.
        repeat(seconds * 44100 / 1152) { out.write(frame) }
        return out.toByteArray()
    }
}

/*
 * Runs BitmapDownloader.loadBitmap against a local HTTP server that serves a generated PNG at one
 * path and a 404 at every other path. The listener records each callback as a string. One load
 * succeeds and one fails. The test runs the main looper until four events arrive and compares them
 * sorted, so the order of callbacks across the two loads does not matter.
 */
package com.jalmelia.libs.daly

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BitmapDownloaderTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // A 40x20 RGB image encoded as PNG in memory; the expected "ready 40x20" depends on these
        // dimensions coming through the download and decode.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Port 0 lets the system pick a free port, which the test reads back through
        // server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/cover.png"
            // A length of -1 sends the 404 with no body, which the listener is expected to report
            // as onLoadFailed.
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
            exchange.responseBody.use { if (found) it.write(png) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun loadBitmapHandsTheImageOrTheFailureToItsListener() {
        val events = mutableListOf<String>()
        val listener = object : BitmapDownloader.BitmapReadyListener {
            override fun onLoadStarted(url: String) { events.add("started ${url.substringAfterLast('/')}") }
            override fun onBitmapReady(bitmap: Bitmap) { events.add("ready ${bitmap.width}x${bitmap.height}") }
            override fun onLoadFailed() { events.add("failed") }
        }
        BitmapDownloader.loadBitmap(app, "http://127.0.0.1:${server.address.port}/cover.png", listener)
        BitmapDownloader.loadBitmap(app, "http://127.0.0.1:${server.address.port}/missing.png", listener)
        // Up to 200 rounds of about 20 ms, roughly 4 s in all, idling the main looper so callbacks
        // posted to it can run; once four events are in, the remaining rounds do nothing.
        repeat(200) {
            if (events.size < 4) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        }
        assertEquals(listOf("failed", "ready 40x20", "started cover.png", "started missing.png"), events.sorted())
    }
}

package com.garberia.testing

import org.junit.rules.ExternalResource
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit

/**
 * Runs the local content server (the project's stubs/server/content_server.py) as a subprocess on
 * a free port of 127.0.0.1 for the tests: [start] waits until it accepts connections, [stop] ends
 * it. [dataDir] serves another data folder than the one beside the script. As a JUnit rule (or class
 * rule) it runs for each test (or for the class).
 */
class LocalContentServer(private val dataDir: File? = null) : ExternalResource(), AutoCloseable {

    private var process: Process? = null
    private var logFile: File? = null

    var port: Int = 0
        private set

    /** The server's address, without a trailing slash, e.g. http://127.0.0.1:40123 */
    val baseUrl: String
        get() = "http://127.0.0.1:$port"

    fun start(): LocalContentServer {
        check(process == null) { "already started" }
        // Port 0 lets the system choose a free port. The socket is closed so the server can bind
        // it.
        port = ServerSocket(0).use { it.localPort }
        val log = File.createTempFile("content-server", ".log").also { it.deleteOnExit() }
        logFile = log
        val command = mutableListOf("python3", script.path, "--port", port.toString())
        dataDir?.let { command += listOf("--data", it.path) }
        // Errors go to the same log, so a failure message shows the server's whole output.
        val started = ProcessBuilder(command)
            .redirectErrorStream(true)
            .redirectOutput(log)
            .start()
        process = started
        val deadline = System.currentTimeMillis() + START_TIMEOUT_MS
        while (System.currentTimeMillis() < deadline) {
            // A server that died is reported at once, with its exit code and log, instead of
            // waiting out the timeout.
            if (!started.isAlive) {
                process = null
                throw IOException("content server exited (${started.exitValue()}): ${log.readText()}")
            }
            try {
                // A 200 ms connect per attempt; an IOException means it is not listening yet. The
                // property is set only after a connection succeeds, so the app never gets an
                // address that refuses it.
                Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) }
                // the setting that points the app's remote configuration (and through it every URL) here
                System.setProperty("remote.config.url", "$baseUrl/remote-config")
                return this
            } catch (e: IOException) {
                Thread.sleep(50)
            }
        }
        // Stopped before throwing, so a server that runs but never listens is not left behind.
        stop()
        throw IOException("content server did not start on port $port: ${log.readText()}")
    }

    fun stop() {
        process?.let {
            it.destroy()
            // destroy() asks the process to end; it is forced after 5 seconds.
            if (!it.waitFor(5, TimeUnit.SECONDS)) it.destroyForcibly()
        }
        process = null
    }

    override fun close() = stop()

    override fun before() { start() }

    override fun after() = stop()

    companion object {
        private const val START_TIMEOUT_MS = 20_000L

        /** The project root: the first folder up from the working directory that holds stubs/server. */
        val projectRoot: File by lazy {
            // File("").absoluteFile is the working directory. parentFile is null at the root,
            // which ends the search.
            generateSequence(File("").absoluteFile) { it.parentFile }
                .firstOrNull { File(it, "stubs/server/content_server.py").isFile }
                ?: throw IllegalStateException("no stubs/server/content_server.py above ${File("").absolutePath}")
        }

        val script: File
            get() = File(projectRoot, "stubs/server/content_server.py")

        /** The data set that ships beside the server. */
        val defaultDataDir: File
            get() = File(projectRoot, "stubs/server/data")
    }
}

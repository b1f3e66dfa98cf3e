/*
 * Starts the local content server and builds a DemoActivity, then clears the RemoteDataSource
 * podcast cache through reflection. prepare points RemoteDataSource at the server's base URL.
 * demoCalls maps each call name to a flag and an action, where the flag says whether the action
 * runs on a worker thread. shownBy runs the calls in map order and collects the text each one
 * leaves in the result view. The success test builds its expected strings from the data set files,
 * and the failure test expects "Failure" for every call.
 */
package com.jalmelia.libs.itineris.demo

import android.app.Application
import android.widget.TextView
import com.garberia.testing.LocalContentServer
import com.garberia.testing.waitOnMainLooper
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.jalmelia.libs.itineris.R
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Each demo call of the API client, run on a DemoActivity against the local content server, shows
 * its outcome: success with the data set's content, failure with the server stopped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DemoTest {

    /**
     * The failure test stops this server before calling prepare, so the prepared URLs still carry
     * the server's old port, where nothing answers any more.
     */
    private val server = LocalContentServer()
    private lateinit var activity: DemoActivity

    /**
     * Reads a JSON array file from the data set the server serves, so expected counts follow the
     * data rather than fixed numbers.
     */
    private fun data(name: String): JsonArray =
        JsonParser().parse(File(LocalContentServer.defaultDataDir, name).readText(Charsets.UTF_8)).asJsonArray

    @Before
    fun startActivity() {
        server.start()
        // The cache is cleared after the activity's setup, so anything loaded while the activity
        // was created is dropped as well.
        activity = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        // A fresh process: RemoteDataSource keeps the podcast programs it loaded in memory.
        RemoteDataSource::class.java.getDeclaredField("podcastProgramsMap")
            .apply { isAccessible = true }.set(RemoteDataSource, HashMap<String, Any>())
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Builds the API URL as the base plus /api/localclient/ and the direct studio URL as the base
     * plus /directstudio/, with a fixed token; each test calls this once, after putting the server
     * in the state it wants.
     */
    private fun prepare(baseUrl: String) =
        RemoteDataSource.prepare(activity, "$baseUrl/api/localclient/", "local-token", "$baseUrl/directstudio/", true)

    /** The demo's private suspend functions, which nothing in the app calls (they never suspend). */
    private fun privateDemo(fileClass: String, name: String): () -> Unit = {
        Class.forName("com.jalmelia.libs.itineris.demo.$fileClass")
            .getDeclaredMethod(name, DemoActivity::class.java, Continuation::class.java)
            .apply { isAccessible = true }
            .invoke(null, activity, Continuation<Unit>(EmptyCoroutineContext) {})
    }

    /** Every demo call by name; the fetches run on a worker thread, as their callers must. */
    private fun demoCalls(): Map<String, Pair<Boolean, () -> Unit>> = linkedMapOf(
        "AsyncGetVideoListForPage" to (false to { AsyncGetVideoListForPageCoroutine(activity).fetchAndShow() }),
        "AudioLiveUrl" to (true to { AudioLiveUrlCoroutine(activity).fetchAndShow() }),
        "apiGetVideoList" to (false to { activity.apiGetVideoList() }),
        "apiPostDirectStudioMessage" to (false to { activity.apiPostDirectStudioMessage() }),
        "apiPostPollAnswer" to (false to { activity.apiPostPollAnswer() }),
        "DetailedArticle" to (true to { DetailedArticleCoroutine(activity).fetchAndShow() }),
        "fetchLastSlideshowsList" to (true to privateDemo("FetchLastSlideshowsListKt", "fetchLastSlideshowsList")),
        "fetchLiveAudioPollPage" to (true to privateDemo("FetchLiveAudioPollPageKt", "fetchLiveAudioPollPage")),
        "fetchLives" to (true to privateDemo("FetchLivesKt", "fetchLives")),
        "fetchPage" to (true to privateDemo("FetchPageKt", "fetchPage")),
        "Frequencies" to (true to { FrequenciesCoroutine(activity).fetchAndShow() }),
        "LastSlideshowsList" to (true to { LastSlideshowsListCoroutine(activity).fetchAndShow() }),
        "loadPodcastProgram" to (true to { activity.loadPodcastProgram() }),
        "loadPodcastProgramList" to (true to { activity.loadPodcastProgramList() }),
        "loadPollAnswers" to (true to { activity.loadPollAnswers() }),
        "loadProgramList" to (true to { activity.loadProgramList() }),
        "loadVideo" to (true to { activity.loadVideo() }),
        "PodcastChannelFromProgram" to (true to { PodcastChannelFromProgramFetch(activity).fetch() }),
        "PodcastChannelList" to (true to { PodcastChannelListFetch(activity).fetch() }),
        "PodcastItemListAsChannel" to (true to { PodcastItemListAsChannelFetch(activity).fetch() }),
    )

    /** Runs [calls] one after the other and answers what the activity shows after each. */
    private fun shownBy(calls: Map<String, Pair<Boolean, () -> Unit>>): Map<String, String> {
        // The same TextView serves every call; clearing it before each run lets the wait below
        // tell that this call, and not an earlier one, has written its outcome.
        val view = activity.findViewById<TextView>(R.id.demo_result)
        // mapValues keeps the insertion order of the LinkedHashMap from demoCalls, so the calls
        // run in that order and each shown text is stored under its call's name.
        return calls.mapValues { (_, call) ->
            view.text = ""
            val (onWorkerThread, run) = call
            // join blocks until the worker call returns; calls flagged false run directly on the
            // test thread, and any outcome set on the main looper only shows up during the wait
            // below.
            if (onWorkerThread) thread { run() }.join() else run()
            // An empty text means the call has not reported yet; both tests expect every call to
            // write an outcome.
            waitOnMainLooper { view.text.isNotEmpty() }
            view.text.toString()
        }
    }

    @Test
    fun eachDemoCallShowsSuccessWithTheLocalServersData() {
        prepare(server.baseUrl)
        // Counts the videos.json entries whose _category is the string "13"; both video list calls
        // must report this count, e.g. 5 such entries give "Success (5 videos)".
        val talkVideos = data("videos.json").count { it.asJsonObject["_category"].asString == "13" }
        // first throws if the data set has no program with this title, which fails the test before
        // any call runs.
        val program = data("podcasts.json").map { it.asJsonObject }.first { it["title"].asString == "Les Grandes Gueules" }
        // The raw RSS text of this program's feed; counting the literal "<item>" tags in it gives
        // the episode count PodcastItemListAsChannel must show.
        val feed = File(LocalContentServer.defaultDataDir, "rss/les-grandes-gueules.xml").readText()

        val shown = shownBy(demoCalls())

        // Calls with no entry below are expected to show a plain "Success".
        val expected = demoCalls().mapValues { "Success" }.toMutableMap()
        expected["AsyncGetVideoListForPage"] = "Success ($talkVideos videos)"
        expected["AudioLiveUrl"] = "Success (live url = ${server.baseUrl}/audio/live.mp3)"
        expected["apiGetVideoList"] = "Success ($talkVideos videos)"
        expected["fetchLives"] = "Success (1 audio lives and 1 video lives)"
        expected["Frequencies"] = "Success (${data("frequencies.json").size()} frequencies)"
        expected["LastSlideshowsList"] = "Success (${data("slideshows.json").size()} slideshows)"
        expected["loadPodcastProgramList"] = "Success (${data("podcasts.json").size()} podcast programs)"
        expected["loadProgramList"] = "Success (${data("programs.json").size()} programs)"
        expected["PodcastChannelFromProgram"] = "Success (channel Les Grandes Gueules)"
        expected["PodcastChannelList"] = "Success (${program["podcasts"].asJsonArray.size()} podcast channels)"
        expected["PodcastItemListAsChannel"] = "Success (channel with ${Regex("<item>").findAll(feed).count()} podcast items)"
        // Map equality ignores order, and a missing or extra call name fails the assertion too.
        assertEquals(expected, shown)
    }

    @Test
    fun eachDemoCallShowsFailureWithTheServerStopped() {
        // The server is stopped before prepare, so every call, on either thread, meets a port that
        // does not answer.
        server.stop()
        prepare(server.baseUrl)
        // PodcastChannelItemListFetch reads a feed on a fixed outside host, which no local server
        // answers: it can only show its failure here.
        val calls = demoCalls() + ("PodcastChannelItemList" to (true to { PodcastChannelItemListFetch(activity).fetch() }))

        // Uses the same runner as the success test; each entry, including the added feed call,
        // must end with exactly "Failure".
        val shown = shownBy(calls)

        assertEquals(calls.mapValues { "Failure" }, shown)
    }
}

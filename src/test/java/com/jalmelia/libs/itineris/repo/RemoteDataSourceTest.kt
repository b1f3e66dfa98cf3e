package com.jalmelia.libs.itineris.repo

import android.app.Application
import com.garberia.testing.LocalContentServer
import com.garberia.testing.waitOnMainLooper
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.itineris.fetchRemoteConf
import com.jalmelia.libs.itineris.model.PollAnswers
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.startAppCompatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The API client against the local content server, prepared as the application prepares it: the
 * URLs and token come from the remote configuration fetched from that server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteDataSourceTest {

    private val server = LocalContentServer()
    private val dataDir = LocalContentServer.defaultDataDir

    private fun data(name: String): JsonElement = JsonParser().parse(File(dataDir, name).readText(Charsets.UTF_8))

    @Before
    fun prepare() {
        server.start()
        val activity = startAppCompatActivity()
        assertTrue("remote configuration fetch", fetchRemoteConf(activity, "${server.baseUrl}/remote-config", stale = true))
        // As AbsApplication with ConfigProviderImpl.getApiUrl: "<api_url_prod><api_client>/".
        RemoteDataSource.prepare(
            activity,
            RemoteConfigValuesHelper.getProdApiUrl() + RemoteConfigValuesHelper.getApiClient() + "/",
            RemoteConfigValuesHelper.getApiToken(),
            RemoteConfigValuesHelper.getDirectStudioUrl(),
            true
        )
    }

    @After
    fun stop() = server.stop()

    @Test
    fun defaultPageHasTheDataSetContents() {
        val defaultPage = data("settings.json").asJsonObject["default_page"]?.asString ?: "home"
        val expected = data("pages/$defaultPage.json").asJsonObject["contents"].asJsonArray

        val page = RemoteDataSource.apiGetPage(null, false, null, true, true)

        assertEquals(expected.map { it.asJsonObject["title"]?.takeIf { t -> t.isJsonPrimitive }?.asString },
            page.contents!!.map { it.title })
        assertTrue(page.contents!!.any { content -> content.elements!!.any { !it.items.isNullOrEmpty() } })
    }

    @Test
    fun detailedArticleHasItsParagraphs() {
        val article = data("articles.json").asJsonArray.map { it.asJsonObject }
            .first { a -> a["contents"]?.asJsonArray?.any { it.asJsonObject["type"].asString == "paragraphe" } == true }
        val paragraphs = article["contents"].asJsonArray.map { it.asJsonObject }
            .filter { it["type"].asString == "paragraphe" }.map { it["element"].asString }

        val detailed = RemoteDataSource.apiGetDetailedArticle(true, article["article"].asLong)

        assertEquals(article["article"].asLong, detailed.id)
        assertEquals(article["title"].asString, detailed.title)
        assertEquals(paragraphs, detailed.contents!!.filter { it.type == "paragraphe" }.map { it.data })
    }

    @Test
    fun articleListPagesFollowEachOther() {
        val pageSize = data("settings.json").asJsonObject["page_size"]?.asInt ?: 20
        val category = data("articles.json").asJsonArray.mapNotNull { it.asJsonObject["_category"]?.asInt }
            .groupingBy { it }.eachCount().filterValues { it > pageSize }.keys.firstOrNull()
        assertNotNull("a category with a second page in the data set", category)

        val first = loadArticlesPage(category!!, 1, 0)
        val second = loadArticlesPage(category, 2, first.size)

        assertEquals(pageSize, first.size)
        assertTrue(second.isNotEmpty())
        assertTrue(first.map { it.id }.intersect(second.map { it.id }.toSet()).isEmpty())
    }

    private fun loadArticlesPage(category: Int, page: Int, receivedItemCount: Int): List<Article> {
        var articles: List<Article>? = null
        var failure: Throwable? = null
        RemoteDataSource.apiAsyncGetArticlesListForPage(true, category, page, receivedItemCount, false, null,
            { articles = it }, { failure = it })
        waitOnMainLooper { articles != null || failure != null }
        failure?.let { throw AssertionError("page $page of category $category failed", it) }
        return articles!!
    }

    @Test
    fun pollVoteChangesTheTallies() {
        val poll = data("polls.json").asJsonArray.first().asJsonObject
        val questionId = poll["question_id"].asLong
        val answerId = poll["answers"].asJsonArray.map { it.asJsonObject }
            .minByOrNull { it["_votes"]?.asInt ?: 0 }!!["answer_id"].asLong

        val before = RemoteDataSource.apiGetPollAnswers(true, questionId)
        val afterVote = RemoteDataSource.apiPostPollAnswer(questionId, answerId)
        val reread = RemoteDataSource.apiGetPollAnswers(true, questionId)

        fun percentOf(answers: PollAnswers) = answers.results!!.first { it.id == answerId }.percentage
        assertTrue(percentOf(afterVote) > percentOf(before))
        assertEquals(afterVote.results!!.map { it.percentage }, reread.results!!.map { it.percentage })
    }

    @Test
    fun podcastChannelEpisodesComeFromItsRssFeed() {
        val program = data("podcasts.json").asJsonArray.first().asJsonObject
        val channel = program["podcasts"].asJsonArray.first().asJsonObject

        val loaded = RemoteDataSource.apiGetPodcastItemListAsChannel(
            channel["title"].asString, program["title"].asString, true, 50)

        val feedPath = URL(loaded.url).path.trimStart('/')
        val feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(dataDir, feedPath))
        val items = feed.getElementsByTagName("item")
        val titles = (0 until items.length).map {
            (items.item(it) as org.w3c.dom.Element).getElementsByTagName("title").item(0).textContent
        }
        assertEquals(titles, loaded.podcastItems!!.map { it.title })
        assertTrue(loaded.podcastItems!!.all { it.url.startsWith(server.baseUrl) })
    }
}

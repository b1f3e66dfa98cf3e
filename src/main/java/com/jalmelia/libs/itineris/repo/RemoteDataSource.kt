/*
 * Holds the process-wide network state for the library and offers blocking and callback-based
 * calls to a REST API, a direct-studio message endpoint and podcast feeds. prepare must run first:
 * it stores the base URLs, token and application context, and the Retrofit services, the OkHttp
 * client and the Gson instance are then built lazily on first use and reused. Blocking API calls
 * go through ApiRequest, which unwraps an ApiResponse envelope, while the direct-studio call uses
 * Request, which returns the raw body. Podcast lookups share a title-keyed map filled by
 * apiGetPodcastProgramList, so later title queries reuse the last downloaded list.
 */
package com.jalmelia.libs.itineris.repo

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import android.util.Log

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.jalmelia.libs.itineris.R
import com.jalmelia.libs.itineris.http.ok.OkHttpClientFactory
import com.jalmelia.libs.itineris.http.webservice.NimApiWebservice
import com.jalmelia.libs.itineris.http.webservice.NimDirectStudioWebService
import com.jalmelia.libs.itineris.http.webservice.NimPodcastsWebService
import com.jalmelia.libs.itineris.http.webservice.cache.CacheParams
import com.jalmelia.libs.itineris.model.DirectStudioResponse
import com.jalmelia.libs.itineris.model.Frequency
import com.jalmelia.libs.itineris.model.Live
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.model.PodcastProgram
import com.jalmelia.libs.itineris.model.PollAnswers
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.SlideshowItem
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.model.article.ElementWrapper
import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.itineris.model.page.Content
import com.jalmelia.libs.itineris.model.page.Element
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.itineris.model.page.Page
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.itineris.model.wrapper.ApiResponse
import com.jalmelia.libs.itineris.utils.Loggable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.URLEncoder
import java.util.HashMap
import java.util.Locale

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The [RemoteDataSource] is the remote data source for itineris framework.
 */
internal object RemoteDataSource : Loggable {

    /**
     * Timeouts are in seconds and the cache size is in bytes (50 * 1024 * 1024 = 50 MiB). All
     * three go to OkHttpClientFactory only when the shared client is first built.
     */
    private const val READ_TIMEOUT_SECONDS = 30L
    private const val CONNECT_TIMEOUT_SECONDS = 30L
    private const val CACHE_SIZE = 50 * 1024 * 1024
    /**
     * Message for every IOException thrown here when a response, a body or a title lookup comes
     * back empty.
     */
    private const val FAILED_REQUEST_MESSAGE = "request failed"

    /** The shared GSON instance used during creation of webservices. */
    private var sGson: Gson? = null
    /**
     * Built lazily by the okHttpClient getter and kept afterwards. prepare never clears it, so
     * even a reset keeps the same client and HTTP cache.
     */
    private var sOkHttpClient: OkHttpClient? = null
    /**
     * Created on demand by checkRepoAndTokenState. prepare with reset=true sets it to null so that
     * the next call rebuilds it from the new URL and token.
     */
    private var apiWebservice: NimApiWebservice? = null

    private var baseApiServiceUrl: String? = null
    private var directStudioWebServiceUrl: String? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * The token becomes part of the API base URL when the service is created, so a new token only
     * takes effect once apiWebservice is rebuilt after a reset.
     */
    private var apiToken: String? = null

    private var nimDirectStudioWebService: NimDirectStudioWebService? = null
    /**
     * Keys are program titles lowercased with the default locale. apiGetPodcastProgramList
     * replaces the map, and the title-based podcast getters read from it.
     */
    private var podcastProgramsMap: HashMap<String, PodcastProgram> = hashMapOf()


    /**
     * Stores the application context rather than the caller's context, so this long-lived object
     * does not hold on to an activity.
     */
    private var applicationContext: Context? = null

    /**
     * Builds the Gson for the API converter once, then returns the same instance. The registered
     * adapters make ElementWrapper and each listed List type go through their own deserializer
     * instead of Gson's reflective default.
     */
    val gson: Gson
        get() {
            if (sGson == null) {
                val gsonBuilder = GsonBuilder()
                gsonBuilder.registerTypeAdapter(
                    ElementWrapper::class.java,
                    ElementWrapper.ElementWrapperDeserializer()
                )
                // The adapter is keyed by the exact generic type, so it applies to values declared
                // as List<Article> and not to other collection types of Article.
                gsonBuilder.registerTypeAdapter(
                    object : TypeToken<List<Article>>() {}.type,
                    Article.ArticlesListDeserializer()
                )
                gsonBuilder.registerTypeAdapter(
                    object : TypeToken<List<Video>>() {}.type,
                    Video.VideosListDeserializer()
                )
                gsonBuilder.registerTypeAdapter(
                    object : TypeToken<List<Content>>() {}.type,
                    Content.ContentsListDeserializer()
                )
                gsonBuilder.registerTypeAdapter(
                    object : TypeToken<List<Slideshow>>() {}.type,
                    Slideshow.SlideShowsListDeserializer()
                )
                gsonBuilder.registerTypeAdapter(
                    object : TypeToken<List<SlideshowItem>>() {}.type,
                    SlideshowItem.SlideShowItemsListDeserializer()
                )
                gsonBuilder.registerTypeAdapter(
                    object : TypeToken<List<Item>>() {}.type,
                    Item.ItemsListDeserializer()
                )
                gsonBuilder.registerTypeAdapter(
                    object : TypeToken<List<Element>>() {}.type,
                    Element.ElementsListDeserializer()
                )
                // Once sGson is assigned here, later reads skip the whole builder block.
                sGson = gsonBuilder.create()
            }
            return sGson!!
        }



    /**
     * Must run before any API call, because checkRepoAndTokenState throws IllegalStateException
     * while baseApiServiceUrl is null. Without reset, the new values are stored, but services that
     * were already built keep their old URL and token.
     */
    fun prepare(
        context: Context,
        baseApiServiceUrl: String,
        apiToken: String,
        directStudioWebServiceUrl: String,
        reset: Boolean
    ) {
        if (reset) {
            apiWebservice = null
            nimDirectStudioWebService = null
        }

        this.apiToken = apiToken
        this.applicationContext = context.applicationContext
        // Uses applicationContext, which was just set from the context argument, so the non-null
        // assertion holds here.
        this.connectivityManager = applicationContext!!.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        this.baseApiServiceUrl = baseApiServiceUrl
        this.directStudioWebServiceUrl = directStudioWebServiceUrl
    }


    /**
     * Sends one message to the direct-studio endpoint and blocks until it answers. It needs only
     * directStudioWebServiceUrl, not the API token. Failure modes: a missing URL gives
     * IllegalStateException, and a missing body gives IOException.
     */
    @WorkerThread
    fun apiPostDirectStudioMessage(
        pseudo: String,
        uuid: String,
        email: String,
        phone: String,
        message: String
    ): DirectStudioResponse {
        if (directStudioWebServiceUrl == null) {
            throw IllegalStateException("NimRepository not created !")
        }

        // The service is built on first use and reused until a reset sets it back to null.
        if (nimDirectStudioWebService == null) {
            createsDirectStudioWebService()
        }

        // The header is read from the string resource again on each call.
        val authorization = directStudioBasicAuth
        val directStudioData = getDirectStudioDataStringFromParams (pseudo, uuid, email, phone, message)

        return Request<DirectStudioResponse>().execute(
            nimDirectStudioWebService!!.sendMessage(authorization, directStudioData)
        )
    }


    /**
     * Enqueues the request, so Retrofit delivers the result to ArticlesPageCallback
     * asynchronously. Exceptions thrown before enqueueing, such as the state checks, are passed to
     * failureLambda, so every failure reaches the caller through that lambda.
     */
    @MainThread
    fun apiAsyncGetArticlesListForPage(
        forceNetwork: Boolean,
        categoryId: Int,
        page: Int,
        receivedItemCount: Int,
        enableRecommendations: Boolean,
        adTarget: String?,
        successLambda: (List<Article>) -> Unit,
        failureLambda: (Throwable) -> Unit
    ) {
        try {
            checkRepoAndTokenState()
            apiWebservice!!.getArticlesListForPage(
                getCacheControlHeader(forceNetwork),
                categoryId.toString(),
                page.toString()
            ).enqueue(
                ArticlesPageCallback(
                    enableRecommendations,
                    adTarget,
                    receivedItemCount,
                    successLambda,
                    failureLambda
                )
            )
        } catch (exception: Exception) {
            failureLambda.invoke(exception)
        }
    }


    /**
     * Blocking call. The Cache-Control header built from forceNetwork lets the shared OkHttp cache
     * serve a response or forces a fresh one.
     */
    @WorkerThread
    fun apiGetProgramList(forceNetwork: Boolean): List<Program> {
        checkRepoAndTokenState()
        return ApiRequest<List<Program>>().execute(
            apiWebservice!!.getPrograms(
                getCacheControlHeader(forceNetwork)
            )
        )
    }

    /**
     * Fetches all podcast programs and rebuilds the title map from them, replacing any earlier
     * contents.
     */
    @WorkerThread
    fun apiGetPodcastProgramList(forceNetwork: Boolean): List<PodcastProgram> {
        checkRepoAndTokenState()
        val response = ApiRequest<List<PodcastProgram>>().execute(
            apiWebservice!!.getPodcastPrograms(getCacheControlHeader(forceNetwork))
        )
        podcastProgramsMap.clear()

        // associateBy returns a LinkedHashMap, which is a HashMap subclass, so the cast succeeds.
        // Titles that differ only in case share a key, and the later program wins: for "News"
        // followed by "news", the map keeps the second under "news".
        podcastProgramsMap = response
            .associateBy(
                { it.title.lowercase(Locale.getDefault()) },
                { it }) as HashMap<String, PodcastProgram>

        return response
    }


    /**
     * Downloads the program list only when the map is empty. Otherwise it answers from memory,
     * even when forceNetwork is true. An unknown title throws IOException.
     */
    @WorkerThread
    fun apiGetPodcastProgram(
        programTitle: String,
        forceNetwork: Boolean
    ): PodcastProgram {
        if (podcastProgramsMap.isEmpty()) {
            apiGetPodcastProgramList(forceNetwork)
        }

        // Lowercases the title with the same default locale used to build the keys, so the lookup
        // ignores case.
        return podcastProgramsMap[programTitle.lowercase(Locale.getDefault())] ?: throw IOException(
            FAILED_REQUEST_MESSAGE
        )
    }

    /**
     * Same cached lookup as apiGetPodcastProgram, returning the program's channels. A missing
     * program or null channels throws IOException.
     */
    @WorkerThread
    fun apiGetPodcastChannelList (
        programTitle: String,
        forceNetwork: Boolean
    ): List<PodcastChannel> {
        if (podcastProgramsMap.isEmpty()) {
            apiGetPodcastProgramList(forceNetwork)
        }
        return podcastProgramsMap[programTitle.lowercase(Locale.getDefault())]?.channels
            ?: throw IOException(
            FAILED_REQUEST_MESSAGE
        )
    }


    /**
     * Finds the program by title in the shared map, then asks it for the channel. IOException is
     * thrown when either step yields null.
     */
    @WorkerThread
    fun apiGetPodcastChannelFromProgram(
        channelTitle: String,
        programTitle: String,
        forceNetwork: Boolean
    ): PodcastChannel {
        if (podcastProgramsMap.isEmpty()) {
            apiGetPodcastProgramList(forceNetwork)
        }

        return podcastProgramsMap[programTitle.lowercase(Locale.getDefault())]?.getChannel(channelTitle) ?: throw IOException(
            FAILED_REQUEST_MESSAGE
        )
    }

    /**
     * Delegates to NimPodcastsWebService with the channel URL. It does not touch the API token or
     * checkRepoAndTokenState, so it works without prepare.
     */
    @WorkerThread
    fun apiGetPodcastChannelItemList (
        forceNetwork: Boolean,
        channelUrl: String,
        maxItems: Int
    ): ArrayList<PodcastItem> {
        return NimPodcastsWebService.loadChannelItemsFromUrl(
            channelUrl,
            maxItems,
            forceNetwork
        )
    }

    /**
     * Two steps: the channel metadata comes from the cached program map, then its items are loaded
     * from the channel's url and stored on the returned object.
     */
    @WorkerThread
    fun apiGetPodcastItemListAsChannel(
        channelTitle: String,
        programTitle: String,
        forceNetwork: Boolean,
        maxItems: Int
    ): PodcastChannel {
        val channel = apiGetPodcastChannelFromProgram(
            channelTitle,
            programTitle,
            forceNetwork
        )
        channel.podcastItems = apiGetPodcastChannelItemList(forceNetwork, channel.url, maxItems)

        return channel
    }



    /**
     * Unlike most calls, this one sends no Cache-Control header, so forceNetwork has no effect
     * here.
     */
    @WorkerThread
    fun apiGetFrequencies(forceNetwork: Boolean): List<Frequency> {
        checkRepoAndTokenState()
        return ApiRequest<List<Frequency>>().execute(apiWebservice!!.getFrequencies())
    }


    /**
     * Blocking video page fetch. The page number is sent as a string and no Cache-Control header
     * is passed.
     */
    @WorkerThread
    fun apiGetVideoList(
        forceNetwork: Boolean,
        category: String,
        page: Int
    ): List<Video> {
        checkRepoAndTokenState()

        return ApiRequest<List<Video>>().execute(
            apiWebservice!!.getVideosList(
                category,
                page.toString()
            )
        )
    }


    /**
     * Enqueues the category video page; failures before enqueueing go to failureLambda, as in
     * apiAsyncGetArticlesListForPage.
     */
    @MainThread
    fun apiAsyncGetVideoListForPage(
        forceNetwork: Boolean,
        category: String,
        page: Int,
        receivedItemCount: Int,
        enableRecommendations: Boolean,
        adTarget: String?,
        successLambda: (List<Video>) -> Unit,
        failureLambda: (Throwable) -> Unit
    ) {
        try {
            checkRepoAndTokenState()

            apiWebservice!!.getVideosList(
                category,
                page.toString()
            ).enqueue(VideosPageCallback(
                enableRecommendations,
                adTarget,
                receivedItemCount,
                successLambda,
                failureLambda
            ))
        } catch (exception: Exception) {
            failureLambda.invoke(exception)
        }
    }


    /**
     * Same pattern as apiAsyncGetVideoListForPage, but for the latest videos, so it takes no
     * category.
     */
    @MainThread
    fun apiAsyncGetLastVideoListForPage(
        forceNetwork: Boolean,
        page: Int,
        receivedItemCount: Int,
        enableRecommendations: Boolean,
        adTarget: String?,
        successLambda: (List<Video>) -> Unit,
        failureLambda: (Throwable) -> Unit
    ) {
        try {
            checkRepoAndTokenState()

            apiWebservice!!.getLastVideosList(
                page.toString()
            ).enqueue(LastVideosPageCallback(
                enableRecommendations,
                adTarget,
                receivedItemCount,
                successLambda,
                failureLambda
            ))
        } catch (exception: Exception) {
            failureLambda.invoke(exception)
        }
    }

    /**
     * Blocking fetch of one video by id, without a Cache-Control header.
     */
    @WorkerThread
    fun apiGetVideo(forceNetwork: Boolean, videoId: Long): Video {
        checkRepoAndTokenState()

        return ApiRequest<Video>().execute(
            apiWebservice!!.getVideo(
                videoId
            )
        )
    }


    /**
     * Blocking fetch of one article. The id is sent as a string together with the fixed "rich"
     * argument.
     */
    @WorkerThread
    fun apiGetDetailedArticle(forceNetwork: Boolean, articleId: Long): DetailedArticle {
        checkRepoAndTokenState()

        return ApiRequest<DetailedArticle>().execute(
            apiWebservice!!.getArticle(
                getCacheControlHeader(forceNetwork),
                articleId.toString(),
                "rich"
            )
        )
    }

    
    /**
     * Fetches a page, using the id from pageUrl when it has one, then adds non-API contents
     * through NonApiObjectsInjector. A null pageUrl or one without an id loads the default page.
     */
    @WorkerThread
    fun apiGetPage(
        pageUrl: String? = null,
        enableRecommendations: Boolean,
        adTarget: String? = null,
        forceNetwork: Boolean = false,
        isHomePage: Boolean = false
    ): Page {
        checkRepoAndTokenState()

        val page = if (pageUrl != null) {
            // The page id, if any, is the part of the URL after "="
            val pageUrlParams = pageUrl.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()

            if (pageUrlParams.size > 1) {
                ApiRequest<Page>().execute(
                    apiWebservice!!.getPage(
                        getCacheControlHeader(forceNetwork),
                        pageUrlParams[1]
                    )
                )
            } else {
                ApiRequest<Page>().execute(
                    apiWebservice!!.getPage(getCacheControlHeader(forceNetwork))
                )
            }
        } else {
            ApiRequest<Page>().execute(
                apiWebservice!!.getPage(getCacheControlHeader(forceNetwork))
            )
        }

        // Runs after every fetch branch and receives the original pageUrl, which may be null.
        NonApiObjectsInjector.injectContents(
            page,
            pageUrl,
            enableRecommendations,
            adTarget,
            isHomePage
        )
        return page
    }


    /**
     * Loads a fixed page id through the same getPage call as apiGetPage, but skips content
     * injection.
     */
    @WorkerThread
    fun apiGetLiveAudioPollPage(
        forceNetwork: Boolean
    ): Page {
        checkRepoAndTokenState()

        return ApiRequest<Page>().execute(
            apiWebservice!!.getPage(
                getCacheControlHeader(forceNetwork),
                "article-direct-studio"
            )
        )
    }


    @WorkerThread
    fun apiGetLives(forceNetwork: Boolean, liveType: Int): List<Live> {
        checkRepoAndTokenState()
        // Only 0 and 1 are accepted: 0 sends "AUDIO" and 1 sends "VIDEO". Any other value throws
        // before the request is made.
        val type = when (liveType) {
            0 -> "AUDIO"
            1 -> "VIDEO"
            else -> throw IllegalArgumentException("Unknown live type !")
        }

        return ApiRequest<List<Live>>().execute(apiWebservice!!.getLives(type))
    }


    /**
     * Returns the url of the first audio live. An empty list or a null url on that first entry
     * throws IOException, and later entries are never checked.
     */
    @WorkerThread
    fun apiGetAudioLiveUrl(forceNetwork: Boolean): String {
        val liveList = apiGetLives(forceNetwork, 0)

        return if (liveList.isNotEmpty() && liveList[0].url != null) {
            liveList[0].url!!
        } else {
            throw IOException(FAILED_REQUEST_MESSAGE)
        }
    }


    @WorkerThread
    fun apiGetLastSlideshowsList(forceNetwork: Boolean): List<Slideshow> {
        checkRepoAndTokenState()
        return ApiRequest<List<Slideshow>>().execute(
            apiWebservice!!.getSlideshowsList()
        )
    }


    @WorkerThread
    fun apiGetPollAnswers(
        forceNetwork: Boolean,
        questionId: Long
    ): PollAnswers {
        checkRepoAndTokenState()

        // The state check runs first, so an unprepared repository throws IllegalStateException
        // even for a bad id. Any id of 0 or below is rejected without a request.
        if (questionId <= 0) {
            throw IllegalArgumentException("Invalid question id !")
        }
        return ApiRequest<PollAnswers>().execute(
            apiWebservice!!.getPollAnswers(questionId.toString())
        )
    }


    /**
     * Posts the answer id for the question and returns the updated PollAnswers. It applies the
     * same positive-id rule as apiGetPollAnswers.
     */
    @WorkerThread
    fun apiPostPollAnswer(
        questionId: Long,
        answerId: Long
    ): PollAnswers {
        checkRepoAndTokenState()

        if (questionId <= 0) {
            throw IllegalArgumentException("Invalid question id !")
        }
        return ApiRequest<PollAnswers>().execute(
            apiWebservice!!.postPollAnswers(questionId.toString(), answerId.toString())
        )
    }



    /**
     * The base URL is baseApiServiceUrl, then the token, then "/". Retrofit requires the trailing
     * slash so that relative endpoint paths resolve under the token segment. The shared Gson and
     * cached OkHttp client are used.
     */
    private fun createApiWebservice(token: String) {
        apiWebservice = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .baseUrl("$baseApiServiceUrl$token/")
            .build()
            .create(NimApiWebservice::class.java)
    }

    /**
     * No client is set, so Retrofit builds its own OkHttpClient without the shared cache or
     * timeouts. The plain GsonConverterFactory has none of the custom deserializers.
     */
    private fun createsDirectStudioWebService () {
        nimDirectStudioWebService = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(directStudioWebServiceUrl!!)
            .build()
            .create(NimDirectStudioWebService::class.java)
    }

    
    /**
     * Builds the API service lazily from the stored token. It throws IllegalStateException when
     * prepare has not stored a base URL, or when the service has to be built and there is no
     * token.
     */
    private fun checkRepoAndTokenState() {
        if (baseApiServiceUrl == null) {
            throw IllegalStateException("NimRepository not created !")
        }
        if (apiWebservice == null) {
            if (apiToken == null) {
                throw IllegalStateException("No session token found !")
            }
            createApiWebservice(apiToken!!)
        }
    }

    
    /**
     * Joins the fields in the order pseudo, email, message, telephone, idToken. The caller's uuid
     * arrives here as idToken.
     */
    private fun getDirectStudioDataStringFromParams (
        pseudo: String,
        idToken: String,
        email: String,
        telephone: String,
        message: String
    ): RequestBody {
        // Values are URL encoded before joining, so an "&" or "=" inside a field stays part of
        // that field.
        val enc = { value: String -> URLEncoder.encode(value, "UTF-8") }
        // URLEncoder turns "a&b c" into "a%26b+c", so each field value stays within its own
        // key=value pair.
        val formBody = "pseudo=${enc(pseudo)}&email=${enc(email)}&message=${enc(message)}&telephone=${enc(telephone)}&idToken=${enc(idToken)}"
        // The body is sent with a text/plain media type even though its content is key=value pairs
        // joined by "&".
        return  RequestBody.create(
            MediaType.parse("text/plain"),
            formBody
        )
    }

    /**
     * Returns "max-age=" followed by NO_CACHE_MAX_AGE when forceNetwork is true, and by
     * CACHE_DEFAULT_MAX_AGE otherwise. API calls pass it as their Cache-Control value.
     */
    fun getCacheControlHeader(forceNetwork: Boolean): String
    {
        return "max-age=" + if (forceNetwork) CacheParams.NO_CACHE_MAX_AGE else CacheParams.CACHE_DEFAULT_MAX_AGE
    }
    
    /**
     * Builds a Basic authorization value from a string resource. NO_WRAP keeps Base64 from adding
     * line breaks, which would make the header value invalid.
     */
    private val directStudioBasicAuth: String
        get() {
            return "Basic " + Base64.encodeToString(
                applicationContext!!.getString(R.string.direct_studio_credentials).toByteArray(),
                Base64.NO_WRAP
            )
        }

    /**
     * Built once from the context and connectivity manager stored by prepare, so reading it before
     * prepare fails on applicationContext!!.
     */
    private val okHttpClient: OkHttpClient
        get() {
            if (sOkHttpClient == null) {
                sOkHttpClient = OkHttpClientFactory.createOkHttpClient(
                    applicationContext!!,
                    connectivityManager,
                    READ_TIMEOUT_SECONDS,
                    CONNECT_TIMEOUT_SECONDS,
                    CACHE_SIZE
                )
            }
            return sOkHttpClient!!
        }

    /**
     * Runs a call synchronously and hands the Retrofit response to ApiResponse.extractEntity,
     * which produces the entity returned to the API methods.
     */
    private class ApiRequest<T> {

        @WorkerThread
        internal fun execute(call: Call<ApiResponse<T>>): T {
            try {
                val response = call.execute()

                // A null response is logged and turned into the shared IOException.
                if (response == null) {
                    Log.e(RemoteDataSource.logTag(), "Response null !")
                    throw IOException(FAILED_REQUEST_MESSAGE)
                }

                return ApiResponse.extractEntity(
                    response
                )

            } catch (exception: Exception) {
                throw exception
            }
        }

    }

    /**
     * Returns the raw deserialized body with no envelope. Retrofit gives a null body for non-2xx
     * statuses, so an error status is logged and ends in IOException.
     */
    private class Request<T> {

        @WorkerThread
        internal fun execute(call: Call<T>): T {
            try {
                val response = call.execute()
                if (response != null) {
                    if (response.body() != null) {
                        return response.body()!!
                    }
                    Log.e(RemoteDataSource.logTag(), "Response entity null ! response = $response")
                } else {
                    Log.e(RemoteDataSource.logTag(), "Response null !")
                }

                throw IOException(FAILED_REQUEST_MESSAGE)
            } catch (exception: Exception) {
                throw exception
            }
        }

    }

}

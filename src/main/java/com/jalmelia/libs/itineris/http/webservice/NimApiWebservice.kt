/*
 * Declares the Retrofit endpoints of the content API, each returning a Call whose body is wrapped
 * in ApiResponse. Paths are relative to the base URL of whichever Retrofit instance creates the
 * interface. Caching is steered through Cache-Control request headers. Some methods take the value
 * from the caller, others fix a max-age in seconds, and several do both.
 */
package com.jalmelia.libs.itineris.http.webservice

import com.jalmelia.libs.itineris.model.Frequency
import com.jalmelia.libs.itineris.model.Live
import com.jalmelia.libs.itineris.model.PodcastProgram
import com.jalmelia.libs.itineris.model.PollAnswers
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.model.page.Page
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.itineris.model.wrapper.ApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Keeps Kotlin generic arguments such as List<Article> free of wildcards in the Java signatures,
 * so Retrofit sees the exact response types.
 */
@JvmSuppressWildcards
interface NimApiWebservice {
    /**
     * Same endpoint as the overload below, but sent without the pagename query parameter.
     */
    @GET("getPage")
    fun getPage(@Header("Cache-Control") cacheControl: String): Call<ApiResponse<Page>>

    @GET("getPage")
    fun getPage(@Header("Cache-Control") cacheControl: String,
                @Query("pagename") pageName: String): Call<ApiResponse<Page>>

    @GET("getDetailedArticle")
    fun getArticle(@Header("Cache-Control") cacheControl: String,
                   @Query("article") article: String,
                   @Query("format") format: String): Call<ApiResponse<DetailedArticle>>

    @GET("getArticlesList")
    fun getArticlesListForPage(@Header("Cache-Control") cacheControl: String,
                               @Query("category") category: String,
                               @Query("page") page: String): Call<ApiResponse<List<Article>>>

    /**
     * Retrofit sends both the fixed header and the parameter, so such requests carry two
     * Cache-Control values, for example max-age=300 plus the caller's own.
     */
    @GET("getPodcastsList")
    @Headers("Cache-Control: max-age=300")
    fun getPodcastPrograms(@Header("Cache-Control") cacheControl: String): Call<ApiResponse<List<PodcastProgram>>>

    @GET("getProgramsList")
    @Headers("Cache-Control: max-age=300")
    fun getPrograms(@Header("Cache-Control") cacheControl: String): Call<ApiResponse<List<Program>>>

    /**
     * Retrofit substitutes endpointPath for the placeholder and URL-encodes it, so a value
     * containing a slash is sent as %2F rather than as extra path segments.
     */
    @GET("{endpoint_path}")
    @Headers("Cache-Control: max-age=300")
    fun getProgramsFromEndpoint(@Path("endpoint_path") endpointPath: String): Call<ApiResponse<List<Program>>>

    @GET("getLive")
    @Headers("Cache-Control: max-age=300")
    fun getLives(@Query("type") type: String): Call<ApiResponse<List<Live>>>

    /**
     * 600000 seconds is about 6.9 days, against 300 seconds (five minutes) for most other calls
     * here.
     */
    @GET("getFrequencies")
    @Headers("Cache-Control: max-age=600000")
    fun getFrequencies(): Call<ApiResponse<List<Frequency>>>

    @GET("getLastVideosList")
    @Headers("Cache-Control: max-age=300")
    fun getLastVideosList(@Query("page") page: String): Call<ApiResponse<List<Video>>>

    /**
     * The Long id is written into the query string as its decimal text.
     */
    @GET("getVideo")
    @Headers("Cache-Control: max-age=300")
    fun getVideo(@Query("idVideo") idVideo: Long): Call<ApiResponse<Video>>

    @GET("getVideosList")
    @Headers("Cache-Control: max-age=300")
    fun getVideosList(@Query("category") category: String, @Query("page") page: String): Call<ApiResponse<List<Video>>>

    @GET("getLastSlideshowsList")
    @Headers("Cache-Control: max-age=300")
    fun getSlideshowsList(): Call<ApiResponse<List<Slideshow>>>

    /**
     * Uses the same answerPoll path as postPollAnswers below, but read with GET and only a
     * question id.
     */
    @GET("answerPoll")
    @Headers("Cache-Control: max-age=300")
    fun getPollAnswers(@Query("QId") questionId: String): Call<ApiResponse<PollAnswers>>

    @Headers("Cache-Control: max-age=300",
            "Content-Type: application/json",
            "Accept: application/json",
            "Content-Encoding: UTF-8")
    /**
     * The question and answer ids go in the query string; no request body is declared.
     */
    @POST("answerPoll")
    fun postPollAnswers(
            @Query("QId") questionId: String,
            @Query("AId") answerId: String): Call<ApiResponse<PollAnswers>>
}

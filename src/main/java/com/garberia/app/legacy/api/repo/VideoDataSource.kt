/*
 * Builds video API requests from configured URL templates and runs them either blocking on the
 * calling thread or enqueued with success and failure lambdas. Each public method first resolves a
 * complete URL. It then asks RemoteDataSourceHelper for the webservice, endpoint, cache-control
 * header and API key. Except for the last-videos call, it also copies the query parameters parsed
 * from that URL. The list methods set a "page" parameter before calling getVideosList, and treat a
 * missing body or null videos field as a failure.
 */
package com.garberia.app.legacy.api.repo

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.garberia.app.legacy.api.http.webservice.NimApiWebservice
import com.garberia.app.legacy.api.model.video.VideoListResponse
import com.garberia.domain.video.entity.Video
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

object VideoDataSource {
    private val logTag: String = VideoDataSource::class.java.simpleName

    /**
     * Blocks until the HTTP call completes, so it must not run on the main thread. absoluteUrl
     * wins over category, which only fills the list template. Errors are thrown:
     * IllegalArgumentException when both are null, IllegalStateException from an unset template,
     * IOException from execute(), and a plain Exception when the body or its videos are null,
     * which covers non-2xx responses since Retrofit gives them a null body.
     */
    @Throws(IOException::class)
    @WorkerThread
    fun apiGetVideoList(
        forceNetwork: Boolean, category: String?, absoluteUrl: String?, page: Int
    ): List<Video> {
        if (absoluteUrl == null && category == null) {
            throw IllegalArgumentException("No category or url arguments!")
        }
        val completeUrl: String = absoluteUrl ?: getVideoListCompleteUrl(category!!)
        val webservice: NimApiWebservice = RemoteDataSourceHelper.getWebServiceFromAbsoluteUrl(completeUrl)
        val endpointOrFeed: String = RemoteDataSourceHelper.getEndpointFromAbsoluteUrl(completeUrl)
        val cacheControl: String = RemoteDataSourceHelper.getCacheControlHeader(forceNetwork)
        val params: LinkedHashMap<String, String> = RemoteDataSourceHelper.getOrderedQueryMapFromAbsoluteUrl(completeUrl)
        val apiKey: String = RemoteDataSourceHelper.getApiKey()
        // Set after the URL's query is copied, so it overrides any page already in the URL, e.g.
        // ...?page=1 requested with page 3 sends page=3; an existing key keeps its place in the
        // ordered map, a new one goes last.
        params["page"] = page.toString()
        val response = webservice.getVideosList(endpointOrFeed, cacheControl, apiKey, params)
        val videoListResponse: VideoListResponse? = response.execute().body()
        videoListResponse?.videos?.let {
            return it
        }
        throw Exception("Failed to load videos!")
    }

    /**
     * Same request as apiGetVideoList but enqueued, with outcomes reported through the lambdas
     * instead of thrown; the both-null argument error is reported synchronously before anything is
     * enqueued.
     */
    @MainThread
    fun apiAsyncGetVideoListForPage(
        forceNetwork: Boolean,
        category: String?,
        absoluteUrl: String?,
        page: Int,
        receivedItemCount: Int,
        enableRecommendations: Boolean,
        adTarget: String?,
        successLambda: (List<Video>) -> Unit,
        failureLambda: (Throwable) -> Unit
    ) {
        if (absoluteUrl == null && category == null) {
            failureLambda.invoke(IllegalArgumentException("No category or url arguments!"))
            return
        }
        // Catches errors from resolving the URL and building the call, such as
        // IllegalStateException for an unset list template, and passes them to failureLambda on
        // the calling thread.
        try {
            val completeUrl: String = absoluteUrl ?: getVideoListCompleteUrl(category!!)
            val webservice: NimApiWebservice = RemoteDataSourceHelper.getWebServiceFromAbsoluteUrl(completeUrl)
            val endpointOrFeed: String = RemoteDataSourceHelper.getEndpointFromAbsoluteUrl(completeUrl)
            val cacheControl: String = RemoteDataSourceHelper.getCacheControlHeader(forceNetwork)
            val params: LinkedHashMap<String, String> = RemoteDataSourceHelper.getOrderedQueryMapFromAbsoluteUrl(completeUrl)
            val apiKey: String = RemoteDataSourceHelper.getApiKey()
            params["page"] = page.toString()
            val apiCall = webservice.getVideosList(endpointOrFeed, cacheControl, apiKey, params)
            val loadingCallback = object : Callback<VideoListResponse> {
                override fun onResponse(call: Call<VideoListResponse>, response: Response<VideoListResponse>) {
                    // A non-2xx status arrives here with a null body, so it is reported as the
                    // generic load failure rather than through onFailure.
                    val videos = response.body()?.videos
                    if (videos != null) {
                        successLambda.invoke(videos)
                    } else {
                        failureLambda.invoke(Exception("Failed to load videos!"))
                    }
                }

                override fun onFailure(call: Call<VideoListResponse>, t: Throwable) {
                    failureLambda.invoke(t)
                }
            }
            apiCall.enqueue(loadingCallback)
        } catch (ex: Exception) {
            failureLambda.invoke(ex)
        }
    }

    /**
     * Fetches the latest-videos feed from its own configured template; no category or absolute URL
     * is accepted.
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
        var completeUrl: String? = null
        try {
            completeUrl = getLastVideosCompleteUrl()
            val webservice: NimApiWebservice = RemoteDataSourceHelper.getWebServiceFromAbsoluteUrl(completeUrl)
            val endpointOrFeed: String = RemoteDataSourceHelper.getEndpointFromAbsoluteUrl(completeUrl)
            val cacheControl: String = RemoteDataSourceHelper.getCacheControlHeader(forceNetwork)
            // Only the page is sent; unlike the other methods, query parameters in the configured
            // URL are not copied into this map.
            val params = linkedMapOf("page" to page.toString())
            val apiKey: String = RemoteDataSourceHelper.getApiKey()
            val apiCall = webservice.getVideosList(endpointOrFeed, cacheControl, apiKey, params)
            val loadingCallback = object : Callback<VideoListResponse> {
                override fun onResponse(call: Call<VideoListResponse>, response: Response<VideoListResponse>) {
                    val videos = response.body()?.videos
                    if (videos != null) {
                        successLambda.invoke(videos)
                    } else {
                        failureLambda.invoke(Exception("Failed to load videos!"))
                    }
                }

                override fun onFailure(call: Call<VideoListResponse>, t: Throwable) {
                    failureLambda.invoke(t)
                }
            }
            apiCall.enqueue(loadingCallback)
        } catch (ex: Exception) {
            failureLambda.invoke(ex)
        }
    }

    /**
     * Blocking single-video fetch; the id fills the video template, and the cast fails if
     * ApiRequest.execute returns null or something other than a Video.
     */
    @WorkerThread
    fun apiGetVideo(forceNetwork: Boolean, videoId: Long): Video {
        val completeUrl: String = getVideoCompleteUrl(videoId.toString())
        val webservice: NimApiWebservice = RemoteDataSourceHelper.getWebServiceFromAbsoluteUrl(completeUrl)
        val endpointOrFeed: String = RemoteDataSourceHelper.getEndpointFromAbsoluteUrl(completeUrl)
        val cacheControl: String = RemoteDataSourceHelper.getCacheControlHeader(forceNetwork)
        val params: LinkedHashMap<String, String> = RemoteDataSourceHelper.getOrderedQueryMapFromAbsoluteUrl(completeUrl)
        val apiKey: String = RemoteDataSourceHelper.getApiKey()
        return RemoteDataSourceHelper.ApiRequest<Video>().execute(webservice.getVideo(endpointOrFeed, cacheControl, apiKey, params)) as Video
    }

    /**
     * Relative templates are prefixed with the API base URL; one starting with http is used as is.
     */
    private fun getLastVideosCompleteUrl(): String {
        var res: String? = null
        val initialValue: String? = RemoteDataSourceHelper.getLastVideosEndpointAndParams()
        if (initialValue != null) {
            res = if (!initialValue.startsWith("http")) RemoteDataSourceHelper.getApiBaseUrl() + initialValue else initialValue
            return res
        }
        throw IllegalStateException("Last Videos Endpoint not set!")
    }

    /**
     * For a relative template every %s becomes the category before the base URL is prefixed, e.g.
     * videos/%s?limit=20 with sport gives base + videos/sport?limit=20. An absolute template is
     * returned unchanged, so the category is not inserted.
     */
    private fun getVideoListCompleteUrl(category: String): String {
        var res: String? = null
        val initialValue: String? = RemoteDataSourceHelper.getVideoListEndpointAndParams()
        if (initialValue != null) {
            res = if (!initialValue.startsWith("http")) {
                RemoteDataSourceHelper.getApiBaseUrl() + initialValue.replace("%s", category)
            } else {
                initialValue
            }
            return res
        }
        throw IllegalStateException("Video List Endpoint not set!")
    }

    /**
     * Same rule as getVideoListCompleteUrl, substituting the video id; an absolute template
     * ignores the id.
     */
    private fun getVideoCompleteUrl(videoId: String): String {
        var res: String? = null
        val initialValue: String? = RemoteDataSourceHelper.getVideoEndpointAndParams()
        if (initialValue != null) {
            res = if (!initialValue.startsWith("http")) {
                RemoteDataSourceHelper.getApiBaseUrl() + initialValue.replace("%s", videoId)
            } else {
                initialValue
            }
            return res
        }
        throw IllegalStateException("Video Endpoint not set!")
    }
}

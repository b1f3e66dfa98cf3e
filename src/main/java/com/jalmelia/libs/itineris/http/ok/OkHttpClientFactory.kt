/*
 * Builds OkHttp clients whose GET requests fall back to the app's disk cache when the network is
 * missing or a request fails. createOkHttpClient sets up a Cache in the application cache
 * directory, one application interceptor from defaultInterceptor, and timeouts in seconds. The
 * interceptor calls isNetworkAvailable before going to the network. If there is no successful
 * response, it retries the same request with FORCE_CACHE. Other HTTP methods pass through
 * unchanged.
 */
package com.jalmelia.libs.itineris.http.ok

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * A factory for preconfigured [OkHttpClient]s
 */
object OkHttpClientFactory {
    private val TAG = OkHttpClientFactory::class.java.simpleName

    /**
     * Creates a new instance of the [OkHttpClient]
     */
    fun createOkHttpClient(applicationContext: Context,
                           connectivityManager: ConnectivityManager?,
                           connectTimeout: Long,
                           readTimeout: Long,
                           cacheSize: Int): OkHttpClient = OkHttpClient.Builder()
            .cache(Cache(applicationContext.cacheDir, cacheSize.toLong()))
            .addInterceptor(defaultInterceptor(connectivityManager))
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .build()

    private fun defaultInterceptor(connectivityManager: ConnectivityManager?): Interceptor {
        // All interceptor logs use the simple name of the Interceptor interface as their tag, not
        // TAG.
        val interceptorTag = Interceptor::class.java.simpleName

        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()

                if (request.method() == "GET") {
                    // Stays null unless the network gave a 2xx response; a null value at the check
                    // below triggers the cache fallback.
                    var response: Response? = null

                    if (isNetworkAvailable(connectivityManager)) {
                        try {
                            val httpResponse = chain.proceed(request)
                            if (httpResponse.isSuccessful) {
                                response = httpResponse
                            } else {
                                Log.w(interceptorTag, "Request failed ! Trying cache... ${httpResponse.message()}")
                            }
                        } catch (e: SocketTimeoutException) {
                            // SocketTimeoutException extends InterruptedIOException, so this catch
                            // must stay first: timeouts fall back to the cache while other
                            // interruptions are rethrown.
                            Log.w(interceptorTag, "Timeout ! Trying cache...", e)
                        } catch (e: InterruptedIOException) {
                            Log.w(interceptorTag, "Request interrupted !", e)
                            throw e
                        } catch (e: Exception) {
                            Log.w(interceptorTag, "Exception ! Trying cache...", e)
                        }

                    }

                    if (response == null) {
                        val cacheRequest = request.newBuilder()
                                .cacheControl(CacheControl.FORCE_CACHE)
                                .build()
                        // When nothing is cached, OkHttp answers a FORCE_CACHE request with a 504
                        // response instead of throwing, and that response is returned.
                        response = chain.proceed(cacheRequest)
                    }

                    // Every GET result, whether from the network or the cache, is returned with
                    // max-age set to Integer.MAX_VALUE seconds.
                    return response!!.newBuilder()
                            .header("Cache-Control", "public, max-age=" + Integer.MAX_VALUE)
                            .build()
                } else {
                    return chain.proceed(request)
                }
            }
        }
    }

    /**
     * Returns false for a null manager or when there is no active network; otherwise reports
     * whether the active network is connected.
     */
    internal fun isNetworkAvailable(connectivityManager: ConnectivityManager?): Boolean {
        var isAvailable = false

        if (connectivityManager != null) {
            val networkInfo = connectivityManager.activeNetworkInfo
            isAvailable = networkInfo != null && networkInfo.isConnected
        }

        return isAvailable
    }
}

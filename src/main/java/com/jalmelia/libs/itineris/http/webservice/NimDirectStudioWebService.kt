/*
 * Sends a direct message as a form-encoded POST. The caller supplies the Authorization value and
 * an already encoded RequestBody, and the reply is parsed into DirectStudioResponse.
 */
package com.jalmelia.libs.itineris.http.webservice

import com.jalmelia.libs.itineris.model.DirectStudioResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface NimDirectStudioWebService {

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("directMessage")
    fun sendMessage(@Header("Authorization") auth: String, @Body data: RequestBody): Call<DirectStudioResponse>

}

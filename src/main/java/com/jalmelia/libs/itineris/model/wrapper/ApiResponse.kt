package com.jalmelia.libs.itineris.model.wrapper

import android.util.Log

import com.google.gson.annotations.SerializedName

import java.io.IOException

import retrofit2.Response

/**
 * Envelope for every API call; whichever of the listed keys the payload uses lands in jsonEntity.
 */
class ApiResponse<T> {
  /**
   * Object called different things depending on request, full list:
   * - `page`
   * - `slideshows`
   * - `lives`
   * - `articles`
   * - `video`
   * - `detailedArticle`
   * - `qa`
   * - `programs`
   * - `session`
   * - `frequences`
   * - `videos`
   */
  @SerializedName(value = "page", alternate = ["slideshows", "lives", "articles", "video", "detailedArticle", "qa", "programs", "session", "frequences", "videos"])
  var jsonEntity: T? = null

  /**
   * Error text sent by the server, if any; extractEntity does not read it.
   */
  @SerializedName("error")
  var error: String? = null

  /**
   * Server message alongside error; also unused by extractEntity.
   */
  @SerializedName("message")
  var message: String? = null

  /**
   * Turns a missing body or entity into an IOException so callers handle one failure path.
   */
  companion object {
    /**
     * A helper method to extract data from [.jsonEntity].
     * @param response The response to process.
     * @param T The response result type.
     * @return The response data.
     * @throws IOException If any problem happened.
     */
    @Throws(Exception::class)
    fun <T> extractEntity(response: Response<ApiResponse<T>>): T {
      // body() is null for non-2xx responses, which then end in the outer throw.
      response.body()?.let {
        // The body is present but no known key matched, so jsonEntity stayed null.
        return it.jsonEntity ?: run {
          // Logged before the throw because the same exception message is used for both failures.
          Log.e("ApiResponse", "Response entity null !")
          throw IOException("request failed")
        }
      } ?: run {
        // Also reached for HTTP errors, since those have no body.
        Log.e("ApiResponse", "Response body null !")
        // Same message as the entity case; only the log line tells the two apart.
        throw IOException("request failed")
      }
    }
  }
}
